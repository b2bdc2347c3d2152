/*
 * A YesNoDialog whose message and SMS target both come from PremiumHandler.getMCINum, so the
 * number shown is the number the SMS app opens with.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ir.synofen.manzoom.dialog.YesNoDialog;

/**
 * For MCI numbers, which subscribe by SMS: opens the SMS app with "1" to the MCI short number.
 * With finishOnDismiss the page behind is closed when the dialog goes.
 */
public class PremiumRegisterMciDialog extends YesNoDialog {

    public PremiumRegisterMciDialog(final Activity activity, final boolean finishOnDismiss) {
        super(activity, "برای فعال سازی نسخه کامل منظوم، عدد 1 را به شماره "
                + PremiumHandler.getMCINum() + " پیامک کنید.");
        okText = "ارسال پیامک";
        noText = "بعدا";
        // Runs however the dialog is dismissed, so with finishOnDismiss the page closes after
        // either choice.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnDismiss)
                    activity.finish();
            }
        });
    }

    @Override
    public void onYesClick() {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + PremiumHandler.getMCINum()));
        // ACTION_SENDTO with an smsto: URI goes only to SMS apps. sms_body only fills in the text;
        // the user still sends it there.
        sms.putExtra("sms_body", "1");
        c.startActivity(sms);
    }
}

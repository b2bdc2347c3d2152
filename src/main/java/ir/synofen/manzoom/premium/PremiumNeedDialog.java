/*
 * Builds a YesNoDialog with a fixed message and two relabelled buttons. setCancelable(false) stops
 * the back key and outside taps from dismissing it, so the user has to pick one of the buttons.
 * Yes opens EnterPhoneNumDialog with true.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;

import ir.synofen.manzoom.dialog.YesNoDialog;

/**
 * Shown on a full-version page to a user without it. The page stays closed to them: the dialog
 * cannot be cancelled, "back" closes the page, and activation opens the phone dialog, which closes
 * the page when it is left unfinished.
 */
public class PremiumNeedDialog extends YesNoDialog {

    public PremiumNeedDialog(Activity activity) {
        super(activity, "این بخش فقط در نسخه کامل منظوم در دسترس است.");
        okText = "فعال سازی نسخه کامل";
        noText = "بازگشت";
        setCancelable(false);
    }

    @Override
    public void onYesClick() {
        new EnterPhoneNumDialog(c, true).show();
    }

    @Override
    public void onNoClick() {
        c.finish();
    }
}

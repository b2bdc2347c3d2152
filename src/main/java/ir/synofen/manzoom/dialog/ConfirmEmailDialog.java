/*
 * Sets MessageDialog's title, message and OK label for the email-confirmation prompt; subclasses
 * provide onOkClick.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;

/**
 * Tells a new user to confirm the account from the link sent by email; OK runs onOkClick.
 */
public abstract class ConfirmEmailDialog extends MessageDialog {

    public ConfirmEmailDialog(Activity activity) {
        super(activity, "تایید پست الکترونیک",
                "لینک فعال سازی حساب به پست الکترونیک شما ارسال شد. لطفا پس از کلیک روی آن، دکمه زیر را بزنید.");
        okText = "تایید کردم";
    }
}

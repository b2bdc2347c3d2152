/*
 * Builds the login-or-sign-up dialog's window content as soon as it is constructed, without
 * waiting for show.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * Offers login or sign-up; AuthHandler wires the login and signup buttons. The content is set in
 * the constructor, so the buttons can be found even when the dialog was not shown.
 */
public class LoginRequiredDialog extends Dialog {

    public LoginRequiredDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ir.synofen.manzoom.R.layout.login_required_dialog);
    }
}

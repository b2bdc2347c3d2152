/*
 * Runs a titleless signup dialog that posts name, email and password to "signup" and then hands
 * control back to the AuthHandler. show() attaches the submit listener and displays the dialog. A
 * valid tap starts a GetJsonTask with request code 2 and a waiting state that handleJSON or
 * onFailRequest ends. On success the user is told, and the login check runs at once, or after a
 * ConfirmEmailDialog when the account is not yet activated. On failure the title turns red.
 */
package ir.synofen.manzoom.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.ConfirmEmailDialog;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupDialogHandler implements Callback {

    /**
     * Lets the anonymous listener pass this handler to GetJsonTask as its callback.
     */
    SignupDialogHandler instance;
    Dialog dialog;
    Activity context;
    private AuthHandler auth;

    public SignupDialogHandler(Activity context, AuthHandler auth) {
        this.context = context;
        this.auth = auth;
        instance = this;

        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.signup_dialog);

    }

    private View findViewById(int id) {

        return this.dialog.findViewById(id);
    }

    public void show() {
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String name = ((EditText) findViewById(R.id.name)).getText().toString().trim();
                String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();

                // Only the trimmed password length is checked: "abc" is refused with a toast,
                // "abcd" is sent, and an empty name or email passes through.
                if (password.length() < 4) {
                    Toast.makeText(SignupDialogHandler.this.context, "رمز عبور باید حداقل 4 حرف باشد.", Toast.LENGTH_LONG).show();
                } else {

                    // ایجاد پارامترهای لازم جهت ارسال اطلاعات ثبت ام
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("first_name", TextUtils.normalized(name)));
                    params.add(new BasicNameValuePair("email", TextUtils.normalized(email)));
                    params.add(new BasicNameValuePair("password", TextUtils.normalized(password)));


                    WaitingHandler.handleStartWaiting(dialog);
                    new GetJsonTask(instance, "signup", context,
                            2, "post", params).execute();

                }


            }
        });

        dialog.show();
    }


    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Keeps the text between the first "{" and the last "}", dropping noise around the JSON;
        // without "{" substring throws to the caller.
        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

        if (requestCode == 2) {
            WaitingHandler.handleSuccessRequest(dialog);

            String message = jsonObj.optString("m");
            boolean success = jsonObj.optBoolean("success");
            TextView me = (TextView) findViewById(R.id.message);
            if (!message.equals("")) {
                me.setText(message);
                // The message OkDialog is skipped when the activity is finishing, while the inline
                // text is still set.
                if (!context.isFinishing())
                    OkDialog.getInstance(context, message).show();
                me.setVisibility(View.VISIBLE);
                findViewById(R.id.title).requestFocus();
            } else {
                me.setVisibility(View.GONE);
            }
            if (success) {
                // This confirmation closes the signup dialog only on OK; the login check below
                // does not wait for it.
                OkDialog alertDialog = new OkDialog(context, "ثبت نام شما با موفقیت انجام شد.") {
                    @Override
                    public void onOkClick() {
                        SignupDialogHandler.this.dialog.dismiss();
                    }
                };

                alertDialog.show();

                // getBoolean throws JSONException when "a" is absent or not a boolean, so such a
                // success reply stops here after the confirmation has been shown.
                boolean activated = jsonObj.getBoolean("a");
                if (!activated) {
                    // When "a" is false, the login check waits for OK on the email confirmation
                    // dialog.
                    new ConfirmEmailDialog(context) {
                        @Override
                        public void onOkClick() {
                            SignupDialogHandler.this.auth.checkLogin();
                        }
                    }.show();
                } else {
                    auth.checkLogin();
                }

            } else {
                findViewById(R.id.title).setBackgroundResource(R.color.RED_HEAD_FOOT);
            }


        }
    }

    /**
     * Returns this for chaining before show().
     */
    public SignupDialogHandler setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Failures for other request codes are ignored.
        if (requestCode == 2) {
            WaitingHandler.handleFailRequest(context, dialog, task);
        }
    }
}

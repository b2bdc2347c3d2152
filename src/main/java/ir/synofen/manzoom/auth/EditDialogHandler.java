/*
 * Wraps a titleless profile-edit dialog that posts name, email and password to "edit_profile" and
 * offers a logout button. The constructor builds and inflates the dialog, and show() must be
 * called next. It attaches the click listeners, fills the fields from SessionManager and displays
 * the dialog. A submit starts a GetJsonTask with request code 2 whose reply reaches handleJSON. On
 * success that method stores the returned user as the login session and colors the title green; on
 * failure it shows the server message and colors the title red.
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

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.models.User;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDialogHandler implements Callback {
    /**
     * Holds this handler so the anonymous click listener can pass it to GetJsonTask as the
     * callback.
     */
    EditDialogHandler instance;
    Dialog dialog;
    Activity context;

    AuthHandler auth;

    public EditDialogHandler(Activity context, AuthHandler auth) {
        this.context = context;
        this.auth = auth;
        instance = this;

        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.edit_dialog);


    }

    /**
     * Looks views up in the dialog's layout, not in the activity.
     */
    private View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void show() {

        final SessionManager session = new SessionManager(this.context);


        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String name = ((EditText) findViewById(R.id.name)).getText().toString().trim();
                String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                // Only the password is checked; an empty name or email is still sent after
                // normalizing.
                String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();

                // A trimmed length under 4 shows a toast and sends nothing, e.g. " ab " becomes
                // "ab" (2) and is refused.
                if (password.length() < 4) {
                    Toast.makeText(EditDialogHandler.this.context, "رمز عبور باید حداقل 4 حرف باشد.", Toast.LENGTH_LONG).show();
                } else {

                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("first_name", TextUtils.normalized(name)));
                    params.add(new BasicNameValuePair("email", TextUtils.normalized(email)));
                    params.add(new BasicNameValuePair("password", TextUtils.normalized(password)));



                    WaitingHandler.handleStartWaiting(dialog);
                    new GetJsonTask(instance, "edit_profile", context,
                            2, "post", params).execute();

                }


            }
        });

        dialog.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout runs only for a logged-in session, and the AuthHandler's requestCode is
                // set to 10 before logout is called.
                if (auth.session.isLoggedIn()) {
                    auth.requestCode = 10;
                    auth.logout();
                }
            }
        });

        TextView phoneText = (TextView) findViewById(R.id.phone);
        // The phone line appears only when UserData holds a non-empty value under this key.
        String phone = UserData.getDataString(App.getContext(), "PREMIUM_PHONE_KEY", "");
        if (!phone.isEmpty()) {
            phoneText.setText("شماره همراه شما: " + phone);
            phoneText.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
        }


        // Shown first and dismissed straight away when no one is logged in, so a logged-out caller
        // sees it close at once and any dismiss listener fires.
        dialog.show();

        if (!session.isLoggedIn()) {
            dialog.dismiss();
        } else {
            // Prefills name and email from the stored session.
            User user = session.getUser();


            ((EditText) findViewById(R.id.name)).setText(user.firstName);
            ((EditText) findViewById(R.id.email)).setText(user.email);
        }


    }


    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {

        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

        // Replies are handled only while an activity is held and only for request code 2.
        if (context != null && requestCode == 2) {
            WaitingHandler.handleSuccessRequest(dialog);

            String message = jsonObj.optString("m");
            boolean success = jsonObj.optBoolean("success");
            TextView me = (TextView) findViewById(R.id.message);
            if (success) {
                // The reused dialog drops the marks of an earlier failure.
                me.setVisibility(View.GONE);
                findViewById(R.id.title).setBackgroundResource(R.color.GREEN_APP);
                if (jsonObj.has("user")) {
                    JSONObject userObj = jsonObj.optJSONObject("user");
                    // Built from keys "u", "e" and "f" in the same order getUser reads username,
                    // email and first name; optString turns missing keys into empty strings.
                    User user = new User(
                            userObj.optString("u"),
                            userObj.optString("e"),
                            userObj.optString("f"));
                    SessionManager session = new SessionManager(context);
                    // Overwrites the stored user fields and sets the logged-in flag, so the next
                    // show() prefills the new values.
                    session.createLoginSession(user);

                }

                // The edit dialog closes only when the user presses OK on the server message.
                OkDialog alertDialog = new OkDialog(context, message) {
                    @Override
                    public void onOkClick() {
                        EditDialogHandler.this.dialog.dismiss();
                    }
                };
                alertDialog.show();

            } else {
                if (!message.equals("")) {
                    me.setText(message);
                    OkDialog.getInstance(context, message).show();
                    me.setVisibility(View.VISIBLE);
                    findViewById(R.id.title).requestFocus();
                } else {
                    me.setVisibility(View.GONE);
                }
                findViewById(R.id.title).setBackgroundResource(R.color.RED_HEAD_FOOT);
            }

        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Failures for other request codes are ignored.
        if (requestCode == 2) {
            WaitingHandler.handleFailRequest(context, dialog, task);
        }
    }

    /**
     * Returns this so it can be chained after the constructor and before show().
     */
    public EditDialogHandler setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }
}

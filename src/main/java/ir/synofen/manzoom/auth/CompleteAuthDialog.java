/*
 * Collects a name, password and gender in a titleless dialog to finish a phone-based signup. It
 * posts them to "complete_auth" together with a phone number and confirmation code already kept in
 * UserData. onCreate must run before any tap, since it binds the submit view and fills the gender
 * spinner that onClick reads. onClick validates the fields, starts a GetJsonTask with request code
 * 2 and raises onSend, which handleJSON or onFailRequest lowers again. On success an OkDialog asks
 * the AuthHandler to re-check the login and then closes this dialog.
 */
package ir.synofen.manzoom.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.OkDialog;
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

public class CompleteAuthDialog extends Dialog implements
        android.view.View.OnClickListener, Callback {
    public TextView yes;
    public Activity c;
    private AuthHandler authHandler;
    Spinner genderSelect;
    /**
     * Set while a request is in flight so repeated taps do not post twice; both the reply and the
     * failure path clear it.
     */
    boolean onSend = false;


    public CompleteAuthDialog(Activity a, AuthHandler authHandler) {
        super(a);
        this.c = a;
        this.authHandler = authHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.complete_auth_dialog);
        yes = (TextView) findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);

        genderSelect = (Spinner) findViewById(R.id.genderSelect);
        // Gender is sent as the selected index, so the first entry maps to 0 and the second to 1;
        // setSelection(0) makes the first the default.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(c,
                R.layout.spinner_item, new String[]{"مرد", "زن"});
        genderSelect.setAdapter(genderAdapter);
        genderSelect.setSelection(0);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Each failed check below breaks out before onSend is set, so the user can fix the
                // field and tap again.
                if (!onSend) {
                    // Trimmed before the test, so a name of only spaces counts as empty.
                    String name = ((EditText) findViewById(R.id.name)).getText().toString().trim();
                    if (name.equals("")) {
                        Toast.makeText(c, "لطفا نام خود را وارد نمایید.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();
                    if (password.equals("")) {
                        Toast.makeText(c, "لطفا رمز عبور را وارد نمایید.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Length is counted after trimming: "abc" (3) is refused, "abcd" (4) passes.
                    if (password.length() < 4) {
                        Toast.makeText(c, "رمز عبور باید حداقل 4 حرف باشد.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Both values default to an empty string when nothing is stored under their
                    // keys, and are sent without normalizing.
                    String phone = UserData.getDataString(App.getContext(), "PREMIUM_PHONE_KEY", "");
                    String confirm = UserData.getDataString(App.getContext(), "PREMIUM_CONFIRM_CODE_KEY", "");
                    int gender = genderSelect.getSelectedItemPosition();

                    // ایجاد پارامترهای لازم جهت ارسال اطلاعات ثبت ام
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("first_name", TextUtils.normalized(name)));
                    params.add(new BasicNameValuePair("phone", phone));
                    params.add(new BasicNameValuePair("confirm", confirm));
                    params.add(new BasicNameValuePair("password", TextUtils.normalized(password)));
                    params.add(new BasicNameValuePair("gender", gender + ""));


                    WaitingHandler.handleStartWaiting(this);
                    new GetJsonTask(CompleteAuthDialog.this, "complete_auth", App.getContext(),
                            2, "post", params).execute();

                    // Raised only after execute returns, so the guard above blocks further taps
                    // until a reply or failure arrives.
                    onSend = true;
                }

                break;
            default:
                break;

        }

    }


    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {

        // Keeps the text from the first "{" to the last "}", so noise around the JSON is dropped;
        // with no "{" the start index is -1 and substring throws StringIndexOutOfBoundsException
        // to the caller.
        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

        if (requestCode == 2) {
            WaitingHandler.handleSuccessRequest(this);

            String message = jsonObj.optString("m");
            boolean success = jsonObj.optBoolean("success");
            TextView me = (TextView) findViewById(R.id.message);
            // A non-empty "m" is shown both inline and in its own OkDialog, so a successful reply
            // with a message opens two dialogs.
            if (!message.equals("")) {
                me.setText(message);
                OkDialog.getInstance(c, message).show();
                me.setVisibility(View.VISIBLE);
                findViewById(R.id.title).requestFocus();
            } else {
                me.setVisibility(View.GONE);
            }
            if (success) {
                OkDialog alertDialog = new OkDialog(c, "تکمیل اطلاعات با موفقیت انجام شد.") {
                    @Override
                    public void onOkClick() {
                        CompleteAuthDialog.this.authHandler.checkLogin();
                        CompleteAuthDialog.this.dismiss();
                    }
                };

                alertDialog.show();

            }


        }

        // Cleared for any request code so a later tap can send again.
        onSend = false;
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        onSend = false;
        // Hands WaitingHandler the application context, and skips the call when no activity is
        // held.
        if (c != null) {
            WaitingHandler.handleFailRequest(c.getApplicationContext(), this, task);
        }
    }
}

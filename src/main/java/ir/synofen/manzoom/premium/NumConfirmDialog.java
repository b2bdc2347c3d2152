/*
 * Second step of premium activation: shows the number saved by EnterPhoneNumDialog, takes the
 * confirmation code the user received, and posts both to "check_number_confirm". A response with
 * status 0 marks the user premium in stored data and closes the dialog. Any other status reports a
 * wrong code and keeps the dialog open for another try. The back button reopens
 * EnterPhoneNumDialog with the same finishOnDismiss, so the two dialogs replace each other rather
 * than stacking, and onSend blocks a second request until a response or failure arrives.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.PublicUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NumConfirmDialog extends Dialog implements
        android.view.View.OnClickListener, Callback {
    public Activity c;
    public TextView yes, no, report, back;
    public EditText input;
    /**
     * finishOnDismiss is read only when the user leaves through btn_yes, and it is handed back if
     * the user goes back.
     */
    boolean finishOnDismiss = false, onSend = false;

    public NumConfirmDialog(Activity a, boolean finishOnDismiss) {

        super(a);
        this.c = a;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.num_confirm_dialog);
        // Only the buttons close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        report = (TextView) findViewById(R.id.report_error);
        back = (TextView) findViewById(R.id.back_btn);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        report.setOnClickListener(this);
        back.setOnClickListener(this);
        input = (EditText) findViewById(R.id.num);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent keyEvent) {
                // The IME go action submits the same way as the btn_no button; every editor action
                // is consumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    try {
                        onSendClick();
                    } catch (Exception e) {
                    }
                }
                return true;

            }
        });

        // The number is empty if none was saved, in which case the title shows no number.
        String phone = UserData.getDataString(App.getContext(),
                PremiumHandler.PREMIUM_PHONE_KEY, "");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("کد تایید به شماره زیر ارسال شد: \n" + phone
                + "\n"
                + "  لطفا آن را در محل زیر وارد کنید.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving here marks the welcome as seen without granting premium, so handleWelcome
            // will not reopen the flow.
            case R.id.btn_yes:
                UserData.saveData(c, PremiumHandler.PREMIUM_WELCOME_SEEN_KEY,
                        true);
                if (finishOnDismiss && this.c != null)
                    this.c.finish();
                dismiss();
                break;
            case R.id.btn_no:
                onSendClick();
                break;
            case R.id.report_error:
                new ReportErrorDialog(c).show();
                break;
            case R.id.back_btn:
                // A new EnterPhoneNumDialog is created, and it prefills the saved number itself.
                new EnterPhoneNumDialog(c, finishOnDismiss).show();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void onSendClick() {

        if (!onSend) {
            // Only emptiness is checked here; the code's length and format are left to the server.
            String num = input.getText().toString().trim();
            if (num.equals("")) {
                Toast.makeText(c,
                        "لطفا کد تایید که به شماره شما ارسال شده را وارد نمایید.",
                        Toast.LENGTH_LONG).show();
            } else {
                // The code is saved before the request, whatever the outcome.
                UserData.saveData(c,
                        PremiumHandler.PREMIUM_CONFIRM_CODE_KEY, num);

                ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(c);
                // The number comes from stored data rather than from this dialog, so it is
                // whatever EnterPhoneNumDialog last saved.
                params.add(new BasicNameValuePair("p", UserData.getDataString(App.getContext(), PremiumHandler.PREMIUM_PHONE_KEY, "")));
                params.add(new BasicNameValuePair("c", num));

                // No waiting indicator is started here, so none needs stopping in handleJSON or
                // onFailRequest.
                new GetJsonTask(this, "check_number_confirm",
                        c, 1, "post", params).execute();

                onSend = true;
            }

        }

    }

    @Override
    public void handleJSON(String response, int requestCode)
            throws JSONException, StringIndexOutOfBoundsException {

        // Parses the text from the first "{" to the last "}"; a response with no braces throws.
        JSONObject jsonObj = new JSONObject(response.substring(
                response.indexOf("{"), response.lastIndexOf("}") + 1));

        if (requestCode == 1) {

            int status = jsonObj.optInt("status");

            // Status 0 is the only success; every other value is treated as a wrong code.
            if (status == 0) {

                UserData.saveData(c, PremiumHandler.PREMIUM_WELCOME_SEEN_KEY,
                        true);
                // PREMIUM_KEY is the flag getIsPremium reads, so premium pages open from now on.
                UserData.saveData(c, PremiumHandler.PREMIUM_KEY, true);

                OkDialog.getInstance(
                        c,
                        "تبریک! نسخه کامل نرم افزار منظوم هم‌اکنون در اختیار شماست! \n"
                                + "از آن لذت ببرید :)",
                        "پایان ثبت‌نام و شروع نسخه کامل").show();
                dismiss();
            } else {

                OkDialog.getInstance(c,
                        "کد وارد شده نادرست است.").show();
            }
        } else {
            String message = jsonObj.optString("m");

            if (message != null && !message.equals(""))
                OkDialog.getInstance(c,
                        message).show();
        }

        // The flag is reset on every parsed response so the user can submit again after a wrong
        // code; a failed request resets it in onFailRequest.
        onSend = false;
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

        onSend = false;

    }

}

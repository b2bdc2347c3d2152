/*
 * Collects a phone number for premium activation, posts it to "check_number", and sends the user
 * on according to the returned status: to code entry in NumConfirmDialog, to
 * PremiumRegisterMciDialog, to an error message, or to the home screen's premium helper. While the
 * dialog is being created, it installs an OnSuccessListener on
 * HomeActivity.oInstance.premiumHelper, so that helper can show a waiting indicator over this
 * dialog and close it on success. The dismiss listener removes that listener again. The onSend
 * flag blocks a second request while one is in flight: it is set once a request starts and cleared
 * when a response or a failure arrives.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.PublicUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterPhoneNumDialog extends Dialog implements
        android.view.View.OnClickListener, Callback {
    /**
     * The host activity is used for toasts, dialogs and stored data, and it is finished when the
     * user leaves with finishOnDismiss set.
     */
    public Activity c;
    public TextView yes, no;
    public EditText input;
    /**
     * finishOnDismiss is passed on to the follow-up dialogs, so the choice holds for the whole
     * flow. onSend is true from the moment a request starts until handleJSON or onFailRequest
     * runs.
     */
    boolean finishOnDismiss = false, onSend = false;

    public EnterPhoneNumDialog(Activity a) {
        super(a);

        this.c = a;
    }

    public EnterPhoneNumDialog(Activity a, boolean finishOnDismiss) {

        super(a);
        this.c = a;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_num_dialog);
        // The dialog can only be left through its buttons or when the flow moves on, never by the
        // back key or by touching outside it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        findViewById(R.id.report_error).setOnClickListener(this);
        input = (EditText) findViewById(R.id.phone);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("برای فعال سازی نسخه کامل منظوم شماره تلفن خود را وارد کنید (شماره تلفن ثابت یا ایرانسلی ها)");
        // Prefills a number saved by an earlier attempt; the default is read here only to test for
        // emptiness.
        String phone = UserData.getDataString(App.getContext(),
                PremiumHandler.PREMIUM_PHONE_KEY, "");
        if (!phone.isEmpty())
            input.setText(phone);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent keyEvent) {
                // Only the IME go action sends. Returning true consumes every editor action, and
                // any exception thrown while sending is dropped.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    try {
                        onSendClick();
                    } catch (Exception e) {
                    }
                }
                return true;

            }
        });

        // The listener is registered only if the home activity instance exists; without it, status
        // 1 in handleJSON has no helper to call either.
        if (HomeActivity.oInstance != null) {
            HomeActivity.oInstance.premiumHelper
                    .setOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess() {

                            new OkDialog(
                                    c,
                                    "تبریک! نسخه کامل نرم افزار منظوم هم‌اکنون در اختیار شماست! \n"
                                    + "از آن لذت ببرید :)",
                                    "پایان ثبت‌نام و شروع نسخه کامل") {
                                @Override
                                public void onOkClick() {

                                }
                            }.show();

                            // Closing here fires the dismiss listener below, which unregisters
                            // this listener.
                            dismiss();

                        }

                        public void setWait(boolean set) {

                            if (set)
                                WaitingHandler.handleStartWaiting(EnterPhoneNumDialog.this);
                            else
                                WaitingHandler.handleSuccessRequest(EnterPhoneNumDialog.this);

                        }
                    });

        }

        // Unregistering on every dismiss stops the helper from calling back into a closed dialog,
        // whichever path closed it.
        setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (HomeActivity.oInstance != null) {
                    HomeActivity.oInstance.premiumHelper.setOnSuccessListener(null);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // This button leaves the flow. Marking the welcome as seen stops handleWelcome
                // from opening this dialog again on a later start.
                UserData.saveData(c, PremiumHandler.PREMIUM_WELCOME_SEEN_KEY,
                        true);
                if (finishOnDismiss && this.c != null)
                    this.c.finish();
                dismiss();
                break;
            case R.id.btn_no:
                // The btn_no view is the one that submits the number.
                onSendClick();
                break;
            case R.id.report_error:
                new ReportErrorDialog(c).show();
                break;
            default:
                break;
        }
    }

    private void onSendClick() {

        if (!onSend) {

            // Validation only trims, then checks for empty text and for exactly 11 characters. For
            // example, "0936000000" (10 characters) shows the length message and sends nothing,
            // while any 11-character string passes.
            String phoneNum = input.getText().toString().trim();
            if (phoneNum.equals("")) {
                Toast.makeText(c, "لطفا شماره موبایل خود را وارد نمایید.",
                        Toast.LENGTH_LONG).show();
            } else if (phoneNum.length() != 11) {
                OkDialog.getInstance(c,
                        "شماره باید 11 رقم باشد. مانند: 09360000000 یا 02120000000 ")
                        .show();
            } else {

                // The number is stored before the request so that NumConfirmDialog and a later
                // reopening of this dialog can read it.
                UserData.saveData(c,
                        PremiumHandler.PREMIUM_PHONE_KEY, phoneNum);

                ArrayList<NameValuePair> params = PublicUtils
                        .getUserDeviceParams(c);
                params.add(new BasicNameValuePair("p", phoneNum));

                WaitingHandler.handleStartWaiting(EnterPhoneNumDialog.this);

                // handleJSON keys its status handling on request code 1.
                new GetJsonTask(EnterPhoneNumDialog.this, "check_number",
                        c, 1, "post", params).execute();

                // The flag is set only after the task starts, so an empty or wrong-length entry
                // leaves the dialog ready for another try.
                onSend = true;
            }

        }

    }

    @Override
    public void handleJSON(String response, int requestCode)
            throws JSONException, StringIndexOutOfBoundsException {

        // Keeps only the text from the first "{" to the last "}", so anything around the JSON is
        // ignored; for "ok{\"status\":2}\n" the parsed text is {"status":2}. With no braces,
        // substring throws, as the signature declares.
        JSONObject jsonObj = new JSONObject(response.substring(
                response.indexOf("{"), response.lastIndexOf("}") + 1));

        WaitingHandler.handleSuccessRequest(this);

        if (requestCode == 1) {

            // Any status response counts as having seen the welcome.
            UserData.saveData(c, PremiumHandler.PREMIUM_WELCOME_SEEN_KEY,
                    true);

            // optInt yields 0 when "status" is missing or not numeric. Status 0, like any value
            // not handled below, only saves the status.
            int status = jsonObj.optInt("status");

            // The status is stored as a string; isTCIPhoneType in PremiumHandler later tests it
            // for "2".
            UserData.saveData(c, PremiumHandler.PREMIUM_PHONE_STATUS_KEY,
                    status + "");

            if (status == 3) {
                OkDialog.getInstance(c,
                        "شماره شما نامعتبر است.")
                        .show();
            } else if (status == 1) {
                if (HomeActivity.oInstance != null) {
                    HomeActivity.oInstance.premiumHelper
                            .onSetManzoomPremiumClick();
                }
            } else if (status == 2) {
                // Statuses 2 and 5 both move on to code entry, passing finishOnDismiss along.
                new NumConfirmDialog(c, finishOnDismiss).show();
                dismiss();
            } else if (status == 5) {
                new NumConfirmDialog(c, finishOnDismiss).show();
                dismiss();
            }else if (status == 6) {

                new PremiumRegisterMciDialog(c, finishOnDismiss).show();
                dismiss();

            }

        } else {

            // Any other request code only shows the server's "m" text, and only when that text is
            // non-empty.
            String message = jsonObj.optString("m");

            if (message != null && !message.equals(""))
                OkDialog.getInstance(c,
                        message).show();


        }

        onSend = false;

    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

        onSend = false;

        // Failure handling gets the host activity's application context and the failed task.
        if (this.c != null)
            WaitingHandler.handleFailRequest(c.getApplicationContext(),
                    this, task);

    }

}

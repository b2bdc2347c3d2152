/*
 * Dialog that invites the user to subscribe an email address to a newsletter and talks to the
 * server through GetJsonTask, with replies arriving in handleJSON. When created, it records in
 * Settings that the invitation was shown and sends a GET (request code 1) whose reply may prefill
 * the email field. Confirming posts the trimmed email (request code 2), and that reply may show a
 * server message and a success notice. Cancelling shows a toast explaining where to subscribe
 * later.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterDialog extends Dialog implements android.view.View.OnClickListener, Callback {

    public Activity c;
    public TextView yes, no;
    public EditText input;
    public String message = "می\u200cخوای عضو خبرنامه ایمیلی منظوم بشی تا مهمترین مطالب ما هر هفته برات ارسال بشه؟";
    public String okText = "ثبت ایمیل";
    public String noText = "نه، بعداً عضو میشم";

    public NewsletterDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_email_dialog);
        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        yes.setText(okText);
        no.setText(noText);
        input = (EditText) findViewById(R.id.email);
        input.setHint("ایمیلی که چک می\u200cکنی رو بنویس");
        // Written as soon as the dialog is built, so the invitation counts as seen even if the
        // user cancels.
        Settings.setStringVal(c, "NEWSLETTER_SEEN_KEY", "1");

        ((TextView) findViewById(R.id.title)).setText(message);
        // Request code 1 lets handleJSON tell this prefill fetch apart from the sign-up post.
        new GetJsonTask(NewsletterDialog.this, "newsletter_register", c, 1, "get").execute();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                String in = input.getText().toString().trim();
                if (in.equals("")) {
                    Toast.makeText(c, "لطفا ایمیل را وارد نمایید.", Toast.LENGTH_LONG).show();
                    return;
                }

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("email", in));
                // The dismiss at the end of onClick runs right after this task starts, so its
                // reply reaches handleJSON's else branch after the dialog has closed; the
                // OkDialogs there are separate windows.
                new GetJsonTask(NewsletterDialog.this, "newsletter_register", c, 2, "post", params).execute();
                break;
            case R.id.btn_no:
                // With no break, this falls into default and then reaches the shared dismiss.
                Toast.makeText(c, "بعدا میتوانید از قسمت درباره منظوم عضو خبرنامه ایمیلی شوید.", Toast.LENGTH_LONG).show();
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void handleJSON(String json_string, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        JSONObject json_data = new JSONObject(json_string.substring(json_string.indexOf("{"), json_string.lastIndexOf("}") + 1));
        if (requestCode == 1) {
            // optString returns "" for a missing key, so the empty check below covers absence.
            String email = json_data.optString("e");
            if (email != null && !email.equals(""))
                if (input.getText().toString().trim().equals(""))
                    input.setText(email);
        } else {
            // Any request code other than 1 is treated as the sign-up reply.
            String message = json_data.optString("m");
            if (message != null && !message.equals("")) {
                OkDialog.getInstance(c, message).show();
            }
            // optBoolean gives false when "success" is missing; a server message and the success
            // notice can both appear, stacked.
            boolean success = json_data.optBoolean("success");
            if (success) {
                OkDialog.getInstance(c, "شما با موفقیت عضو خبرنامه ایمیلی منظوم شدید.").show();
                dismiss();
            }
        }
    }

    /**
     * Failed requests are ignored: no retry and no message to the user.
     */
    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

    }
}

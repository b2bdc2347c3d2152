/*
 * Sends an email address to the "forget" endpoint from a titleless dialog and reports the server's
 * answer. show() wires the submit button and displays the dialog. Each tap hides the previous
 * message and starts a GetJsonTask with request code 2. handleJSON shows any "m" text inline and
 * in an OkDialog. When "success" is true it closes the form and shows a fixed notice.
 */
package ir.synofen.manzoom.auth;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetHandler implements Callback {
    /**
     * Lets the anonymous listener pass this handler to GetJsonTask as its callback.
     */
    ForgetHandler instance;
    Dialog dialog;
    Activity context;

    public ForgetHandler(Activity context) {
        this.context = context;
        instance = this;


        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.forget);

    }

    public void show() {
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.findViewById(R.id.message).setVisibility(View.GONE);

                // Sent as typed, without trimming or normalizing, and no waiting indicator is
                // started.
                String email = ((TextView) dialog.findViewById(R.id.email)).getText().toString();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("email", email));

                new GetJsonTask(instance, "forget", context,
                        2, "post", params).execute();
            }
        });
        dialog.show();
    }


    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Slices from the first "{" to the last "}" before parsing; a reply lacking "{" makes
        // substring throw StringIndexOutOfBoundsException to the caller.
        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

        // The request code is not checked, since this handler only issues request code 2.
        String message = jsonObj.optString("m");
        TextView me = (TextView) dialog.findViewById(R.id.message);
        if (!message.equals("")) {
            me.setText(message);
            OkDialog.getInstance(context, message).show();
            me.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.message).requestFocus();
        } else {
            me.setVisibility(View.GONE);
        }

        boolean success = jsonObj.optBoolean("success");

        // optBoolean yields false when "success" is missing, which leaves the dialog open for
        // another try.
        if (success) {
            dialog.dismiss();
            OkDialog.getInstance(context, "به زودی نام کاربری و گذرواژه به پست الکترونیک شما ارسال خواهد شد.").show();
        }


    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

    }
}

/*
 * Posts the text typed into an InputDialog through GetJsonTask. The dialog is also the task's
 * Callback: handleJSON shows the server's answer and onFailRequest shows a connection hint.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.dialog.InputDialog;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's account of a full-version activation problem to the contact inbox
 * (send_suggestion), titled with the phone number entered.
 */
public class ReportErrorDialog extends InputDialog implements Callback {

    public ReportErrorDialog(Activity activity) {
        super(activity, "مشکل خود در فعال سازی نسخه کامل را شرح دهید:", "ارسال", "انصراف");
    }

    @Override
    public void onYesClick(String inputText) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sug_type", "0"));
        // The saved phone number is appended; when none is saved, the title is the prefix alone.
        params.add(new BasicNameValuePair("title", "خطای نسخه کامل "
                + UserData.getDataString(App.getContext(), "PREMIUM_PHONE_KEY", "")));
        params.add(new BasicNameValuePair("body", inputText));
        // Request code 1 comes back to handleJSON and onFailRequest, and both ignore it.
        new GetJsonTask(this, "send_suggestion", App.getContext(), 1, "post", params).execute();
    }

    @Override
    public void onNoClick() {
    }

    @Override
    public void handleJSON(String response, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Keeps only the text from the first '{' to the last '}', so anything around the JSON is
        // dropped. A response missing either brace makes substring throw
        // StringIndexOutOfBoundsException, which the signature passes on.
        JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
        // When success is true this shows thanks; otherwise it shows the server's m text, which
        // optString returns empty when m is absent.
        Toast.makeText(App.getContext(), jsonObj.optBoolean("success") ? "گزارش شما ارسال شد. ممنون!"
                : jsonObj.optString("m"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        Toast.makeText(App.getContext(), "از اتصال اینترنت خود اطمینان یابید.", Toast.LENGTH_LONG).show();
    }
}

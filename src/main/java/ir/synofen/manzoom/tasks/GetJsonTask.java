/*
 * Fetches a server response off the main thread and delivers it to a Callback on the main thread.
 * The URL is the server base plus prefName and a slash, and method and params choose between GET
 * and POST. doInBackground records the outcome in success and jsonStr. onPostExecute reads those
 * fields to choose handleJSON or onFailRequest, because the AsyncTask result is always null.
 */
package ir.synofen.manzoom.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.synofen.manzoom.utils.HttpServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class GetJsonTask extends AsyncTask<String, String, String> {
    // The server's base URL: the system property manzoom.server when it is set.
    public static String server() {
        return System.getProperty("manzoom.server", "http://www.appserver.example/android/");
    }

    public Callback callback;
    boolean success = false;
    public String prefName = "";
    String jsonStr = "";

    public Context context;
    // 1 = get, 2 = post
    private int method = 1;
    public int requestCode = 0;
    public ArrayList<NameValuePair> params = new ArrayList<>();

    public GetJsonTask(Callback callback, String prefName, Context context, int requestCode) {
        this.callback = callback;
        this.prefName = prefName;
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * Only "post", in any letter case, selects POST; any other string keeps GET, and a null method
     * throws.
     */
    public GetJsonTask(Callback callback, String prefName, Context context, int requestCode, String method) {
        this.callback = callback;
        this.prefName = prefName;
        this.context = context;
        this.requestCode = requestCode;
        if (method.equalsIgnoreCase("post"))
            this.method = 2;
    }

    public GetJsonTask(Callback callback, String prefName, Context context, int requestCode, String method, ArrayList<NameValuePair> params) {
        this.callback = callback;
        this.prefName = prefName;
        this.context = context;
        this.requestCode = requestCode;
        if (method.equalsIgnoreCase("post"))
            this.method = 2;
        // The list is stored by reference, so changes the caller makes later reach this request.
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        // Without a network no request is made and success stays false, so onPostExecute reports a
        // failure.
        if (!HttpServiceHandler.isNetworkAvailable(context)) {
            success = false;
            return null;
        }
        try {
            jsonStr = HttpServiceHandler.makeServiceCall(server() + prefName + "/", method, params, context);
            // Any exception from the call skips this line and leaves success false.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    /**
     * After completing background task
     **/
    @Override
    protected void onPostExecute(String result) {
        // A failure is reported only when both context and callback are set; otherwise it is
        // dropped.
        if (!success) {
            if (context != null && callback != null)
                callback.onFailRequest(requestCode, this);
        } else {
            try {
                if(context!=null) {
                    // A null callback throws NullPointerException here, and the last catch only
                    // prints it.
                    callback.handleJSON(jsonStr, requestCode);
                }

            } catch (StringIndexOutOfBoundsException e) {
                // A malformed response counts as a failed request, and the raw body is logged.
                if (context != null && callback != null)
                    callback.onFailRequest(requestCode, this);
                Log.i("MYMYMY", jsonStr);
                e.printStackTrace();
            } catch (JSONException e) {
                if (context != null && callback != null)
                    callback.onFailRequest(requestCode, this);
                Log.i("MYMYMY", jsonStr);
                e.printStackTrace();
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps the internal code back to a string the constructors accept, so WaitingHandler can
     * rebuild the same request.
     */
    public String getMethod() {
        return method == 2 ? "post" : "get";
    }
}

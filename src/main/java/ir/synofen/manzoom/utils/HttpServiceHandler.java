/*
 * Sends GET or POST requests that carry the stored session and CSRF cookies, and returns the
 * trimmed response body. makeServiceCall reads the session id and CSRF token from SessionManager
 * and puts them in a Cookie header. After the request, getCookie pulls any new values from the
 * Set-Cookie headers and stores them, so the next call sends the cookies the server last set.
 * isNetworkAvailable is a separate connectivity check.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.synofen.manzoom.auth.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpServiceHandler{
    /**
     * method 2 sends a URL-encoded form POST and method 1 sends a GET; these are the only two
     * values handled. Network errors and encoding errors are passed on to the caller.
     */
    public static String makeServiceCall(String url, int method, List<NameValuePair> params, Context context)
            throws ClientProtocolException, IOException, UnsupportedEncodingException,
            IllegalStateException, IllegalArgumentException {

        HttpResponse httpResponse = null;
        HttpEntity httpEntity;

        // Each call builds a new client with a 10 s connect timeout and a 13 s socket read
        // timeout, both given in milliseconds.
        HttpParams httpParameters = new BasicHttpParams();
        SessionManager sessions = new SessionManager(context);

        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 13000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        if(method == 2){ // POST
            HttpPost httpPost = new HttpPost(url);
            // A null list is replaced so the CSRF field can still be added. A list passed in by
            // the caller is changed by this add.
            if(params == null)
                params = new ArrayList<>();
            params.add(new BasicNameValuePair("csrfmiddlewaretoken", sessions.getCSRF()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // The same token is sent both as a form field and as the csrftoken cookie.
            httpPost.setHeader("Cookie", "sessionid=" + sessions.getSessionId() + "; csrftoken=" + sessions.getCSRF());
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpResponse = httpClient.execute(httpPost);

        }else if(method == 1){ // GET
            // Example: params a=1 and b="x y" become url?a=1&b=x+y.
            if(params!=null){
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
            }
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Cookie", "sessionid=" + sessions.getSessionId() + "; csrftoken=" + sessions.getCSRF());
            httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpResponse = httpClient.execute(httpGet);
        }

        httpEntity = httpResponse.getEntity();

        // A stored value is overwritten only by a non-empty cookie value, so a response without
        // Set-Cookie leaves the session as it was.
        String sessionid = getCookie(httpResponse, "Set-Cookie", "sessionid");
        if(sessionid!=null && !sessionid.equals("")){
            sessions.setSessionId(sessionid);
        }

        String csrf = getCookie(httpResponse, "Set-Cookie", "csrftoken");
        if(csrf!=null && !csrf.equals("")){
            sessions.setCSRF(csrf);
        }

        String response = EntityUtils.toString(httpEntity);
        return response.trim();
    }

    /**
     * Searches every header whose name matches type, ignoring case. It splits each value on ';'
     * and then on '=', and returns the first value whose name equals cookie_name. Example:
     * "csrftoken=abc; Path=/" gives "abc". A match with no value or with extra '=' gives "", and
     * no match also gives "".
     */
    public static String getCookie(HttpResponse response, String type, String cookie_name) {
        String data = "";
        for (Header h : response.getAllHeaders()) {
            if (h.getName().equalsIgnoreCase(type)) {
                String[] cookies = h.getValue().split(";");
                for (int i = 0; i < cookies.length; i++) {
                    String[] parts = cookies[i].split("=");
                    if (parts[0].equalsIgnoreCase(cookie_name)) {
                        if (parts.length == 2) {
                            data = parts[1];
                        }
                        else {
                            data = "";
                        }
                        return data;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns true only when the context is not null and its active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                result = true;
            }
        }
        return result;
    }


}

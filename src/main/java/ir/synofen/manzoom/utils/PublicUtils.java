/*
 * Collects the device id, model, OS level and app version code as HTTP name/value pairs for
 * requests that identify the sending device and build.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublicUtils {

    /**
     * The device and app parameters sent with tracking, rating and premium requests. Each call
     * returns a new list, because callers add their own parameters to it.
     */
    public static ArrayList<NameValuePair> getUserDeviceParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device_id",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new BasicNameValuePair("device_model", Build.MANUFACTURER + " " + Build.MODEL));
        // The SDK level goes as a decimal string; for example, 26 becomes "26".
        params.add(new BasicNameValuePair("os_version", "" + Build.VERSION.SDK_INT));
        // If the package lookup fails, the app_version pair is left out. Callers then get three
        // pairs instead of four, and no exception.
        try {
            params.add(new BasicNameValuePair("app_version", "" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return params;
    }
}

/*
 * Holds server-sent app settings: a header color and logo, two operator numbers and a premium
 * flag. getFromJson builds it from one JSON object, and apply pushes the values out. The first
 * three go into Settings under fixed keys and the two numbers into PremiumHandler.
 */
package ir.synofen.manzoom.models;

import android.content.Context;

import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.settings.Settings;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Serializable {
    public String headerColor;
    public String headerLogo;
    public String irancellNum;
    public String mciNum;
    public boolean hasPremium = false;

    public AppConfig(String headerColor, String headerLogo, String irancellNum, String mciNum, boolean hasPremium) {
        this.headerColor = headerColor;
        this.headerLogo = headerLogo;
        this.irancellNum = irancellNum;
        this.mciNum = mciNum;
        this.hasPremium = hasPremium;
    }

    public static AppConfig getFromJson(JSONObject jsonObj) throws JSONException {
        // The four strings are required and throw JSONException when missing, while optBoolean
        // gives false when "hp" is absent or not a boolean.
        String headerColor = jsonObj.getString("hc");
        String headerLogo = jsonObj.getString("hl");
        String irancellNum = jsonObj.getString("in");
        String mciNum = jsonObj.getString("mn");
        boolean hasPremium = jsonObj.optBoolean("hp");
        AppConfig config = new AppConfig(headerColor, headerLogo, irancellNum, mciNum, hasPremium);

        return config;
    }

    public void apply(Context context) {
        // Any exception is swallowed, and the steps after the one that threw are not run.
        try {
            Settings.setStringVal(context, "HEADER_COLOR_KEY", headerColor);
            Settings.setStringVal(context, "HEADER_LOGO_KEY", headerLogo);
            Settings.setBooleanVal(context, "HAS_PREMIUM_KEY", hasPremium);
            PremiumHandler.setIranCellNum(irancellNum);
            PremiumHandler.setMciNum(mciNum);
        } catch (Exception e) {
        }
    }
}

/*
 * Persists app-level flags, counters and timestamps by passing every read and write to UserData
 * under fixed keys, and offers generic accessors for keys the caller chooses. Each call reads or
 * writes the stored preferences at once, so getters return their defaults until the matching
 * setter has run.
 */
package ir.synofen.manzoom.settings;

import android.content.Context;

import java.util.Calendar;

public class Settings {
    private static String savePlace = null;


    /**
     * Returns true only on the very first call, because the stored flag defaults to true and is
     * set to false in the same call. With a null context UserData reads false and saves nothing,
     * so the result is false.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean isFirst = true;
        if (UserData.getDataBool(context, "first_launch", true)) {
            UserData.saveData(context, "first_launch", false);
        } else {
            isFirst = false;
        }
        return isFirst;
    }
    public static boolean isRateDeliver(Context context) {
        return UserData.getDataBool(context, "rateDeliver", false);
    }
    public static void setRateDeliver(Context context) {
        UserData.saveData(context, "rateDeliver", true);
    }

    public static boolean isFirstMessage(Context context) {
        return UserData.getDataBool(context, "firstMessage", true);
    }
    public static void setFirstMessage(Context context) {
        UserData.saveData(context, "firstMessage", false);
    }

    public static void setLastMessageId(Context context, long id) {
        UserData.saveData(context, "lastMessageId", id);
    }
    public static long getLastMessageId(Context context) {
        return UserData.getDataLong(context, "lastMessageId", 0);
    }

    /**
     * Always returns a Calendar; if LAST_RATE was never saved, UserData falls back to the current
     * time.
     */
    public static Calendar getLastRate(Context context){
        return UserData.getDataDate(context, "LAST_RATE");
    }
    /**
     * Checks for the key first, so a missing timestamp yields null rather than the current time.
     */
    public static Calendar getLastUpdate(Context context){
        if(!UserData.has(context, "LAST_UPDATE"))
            return null;
        return UserData.getDataDate(context, "LAST_UPDATE");
    }
    public static void setLastUpdate(Context context){
        UserData.saveDataDate(context, "LAST_UPDATE");
    }


    public static int getRateState(Context context){
        return UserData.getDataInt(context, "RATE_STATE", 0);
    }

    /**
     * Also stamps LAST_RATE with the current time, so getLastRate reports when the state last
     * changed.
     */
    public static void setRateState(Context context, int state){
        UserData.saveData(context, "RATE_STATE", state);
        UserData.saveDataDate(context, "LAST_RATE");
    }

    public static int getAppUse(Context context){
        return UserData.getDataInt(context, "APP_USE", 0);
    }
    /**
     * Read-modify-write increment: a stored 4 becomes 5, and the first call stores 1.
     */
    public static void setAppUse(Context context){
        UserData.saveData(context, "APP_USE", getAppUse(context)+ 1);
    }

    public static int getKeyVal(Context context, String key){
        return UserData.getDataInt(context, key, 0);
    }
    public static void setKeyVal(Context context, String key, int value){
        UserData.saveData(context, key, value);
    }

    public static void setStringVal(Context context, String key, String value){
        UserData.saveData(context, key, value);
    }
    public static String getStringVal(Context context, String key, String de){
        return UserData.getDataString(context, key, de);
    }
    public static void setBooleanVal(Context context, String key, boolean value){
        UserData.saveData(context, key, value);
    }
}

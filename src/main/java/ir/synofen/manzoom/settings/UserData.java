/*
 * Wraps one private SharedPreferences file, named by preferenesName, with typed save and load
 * helpers, and stores timestamps as formatted strings that are parsed back into Calendar objects.
 * Saves commit synchronously. Every method accepts a null context and then either does nothing or
 * returns a fixed fallback.
 */
package ir.synofen.manzoom.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//مربوط به ذخیره سازی اطلاعات
public class UserData {
    /**
     * Public and non-final, so assigning it sends all later reads and writes to a different
     * preferences file.
     */
    public static String preferenesName = "FanoosPreferences";
    /**
     * The pattern stops at seconds, so milliseconds are lost on a round trip; Locale.US keeps
     * digits and separators the same whatever the device locale.
     */
    private static SimpleDateFormat FORMATTER =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void saveData(Context context, String name, String value){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(name, value);
            // commit writes to storage before returning, so a read made right after sees the new
            // value.
            editor.commit();
        }
    }

    public static void saveData(Context context, String name, int value){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(name, value);
            editor.commit();
        }
    }

    public static void saveData(Context context, String name, long value){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(name, value);
            editor.commit();
        }
    }

    public static void saveData(Context context, String name, boolean value){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(name, value);
            editor.commit();
        }
    }

    public static String getDataString(Context context, String name, String d){
        // With a null context the caller's default d is ignored.
        if(context == null) return ("");
        SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
        return sharedPref.getString(name, d);
    }

    public static boolean has(Context context, String name){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            return sharedPref.contains(name);
        }
        return false;
    }

    public static int getDataInt(Context context, String name, int d){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            return sharedPref.getInt(name, d);
        }
        // A null context returns 0 whatever the default d is; getDataLong and getDataBool likewise
        // return 0 and false.
        return 0;
    }
    public static long getDataLong(Context context, String name, long d){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            return sharedPref.getLong(name, d);
        }
        return 0;
    }
    public static boolean getDataBool(Context context, String name, boolean d){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(preferenesName, Context.MODE_PRIVATE);
            return sharedPref.getBoolean(name, d);
        }
        return false;
    }

    /**
     * Stores the current time as a string in FORMATTER's pattern, which getDataDate parses back.
     */
    public static void saveDataDate(Context context, String name) {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        String formatDate = FORMATTER.format(date);
        saveData(context, name, formatDate);
    }

    /**
     * The formatted current time is the default, so a missing key yields the present moment cut to
     * whole seconds. If the stored text fails to parse, the exception is printed and cal keeps the
     * current time with its milliseconds.
     */
    public static Calendar getDataDate(Context context, String name){
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        try{
            String toStr = FORMATTER.format(date);
            toStr = getDataString(context, name, toStr);
            cal.setTime(FORMATTER.parse(toStr));
        }catch (ParseException e){
            e.printStackTrace();
        }
        return cal;
    }
}

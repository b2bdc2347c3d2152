/*
 * Maps null to an empty string and returns any other string unchanged.
 */
package ir.synofen.manzoom.utils;

public class TextUtils {
    public static String normalized(String str) {
        return str == null ? "" : str;
    }
}

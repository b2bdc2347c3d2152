/*
 * Keeps one static map for the whole process, where the name is both the key and the asset path.
 * Each font file is read on its first request and shared afterwards.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font once from the assets root, e.g. "sans.ttf", and keeps it for later views.
 */
public class FontCache {
    private static HashMap<String, Typeface> fonts = new HashMap<>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fonts.get(name);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, tf);
        }
        return tf;
    }
}

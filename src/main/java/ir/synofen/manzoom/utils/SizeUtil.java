/*
 * Converts screen pixels to density-independent pixels.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;

public class SizeUtil {

    /**
     * Pixels to density-independent pixels, e.g. 300 px at density 3 gives 100.
     */
    public static int pxToDp(int px, Context context) {
        // The cast truncates, so 301 px at density 3 also gives 100.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
}

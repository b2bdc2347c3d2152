/*
 * Converts density-independent pixels to whole pixels using the given display metrics.
 */
package ir.synofen.manzoom.pager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, res.getDisplayMetrics());
    }
}

/*
 * Holds the title, icon and colour of one bottom navigation entry, each as either a direct value
 * or a resource id. The getters resolve a value against the Context given at call time, with the
 * resource id taking priority when it is non-zero.
 */
package ir.synofen.manzoom.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class AHBottomNavigationItem {
    private String title = "";
    private int color = Color.GRAY;
    @StringRes
    private int titleRes = 0;
    @DrawableRes
    private int drawableRes = 0;
    @ColorRes
    private int colorRes = 0;
    private Drawable drawable;

    public AHBottomNavigationItem(String title, Drawable drawable, @ColorInt int color) {
        this.title = title;
        this.drawable = drawable;
        this.color = color;
    }

    public String getTitle(Context context) {
        // A titleRes of 0 means no resource, so the literal title is returned; the constructor
        // sets only the literals, so this class keeps titleRes at 0.
        return titleRes != 0 ? context.getString(titleRes) : title;
    }

    public int getColor(Context context) {
        // Same rule as getTitle: with colorRes at 0 the stored colour int is returned, defaulting
        // to Color.GRAY.
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : color;
    }

    public Drawable getDrawable(Context context) {
        return drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : drawable;
    }
}

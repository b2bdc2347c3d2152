/*
 * Check box whose label uses sans.ttf from FontCache when it is constructed with attributes. The
 * context-only constructor keeps the default typeface unless setCustomFont is called afterwards.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ir.synofen.manzoom.utils.FontCache;

public class TahomaCheck extends CheckBox{

    public TahomaCheck(Context context) {
        super(context);
    }

    public TahomaCheck(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public TahomaCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }


    /**
     * Sets the cached sans.ttf typeface on the label and always returns true.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans.ttf";
        Typeface tf = FontCache.get(font, ctx);
        setTypeface(tf);
        return true;
    }
}

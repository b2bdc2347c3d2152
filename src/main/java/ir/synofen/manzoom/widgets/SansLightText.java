/*
 * Text view using the sans_light.ttf typeface from FontCache, applied only when it is constructed
 * with XML attributes. The plain context constructor skips that step and shows the default font.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.synofen.manzoom.utils.FontCache;

public class SansLightText extends TextView{

    public SansLightText(Context context) {
        super(context);
    }

    public SansLightText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public SansLightText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }


    /**
     * Sets the cached light typeface on this view, and the return value is always true.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans_light.ttf";
        Typeface tf = FontCache.get(font, ctx);
        setTypeface(tf);
        return true;
    }
}

/*
 * Text view that applies the sans_bold.ttf typeface through FontCache when it is built with
 * attributes. Views created from a context alone keep the platform font unless setCustomFont is
 * called later.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.synofen.manzoom.utils.FontCache;

public class SansBoldText extends TextView{

    public SansBoldText(Context context) {
        super(context);
    }

    public SansBoldText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public SansBoldText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }


    /**
     * The bold look comes from the font file itself, not from a style flag, and the result is
     * always true.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans_bold.ttf";
        Typeface tf = FontCache.get(font, ctx);
        setTypeface(tf);
        return true;
    }
}

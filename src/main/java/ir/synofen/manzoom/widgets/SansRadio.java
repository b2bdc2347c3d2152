/*
 * AppCompat radio button that sets the sans.ttf typeface from FontCache when inflated with
 * attributes. Created from a context only, it keeps the default font until setCustomFont runs.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import ir.synofen.manzoom.utils.FontCache;

public class SansRadio extends AppCompatRadioButton {
    public SansRadio(Context context) {
        super(context);
    }

    public SansRadio(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public SansRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }


    /**
     * Always returns true, whatever FontCache supplies for sans.ttf.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans.ttf";
        Typeface tf = FontCache.get(font, ctx);
        setTypeface(tf);
        return true;
    }
}

package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.synofen.manzoom.utils.FontCache;

/**
 * This code is to set the font for our application
 * in this class we specify {@link Typeface}  for our font
 * we also change it's style{@link Typeface#BOLD} to bold
 * */
public class BoldSansText extends TextView{

    /**
     * Created from code, this view keeps the default typeface until setCustomFont is called.
     */
    public BoldSansText(Context context) {
        super(context);
    }

    public BoldSansText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public BoldSansText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }


    /**
     * Always returns true.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans.ttf";
        Typeface tf = FontCache.get(font, ctx);
        // Asking for BOLD on the regular sans.ttf face makes Android draw a synthetic bold.
        setTypeface(tf, Typeface.BOLD);
        return true;
    }
}

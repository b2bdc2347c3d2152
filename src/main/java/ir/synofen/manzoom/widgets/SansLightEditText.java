/*
 * Editable text field that loads sans_light.ttf from FontCache in its attribute constructors. The
 * context-only constructor leaves the default typeface, so code that creates it directly must call
 * setCustomFont.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import ir.synofen.manzoom.utils.FontCache;

public class SansLightEditText extends EditText {

    public SansLightEditText(Context context) {
        super(context);
    }

    public SansLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context);
    }

    public SansLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Replaces the field's typeface with the cached light font and always returns true.
     */
    public boolean setCustomFont(Context ctx) {
        final String font = "sans_light.ttf";
        Typeface tf = FontCache.get(font, ctx);
        setTypeface(tf);
        return true;
    }
}

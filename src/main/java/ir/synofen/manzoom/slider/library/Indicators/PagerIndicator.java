/*
 * Draws slide dots as plain Views in a centred LinearLayout. setPosition rebuilds the children
 * only when the count changes, and a count of 0 removes them all. It then gives every dot a new
 * oval drawable: opaque white for the selected dot, white with alpha 0x66 (about 40%) for the
 * rest.
 */
package ir.synofen.manzoom.slider.library.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per slide, with the current slide's dot lit. Its SliderLayout keeps it up
 * to date.
 */
public class PagerIndicator extends LinearLayout {

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPosition(int count, int selected) {
        if (getChildCount() != count) {
            removeAllViews();
            // Six dp in pixels, with half of that as margin on each side: at density 2 a dot is 12
            // px with 6 px either side.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                LayoutParams lp = new LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                addView(new View(getContext()), lp);
            }
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x66FFFFFF);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}

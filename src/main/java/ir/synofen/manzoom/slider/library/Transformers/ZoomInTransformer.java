/*
 * Scales each page about its centre by one minus its distance from the current position, so
 * offsets 0.5 and -0.5 both give 0.5. Alpha is 0 outside -1..1 and otherwise 2 minus the scale.
 */
package ir.synofen.manzoom.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Scales pages around their centre according to their distance from the current position
 * and hides pages outside the {@code -1f..1f} range.
 */
public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float scale =position < 0? position + 1f : Math.abs(1f - position);
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1));
    }

}

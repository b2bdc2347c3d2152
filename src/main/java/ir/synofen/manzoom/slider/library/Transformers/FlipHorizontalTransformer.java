/*
 * Turns each page about its centre on the Y axis by 180 degrees per page of offset, so 0.6 gives
 * 108 degrees. Past plus or minus 90 degrees alpha drops to 0, hiding the page's back face.
 */
package ir.synofen.manzoom.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Rotates the view on the Y axis by {@code 180 degrees} per page of offset,
 * hiding it once it has turned past {@code 90 degrees}.
 */

public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = 180f * position;
        ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0 : 1);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setRotationY(view, rotation);
    }


}

/*
 * Sets page alpha from the page's offset. Inside -1..1 alpha is one minus the distance from the
 * centre, so -0.25 gives 0.75 and 0.4 gives 0.6; pages farther out are held at 0.6.
 */
package ir.synofen.manzoom.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Fades pages in and out by their distance from the centre position.
 * Pages outside the {@code -1f..1f} range get an alpha of {@code 0.6f}.
 */
public class FadeTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1 || position > 1) {
            ViewHelper.setAlpha(view, 0.6f);
        } else if (position <= 0 || position <= 1) {
            ViewHelper.setAlpha(view, position <= 0 ? position + 1 : 1 - position);
        } else if (position == 0) {
            ViewHelper.setAlpha(view, 1);
        }
    }

}

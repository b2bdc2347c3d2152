/*
 * Leaves pages at negative offsets in place and shifts the others left by width times offset, so
 * 0.5 on a 400px page gives -200.
 */
package ir.synofen.manzoom.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
    }

}

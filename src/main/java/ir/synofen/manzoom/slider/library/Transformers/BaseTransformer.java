/*
 * Declares onTransform for subclasses to move a page by its scroll position.
 */
package ir.synofen.manzoom.slider.library.Transformers;

import android.view.View;

/**
 * Base of the slider's page transformers: each subclass moves a page by its position.
 */
public abstract class BaseTransformer {

    protected abstract void onTransform(View view, float position);
}

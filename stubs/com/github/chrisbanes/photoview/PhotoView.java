/*
 * Only the two constructors exist; the library's zoom methods are absent.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's view: a plain ImageView (fit-centre, no pinch zoom) that
 * the full-screen photo layout declares and Universal Image Loader fills.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

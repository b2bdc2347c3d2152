/*
 * A Universal Image Loader listener that replaces the shown image with a copy scaled to the view's
 * width; it casts the view to ImageView.
 */
package ir.synofen.manzoom.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Scales each loaded bitmap to the width of its view, keeping its aspect ratio. A view that has
 * no width yet keeps the bitmap as loaded.
 */
public class FitImageLoadingListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View iv, Bitmap bitmap) {
        if (bitmap == null || iv == null)
            return;

        int w = iv.getWidth();
        // Multiplied as long so that large sizes cannot overflow int. An 800×600 bitmap in a 400
        // px view gives 600 × 400 / 800 = 300.
        int h = (int) ((long) bitmap.getHeight() * w / bitmap.getWidth());
        if (w > 0 && h > 0)
            ((ImageView) iv).setImageBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true));
    }
}

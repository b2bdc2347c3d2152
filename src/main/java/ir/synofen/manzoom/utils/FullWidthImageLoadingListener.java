/*
 * Image-loader listener that rescales each loaded bitmap to the full screen width and keeps its
 * aspect ratio. It then places the result in the target view. Start, failure and cancel events are
 * ignored.
 */
package ir.synofen.manzoom.utils;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ir.synofen.manzoom.App;

public class FullWidthImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View iv, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View iv, Bitmap bitmap) {
        if(bitmap == null || iv == null)
            return;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        // Example: a 400x300 bitmap on a 1080 px wide screen gives a ratio of 2.7, so the image is
        // shown at 1080x810.
        float ratio = (float) dm.widthPixels / (float) w;
        w = dm.widthPixels; //we set the width to the screen width and scale h by the same factor

        h = (int) (h * ratio);
        // A bitmap with zero width or height is skipped, because createScaledBitmap rejects sizes
        // that are not positive.
        if(w > 0 && h > 0)
            ((ImageView) iv).setImageBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}

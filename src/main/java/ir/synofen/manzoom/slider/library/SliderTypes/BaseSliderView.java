/*
 * Holds a slide's data, set through chained setters that return this, and gives subclasses two
 * helpers: getContext for building views and bindEventAndShow for wiring a page. A click goes
 * through onViewClick, which a subclass may override, and then on to the OnSliderClickListener
 * with the slide itself.
 */
package ir.synofen.manzoom.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of a SliderLayout: a description and an image URL. Subclasses build the page's view in
 * getView() and hand its clickable root and image to bindEventAndShow.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private Context mContext;
    private String mDescription;
    private String mUrl;
    private ScaleType mScaleType;
    /**
     * Read on each click, so it can be set or changed after the view is bound.
     */
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * A click on v goes to the listener, and Universal Image Loader loads the image into target.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClick(view);
            }
        });
        // Only Fit changes the ImageView; with no scale type set, the target keeps its own.
        if (mScaleType == ScaleType.Fit)
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loading is asynchronous; the image appears when Universal Image Loader delivers it.
        ImageLoader.getInstance().displayImage(mUrl, target);
    }

    /**
     * The same slide can have two views at once (a slider of two pages shows one on each side),
     * so the clicked view is passed on.
     */
    protected void onViewClick(View view) {
        // With no listener set, a click does nothing; the listener receives the slide, not the
        // clicked view.
        if (mOnSliderClickListener != null)
            mOnSliderClickListener.onSliderClick(this);
    }

    public abstract View getView();
}

/*
 * Extends ViewPager to scale pages while they scroll. When ZoomIn is set, each scroll step in
 * onPageScrolled finds the outgoing page at position and the incoming one at position + 1. It
 * reaches each through the object the adapter registered for that position, then matches a child
 * view with the adapter's isViewFromObject. Each page is scaled by the share of it that is
 * visible; Standard leaves the scales untouched.
 */
package ir.synofen.manzoom.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager with a transition effect between pages. The adapter registers each page's object
 * with setObjectForPosition, so that the pager can find the two views on screen while scrolling.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        ZoomIn
    }

    // The scale of a page that has just left the screen.
    private static final float ZOOM_MAX = 0.5f;

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private final HashMap<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        // A later call for the same position replaces its object, and entries are never removed,
        // so a position keeps its last object.
        mObjs.put(position, obj);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mEffect == TransitionEffect.ZoomIn) {
            zoom(findViewFromObject(position), 1 - offset);
            zoom(findViewFromObject(position + 1), offset);
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * Scales the page around its centre by the share of it that is on screen.
     */
    private void zoom(View view, float shown) {
        if (view == null)
            return;
        // Scale runs linearly from ZOOM_MAX at 0 to full size at 1. With offset 0.3 the leaving
        // page gets 0.5 + 0.5 × 0.7 = 0.85 and the arriving page 0.5 + 0.5 × 0.3 = 0.65.
        float scale = ZOOM_MAX + (1 - ZOOM_MAX) * shown;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        // An unregistered position, or a pager with no adapter, yields null, and zoom then skips
        // that page.
        if (o == null || getAdapter() == null)
            return null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, o))
                return child;
        }
        return null;
    }
}

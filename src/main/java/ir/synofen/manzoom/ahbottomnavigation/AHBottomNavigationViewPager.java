/*
 * Keeps all touch input away from the pager itself. Returning false from both hooks means it never
 * takes touches from its pages and never drags on its own, so only setCurrentItem changes the
 * page. Views inside the pages still get their own touches.
 */
package ir.synofen.manzoom.ahbottomnavigation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager under the bottom bar. It can't be swiped: its pages are changed only in code (the
 * tabs, and the pages that have no tab).
 */
public class AHBottomNavigationViewPager extends ViewPager {

    public AHBottomNavigationViewPager(Context context) {
        super(context);
    }

    public AHBottomNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false here leaves touches with the child views, so buttons and lists inside the pages keep
     * working.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}

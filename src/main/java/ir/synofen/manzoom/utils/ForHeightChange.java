/*
 * Callbacks for scroll position changes and for a fragment being selected in a ViewPager.
 */
package ir.synofen.manzoom.utils;

import android.support.v4.view.ViewPager;

public interface ForHeightChange {
    public void onScrollChanged(int l, int t);

    public void onSelectFrag(ViewPager viewPager);
}

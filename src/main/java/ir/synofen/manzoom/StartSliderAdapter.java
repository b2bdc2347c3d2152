/*
 * Supplies the intro pager with its pages: each position becomes a StartSliderFrag built for that
 * index, and while titles is null there are six pages titled "page N".
 */
package ir.synofen.manzoom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class StartSliderAdapter extends FragmentStatePagerAdapter {
    private String[] titles;

    public StartSliderAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        return StartSliderFrag.newInstance(position);
    }

    public int getCount() {
        // The fallback of 6 matches the six cases that StartSliderFrag and the activity's image
        // switch handle.
        return this.titles == null ? 6 : this.titles.length;
    }

    public CharSequence getPageTitle(int position) {
        return this.titles == null ? "page " + position : this.titles[position];
    }
}

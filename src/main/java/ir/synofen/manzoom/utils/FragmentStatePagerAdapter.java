/*
 * Keeps fragments in a list indexed by page position, with null for pages that are not present.
 * instantiateItem and destroyItem only queue an add or remove on one FragmentTransaction, opened
 * on demand, and finishUpdate commits it. setPrimaryItem turns the menu and the visibility hint on
 * for the current fragment and off for the one before.
 */
package ir.synofen.manzoom.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager adapter that, like the support FragmentStatePagerAdapter, adds each page's fragment
 * when it is needed and removes it when it leaves, but adds it under the tag
 * makeFragmentName(pager id, position), so screens can find a page with findFragmentByTag.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment mCurrentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * For example, pager id 5 and position 2 give "android:switcher:5:2"; the tag holds the
     * container's id, so it matches within that pager only.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position that still holds a fragment returns that fragment, so no second copy is
        // added.
        if (mFragments.size() > position && mFragments.get(position) != null)
            return mFragments.get(position);

        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = getItem(position);
        // Pads with nulls so that set(position) works when pages are created out of order, e.g.
        // position 3 first.
        while (mFragments.size() <= position)
            mFragments.add(null);
        // New pages start with their menu and user hint off; only setPrimaryItem turns them on for
        // the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        // No state of the fragment is saved here, so a page that comes back is built fresh by
        // getItem.
        mFragments.set(position, null);
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, so the queued fragments are added before this returns, and
            // allowing state loss avoids an exception after the activity's state is saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}

/*
 * Supplies the writing pager's pages: comments at 0, reviews at 1 and news at 2. A new fragment is
 * created on every getItem call and appended to frags, so frags grows by one on each call,
 * including repeated calls for the same index.
 */
package ir.synofen.manzoom.writing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.synofen.manzoom.news.NewsListFrag;
import ir.synofen.manzoom.review.ReviewListFrag;

import java.util.ArrayList;

public class WritingFragAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> frags = new ArrayList<Fragment>();

    public WritingFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = CommentsListFrag.newInstance();
                break;
            case 1:
                fragment = ReviewListFrag.newInstance();
                break;
            case 2:
                fragment = NewsListFrag.newInstance();
                break;
            // Any other index yields null, which is also appended. With getCount at 3, the pager
            // asks only for 0 to 2.
            default:
                break;
        }
        frags.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

}

/*
 * Backs the home screen pager with a fixed list of page fragments that is built up front, and
 * tracks which one the pager currently shows. The constructor fills the list once and getItem
 * indexes into it. setPrimaryItem records the page being shown so that getCurrentFragment can hand
 * it to callers.
 */
package ir.synofen.manzoom.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import ir.synofen.manzoom.media.MediaFrag;
import ir.synofen.manzoom.movie.MultiPackageFrag;
import ir.synofen.manzoom.movie.PackageListFrag;
import ir.synofen.manzoom.poll.PollFrag;
import ir.synofen.manzoom.search.HomeSearchFrag;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.writing.WritingFrag;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * List order defines the pager positions: 0 is search, 1 media, 2 the movie tabs, 4 HomeFrag,
     * 5 ManzoomFrag, up to 10 for PollFrag. Inserting or reordering shifts every later position.
     */
    private ArrayList<BaseFrag> fragments = new ArrayList<BaseFrag>();
    private BaseFrag currentFragment;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

        fragments.clear();

        fragments.add(new HomeSearchFrag());
        fragments.add(new MediaFrag());
        fragments.add(new HomeMovieFrag());
        fragments.add(new WritingFrag());
        fragments.add(new HomeFrag());
        fragments.add(new ManzoomFrag());
        fragments.add(new MyActionsFrag());
        fragments.add(PackageListFrag.newInstance(""));
        fragments.add(new SettingsFrag());
        fragments.add(MultiPackageFrag.newInstance(""));
        fragments.add(PollFrag.newInstance(null));
    }

    @Override
    public BaseFrag getItem(int position) {
        // Returns the instance built up front. FragmentPagerAdapter asks for it only when no
        // fragment for that position is already attached, and a position of 11 or more throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // This is a reference comparison, so the field is reassigned only when the pager moves to
        // a different page object.
        if (getCurrentFragment() != object) {
            currentFragment = ((BaseFrag) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}

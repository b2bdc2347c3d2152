/*
 * Supplies the four list pages for MyActionsFrag, each a MovieUrlFrag created from a list key, in
 * the index order that the tabs and onClick expect.
 */
package ir.synofen.manzoom.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.synofen.manzoom.movie.MovieUrlFrag;

import java.util.ArrayList;

public class MyActionsFragAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> frags = new ArrayList<Fragment>();

    public MyActionsFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;

        switch (position) {
            case 0: result = MovieUrlFrag.newInstance("evaluated_list"); break;
            case 1: result = MovieUrlFrag.newInstance("commented_list"); break;
            case 2: result = MovieUrlFrag.newInstance("stared_list"); break;
            case 3: result = MovieUrlFrag.newInstance("faved_list"); break;
        }

        // Every call appends, so frags records each fragment created, including a new one when a
        // position is rebuilt; an index outside 0 to 3 appends null.
        frags.add(result);

        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so
        // notifyDataSetChanged rebuilds every page through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 4;
    }
}

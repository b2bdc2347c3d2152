/*
 * Supplies the three list pages of the home movie pager, and each request for a position creates a
 * fresh MovieUrlFrag from a fixed list key.
 */
package ir.synofen.manzoom.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.synofen.manzoom.movie.MovieUrlFrag;

import java.util.ArrayList;

public class HomeMovieFragAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> frags = new ArrayList<>();

    public HomeMovieFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 would return null, and getCount returning 3 keeps requests
        // inside that range.
        Fragment result = null;
        switch (position) {
            case 0:
                result = MovieUrlFrag.newInstance("home_show_list");
                break;

            case 1:
                result = MovieUrlFrag.newInstance("movies_list");
                break;

            case 2:
                result = MovieUrlFrag.newInstance("series_list");
                break;

        }
        // Every created page is appended, including pages the state adapter creates again, so
        // frags can hold more than three entries.
        frags.add(result);
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged destroys all pages and creates
        // them again through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }
}

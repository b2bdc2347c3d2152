/*
 * Checks the works page at home pager position 2, opened from the third bottom-navigation item. It
 * opens on its third inner tab. Each top tab moves the inner pager to its index, gives only itself
 * the highlighted background and makes the matching list fragment visible, showing the first item
 * the server returns for that list. The list and background helpers are reused by the user's-page
 * test.
 */
package ir.synofen.manzoom.home;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.movie.MovieUrlFrag;

import org.json.JSONArray;
import org.junit.Test;

public class HomeMovieFragTest extends JobTest {

    /** The list page of the url in a tab pager inside the home page. */
    static MovieUrlFrag list(HomeActivity home, int homePage, String url) {
        // Looks through the child fragments of the tab fragment at homePage; every child is cast
        // to MovieUrlFrag, so a child of another type throws ClassCastException. A missing url
        // gives null.
        Fragment tabs = ((HomePagerAdapter) HomeFragTest.pages(home).getAdapter()).getItem(homePage);
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (url.equals(((MovieUrlFrag) f).url))
                return (MovieUrlFrag) f;
        return null;
    }

    static int background(View tab) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so it
        // can be compared with R.drawable ids.
        return shadowOf(tab.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsShowHomeShowsMoviesAndSeries() throws Exception {
        HomeActivity home = home(null);
        ((ViewGroup) home.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        settle();
        View works = page(home, 2);
        ViewPager lists = (ViewPager) works.findViewById(R.id.pager);
        // Before any tab is tapped, the page opens on inner tab 2, the series list.
        assertEquals(2, lists.getCurrentItem());
        int[] tabs = {R.id.home_show, R.id.movies, R.id.series};
        String[] urls = {"home_show_list", "movies_list", "series_list"};
        for (int i = 0; i < tabs.length; i++) {
            works.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(i, lists.getCurrentItem());
            for (int t = 0; t < tabs.length; t++)
                assertEquals(t == i ? R.drawable.top_menu_item_h : R.drawable.top_menu_item, background(works.findViewById(tabs[t])));
            MovieUrlFrag list = list(home, 2, urls[i]);
            assertTrue(list.getUserVisibleHint());
            // The expected name comes from the same list URL with a trailing slash, so the first
            // row must match the first item of the server's array.
            assertEquals(new JSONArray(call(urls[i] + "/")).getJSONObject(0).getString("n"), list.moviesAdapter.getItem(0).name);
        }
    }
}

/*
 * Checks the logged-in user's page at home pager position 6, reached from the feed's user button.
 * It opens on inner tab 3, the favourites list, whose first item is checked against the stub data.
 * Each of the four tabs must then move the inner pager to its index, take the highlighted
 * background alone, and make its list fragment visible. It relies on the list and background
 * helpers from HomeMovieFragTest.
 */
package ir.synofen.manzoom.home;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static ir.synofen.manzoom.home.HomeMovieFragTest.background;
import static ir.synofen.manzoom.home.HomeMovieFragTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandlerTest;

import org.junit.Test;

public class MyActionsFragTest extends JobTest {

    @Test
    public void theUsersPageOpensOnFavouritesAndSwitchesItsLists() {
        AuthHandlerTest.logIn(home(null), "demo", "1234");
        // A fresh activity is built after logging in so the feed shows its user button.
        HomeActivity home = home(null);
        page(home, 4).findViewById(R.id.user).performClick();
        settle();
        View mine = page(home, 6);
        ViewPager lists = (ViewPager) mine.findViewById(R.id.pager);
        assertEquals(3, lists.getCurrentItem());
        assertEquals("خانه‌ی پدری", list(home, 6, "faved_list").moviesAdapter.getItem(0).name);
        int[] tabs = {R.id.evaluated, R.id.commented, R.id.stared, R.id.faved};
        String[] urls = {"evaluated_list", "commented_list", "stared_list", "faved_list"};
        for (int i = 0; i < tabs.length; i++) {
            mine.findViewById(tabs[i]).performClick();
            assertEquals(i, lists.getCurrentItem());
            for (int t = 0; t < tabs.length; t++)
                assertEquals(t == i ? R.drawable.top_menu_item_h : R.drawable.top_menu_item, background(mine.findViewById(tabs[t])));
            // list returns null for an unknown url, so a tab wired to the wrong list fails here
            // with a NullPointerException.
            assertTrue(list(home, 6, urls[i]).getUserVisibleHint());
        }
    }
}

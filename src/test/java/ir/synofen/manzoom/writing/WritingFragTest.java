/*
 * Tests the writing tab of HomeActivity: which page its ViewPager shows, which top button is
 * highlighted, and how the home screen's reviews header steers it. WritingFrag.position is static
 * and outlives an activity, so each test sets it to 2 before building one. The clicks show that
 * page 0 is comments, page 1 is reviews and page 2 is news.
 */
package ir.synofen.manzoom.writing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WritingFragTest extends JobTest {

    /**
     * Clicks the bottom navigation's child at the given index and settles; the tests use index 3
     * for the writing tab and index 4 for the tab holding the reviews header.
     */
    static void tab(HomeActivity home, int index) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getChildAt(index).performClick();
        settle();
    }

    static WritingFrag writing(HomeActivity home) {
        // Searches the fragments held by the activity's support manager, and if no WritingFrag is
        // attached the test fails with an AssertionError.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WritingFrag)
                return (WritingFrag) f;
        throw new AssertionError();
    }

    static int background(View view) {
        // Gives the resource id the background drawable was created from, so a highlighted button
        // compares equal to R.drawable.top_menu_item_h.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theWritingTabOpensOnTheNewsAndItsTabsSwitchPages() {
        WritingFrag.position = 2; // as at the app's start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        tab(home, 3);
        WritingFrag writing = writing(home);
        ViewPager pager = (ViewPager) writing.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.top_menu_item_h, background(writing.findViewById(R.id.news)));
        writing.findViewById(R.id.comments).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.top_menu_item_h, background(writing.findViewById(R.id.comments)));
        writing.findViewById(R.id.review).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theHomeReviewsHeaderOpensTheReviewsOnceAndTheUsersTabThenStays() {
        WritingFrag.position = 2; // as at the app's start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        tab(home, 3);
        tab(home, 4);
        // From tab 4, the reviews header click lands on the writing tab's reviews page, index 1.
        home.findViewById(R.id.home_reviews).findViewById(R.id.header).performClick();
        settle();
        ViewPager pager = (ViewPager) writing(home).findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        writing(home).findViewById(R.id.news).performClick();
        settle();
        // After news is chosen, leaving the tab and coming back shows news (page 2) rather than
        // reviews, so the header's choice applied only once.
        tab(home, 4);
        tab(home, 3);
        assertEquals(2, pager.getCurrentItem());
    }
}

/*
 * Tests MultiPackageFrag, opened from a "MultiPackage:1" link inside home. It checks the tab strip
 * built from the server's packages, that the tab highlight follows the pager, that a tab's page
 * lists its items, and that the tabs are rebuilt after the activity is recreated.
 */
package ir.synofen.manzoom.movie;

import static ir.synofen.manzoom.movie.MovieUrlFragTest.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.LinkableModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MultiPackageFragTest extends JobTest {

    /**
     * The resource id the background drawable was created from; it tells the highlighted tab
     * drawable from the plain one.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void multiPackageLinkShowsTabsAndTheirLists() {
        HomeActivity home = home();
        LinkableModel.startIndent(home, "MultiPackage:1");
        settle();
        // A null url matches any MultiPackageFrag and avoids the cast to MovieUrlFrag.
        MultiPackageFrag multi = MovieUrlFragTest.page(home.getSupportFragmentManager(), MultiPackageFrag.class, null);
        ViewGroup tabs = (ViewGroup) multi.rootView.findViewById(R.id.top_menu);
        ViewPager pager = (ViewPager) multi.rootView.findViewById(R.id.pager);
        // the server's order reversed; the pager opens on the last tab, the server's first
        assertEquals(3, tabs.getChildCount());
        assertEquals("چهره‌های محبوب", ((TextView) tabs.getChildAt(0)).getText().toString());
        // Index 2, the last tab, holds both the pager position and the highlighted background.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.top_menu_item_h, background(tabs.getChildAt(2)));

        // Clicking tab 0 moves the pager to 0 and moves the highlight from tab 2 to tab 0.
        tabs.getChildAt(0).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.top_menu_item_h, background(tabs.getChildAt(0)));
        assertEquals(R.drawable.top_menu_item, background(tabs.getChildAt(2)));
        // instantiateItem returns the fragment at position 0; that first tab's list holds five
        // persons.
        PackageListFrag persons = (PackageListFrag) multi.fragAdapter.instantiateItem(pager, 0);
        assertEquals(5, persons.moviesAdapter.getCount());
    }

    @Test
    public void aMultiPackagePageShowsItsTabsAgainAfterRotation() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        LinkableModel.startIndent(controller.get(), "MultiPackage:1");
        settle();
        // recreate builds a new activity, so the fragment is looked up again through
        // controller.get().
        controller.recreate();
        settle();
        MultiPackageFrag multi = MovieUrlFragTest.page(controller.get().getSupportFragmentManager(), MultiPackageFrag.class, null);
        assertEquals(3, ((ViewGroup) multi.rootView.findViewById(R.id.top_menu)).getChildCount());
    }
}

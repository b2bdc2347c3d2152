package ir.synofen.manzoom.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.writing.WritingFrag;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsListFragTest extends JobTest {

    /** Opens the home screen's writing tab and returns the page of the given list class. */
    public static View writingPage(HomeActivity home, Class<?> type) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getChildAt(3).performClick();
        settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WritingFrag)
                for (Fragment page : f.getChildFragmentManager().getFragments())
                    if (type.isInstance(page))
                        return page.getView();
        throw new AssertionError(type.getName());
    }

    /** Scrolls the list to its end, as the user does, and lets the next page arrive. */
    public static void toEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 2);
        settle();
    }

    public static String name(ListView list, int row) {
        list.setSelection(row);
        settle();
        return ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().trim();
    }

    @Test
    public void explore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ListView list = (ListView) writingPage(home, NewsListFrag.class).findViewById(R.id.movie_list);
        System.out.println("COUNT " + list.getAdapter().getCount() + " h " + list.getHeight() + " w " + list.getWidth() + " ch " + list.getChildCount() + " first " + list.getFirstVisiblePosition() + " last " + list.getLastVisiblePosition() + " shown " + list.isShown());
        toEnd(list);
        System.out.println("COUNT1 " + list.getAdapter().getCount() + " ch " + list.getChildCount() + " first " + list.getFirstVisiblePosition() + " last " + list.getLastVisiblePosition() + " child0h " + list.getChildAt(0).getHeight());
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + ShadowToast.getTextOfLatestToast());
        toEnd(list);
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + ShadowToast.getTextOfLatestToast());
        toEnd(list);
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + ShadowToast.getTextOfLatestToast());
    }
}

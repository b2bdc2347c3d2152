package ir.synofen.manzoom.writing;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.news.NewsListFrag;
import ir.synofen.manzoom.review.ReviewListFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WritingFragTest extends JobTest {

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView n = (TextView) r.findViewById(R.id.name);
            b.append(n == null ? "-" : n.getText()).append(" | ");
        }
        return b.toString();
    }

    @Test
    public void explore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        AHBottomNavigation bar = (AHBottomNavigation) home.findViewById(R.id.bottom_navigation);
        bar.getChildAt(3).performClick();
        settle();
        WritingFrag w = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WritingFrag) w = (WritingFrag) f;
        ViewPager pager = (ViewPager) w.rootView.findViewById(R.id.pager);
        System.out.println("CUR " + pager.getCurrentItem());
        for (Fragment f : w.getChildFragmentManager().getFragments()) {
            View v = f.getView();
            ListView l = (ListView) v.findViewById(R.id.movie_list);
            System.out.println(f.getClass().getSimpleName() + " count " + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()) + " children " + l.getChildCount() + " " + rows(l));
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}

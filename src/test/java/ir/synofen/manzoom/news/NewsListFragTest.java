/*
 * Robolectric tests for the news page inside the home screen's writing tab, and for
 * NewsListAdapter. Static helpers open the writing tab and find a page fragment by class, scroll a
 * ListView to its end so the next page loads, and scroll a row into view. Other helpers tap a row
 * and read the started intent, or fire the SwipeRefreshLayout listener directly; other test
 * classes reuse them. The main test walks through the first page, paging, the end-of-list toast, a
 * refresh and row taps. The second test checks that a reused row drops a picture left from its
 * previous item.
 */
package ir.synofen.manzoom.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.writing.WritingFrag;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsListFragTest extends JobTest {

    /** Opens the home screen's writing tab and returns its page of the given class. */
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

    /** Scrolls the list down to its end, as the user does, and lets the next page arrive. */
    public static void toEnd(ListView list) {
        // Selecting count minus 2 brings the last row before the footer into view, and scrolling
        // one more list height then reaches the end. For example, with five entries, position 3 is
        // selected.
        list.setSelection(list.getAdapter().getCount() - 2);
        settle();
        list.scrollListBy(list.getHeight());
        settle();
    }

    /** The row at the position, scrolled into view. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        settle();
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible position. For example, position 5 with first visible position 3 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString().trim();
    }

    /** Taps the row and lets its fade end; returns the screen it started. */
    public static Intent tap(HomeActivity home, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Pulls the list down as far as the refresh starts. */
    public static void pull(View page) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.movieRefreshLayout);
        // SwipeRefreshLayout has no public getter for its OnRefreshListener, so the private
        // mListener field is read by reflection and its onRefresh is called in place of a pull
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
        // Once the work has settled, the page must have switched the refreshing flag off, so a
        // refresh that never finishes fails here.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void theNewsTabShowsTheFeaturedItemAndPagesToTheEnd() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        View page = writingPage(home, NewsListFrag.class);
        ListView list = (ListView) page.findViewById(R.id.movie_list);
        // featured, three rows and the list's footer
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("اکران دوباره‌ی آخرین سنگر", name(list, 0));
        assertEquals("نسخه‌ی ترمیم‌شده‌ی آخرین سنگر در سینماهای کشور دوباره اکران می‌شود.",
                ((TextView) row(list, 0).findViewById(R.id.desc)).getText().toString());
        assertEquals("بازگشت امید فرهمند به تلویزیون", name(list, 1));

        toEnd(list);
        // The second page adds two items, taking the count, footer included, from 5 to 7, and
        // position 5 now holds one of the new rows.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("آغاز فیلم‌برداری سریال کاروان", name(list, 5));
        toEnd(list);
        // A second scroll to the end finds no more items, so the list stays at its size and a
        // toast is shown.
        assertEquals("مورد دیگری وجود ندارد.", ShadowToast.getTextOfLatestToast());
        // nothing newer: the refresh adds nothing
        pull(page);
        assertEquals(7, list.getAdapter().getCount());

        // Row 4 is expected to open news dbId 2, and row 0, the featured item, dbId 6. tap runs
        // the looper 400 ms so the row's fade ends before the start is read.
        Intent detail = tap(home, row(list, 4));
        assertEquals(NewsDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((News) detail.getSerializableExtra("news")).dbId);
        detail = tap(home, row(list, 0));
        assertEquals(6, ((News) detail.getSerializableExtra("news")).dbId);
    }

    @Test
    public void aRowRecycledForANewsItemWithoutAPictureDropsTheOldPicture() {
        // A plain Activity gives the adapter a context without the home screen. Of the two items,
        // one has an image URL on the stub server and the other an empty one.
        Activity act = Robolectric.setupActivity(Activity.class);
        ArrayList<News> news = new ArrayList<>();
        news.add(new News("اکران دوباره‌ی آخرین سنگر", StubServer.start().replace("android/", "img/n6.png"), 6, "", ""));
        news.add(new News("خبر بی‌عکس", "", 7, "", ""));
        recycledRowDropsThePicture(new NewsListAdapter(act, R.layout.news_list_item, news, null, null));
    }

    /** Binds row 0, gives it a picture as the loader does, rebinds it to row 1 and sees it cleared. */
    public static void recycledRowDropsThePicture(ArrayAdapter<?> adapter) {
        ListView parent = new ListView(adapter.getContext());
        // Passing null as convertView makes the adapter create row 0 from scratch.
        View row = adapter.getView(0, null, parent);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // The drawable is set straight on the ImageView, so rebinding to an item with an empty
        // picture URL is what must remove it.
        image.setImageDrawable(new ColorDrawable(0xFF336699));
        // assertSame proves the adapter reused the given row instead of creating a new one, so the
        // null check applies to the same ImageView.
        assertSame(row, adapter.getView(1, row, parent));
        assertNull(image.getDrawable());
    }
}

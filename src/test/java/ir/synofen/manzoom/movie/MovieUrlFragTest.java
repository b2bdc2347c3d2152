/*
 * Tests MovieUrlFrag lists. The movies list loads further pages as it is scrolled to its end and
 * stops with a toast when none remain, and a tapped row opens MovieDetail. On the favourites list,
 * pull-to-refresh puts new items first, and a failed refresh keeps the list. The static helpers
 * home, page, pull and scrollToEnd are reused by the other tests in this package.
 */
package ir.synofen.manzoom.movie;

import static ir.synofen.manzoom.movie_detail.MovieDetailTest.open;
import static ir.synofen.manzoom.auth.AuthHandlerTest.logIn;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.movie_detail.MovieDetail;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MovieUrlFragTest extends JobTest {

    public static HomeActivity home() {
        // Settles after setup so the launch's requests are answered before the caller looks at the
        // screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** The page of the type, searched through the pages of the pages. */
    public static <T extends Fragment> T page(FragmentManager fm, Class<T> type, String url) {
        // Depth-first: each fragment is checked and then, if added, its child fragments, so nested
        // pages are found. A null url matches any instance. A non-null url casts to MovieUrlFrag,
        // so type must then be MovieUrlFrag or a subclass, or a ClassCastException follows.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && (url == null || url.equals(((MovieUrlFrag) f).url)))
                return type.cast(f);
            T inner = f.isAdded() ? page(f.getChildFragmentManager(), type, url) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    static void pull(MovieUrlFrag frag) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // the callback a pull gesture fires. It depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(frag.rootView.findViewById(R.id.movieRefreshLayout))).onRefresh();
        settle();
    }

    static void scrollToEnd(MovieUrlFrag frag) {
        // Selecting the last index brings the list to its end. The 100 ms idle runs delayed work
        // before settling so any page request is answered.
        frag.objList.setSelection(frag.moviesAdapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    @Test
    public void moviesPageLoadsMorePagesToTheEndAndOpensARow() {
        HomeActivity home = home();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        settle();
        home.findViewById(R.id.movies).performClick();
        settle();
        // "movies_list" picks this list among the MovieUrlFrag pages.
        MovieUrlFrag movies = page(home.getSupportFragmentManager(), MovieUrlFrag.class, "movies_list");
        // three per page, newest first: 4 3 2, then 1 at the end, then nothing more
        scrollToEnd(movies);
        assertEquals(4, movies.moviesAdapter.getCount());
        // The reset makes the latest toast come from the second scroll alone.
        ShadowToast.reset();
        scrollToEnd(movies);
        assertEquals(4, movies.moviesAdapter.getCount());
        assertEquals("مورد دیگری وجود ندارد.", ShadowToast.getTextOfLatestToast());
        assertEquals("سایه‌های شهر", movies.moviesAdapter.getItem(3).name);

        // Back to the top so child 0 is the newest row, dbId 4. The 300 ms idle lets the delayed
        // click handler start the activity.
        movies.objList.setSelection(0);
        settle();
        movies.objList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, ((BaseMovie) intent.getSerializableExtra("movie")).dbId);
    }

    @Test
    public void pullToRefreshPutsNewItemsFirst() throws Exception {
        HomeActivity home = home();
        logIn(home, "demo", "1234");
        home.findViewById(R.id.user).performClick();
        settle();
        MovieUrlFrag faved = page(home.getSupportFragmentManager(), MovieUrlFrag.class, "faved_list");
        // Right after logging in, demo has one favourite.
        assertEquals(1, faved.moviesAdapter.getCount());

        // Movie 1 is added to the favourites from its own screen. The refresh then shows two
        // items, with the new one as the first child.
        MovieDetail movie = open(1);
        movie.getSupportActionBar().getCustomView().findViewById(R.id.add_fav).performClick();
        settle();
        pull(faved);
        assertEquals(2, faved.moviesAdapter.getCount());
        assertEquals("سایه‌های شهر", text(faved.objList.getChildAt(0), R.id.name).trim());
        // The refresh indicator must be turned off once the answer arrives.
        assertFalse(((SwipeRefreshLayout) faved.rootView.findViewById(R.id.movieRefreshLayout)).isRefreshing());

        // With the network gone, the refresh shows the connection-error toast and leaves both
        // items in place.
        network(null);
        pull(faved);
        assertEquals("خطا در اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
        assertEquals(2, faved.moviesAdapter.getCount());
    }
}

/*
 * Tests PackageListFrag and MovieListAdapter. A package header on home opens a list page, and the
 * same page can show a persons package in place of movies, where a row opens PersonDetail. It also
 * checks that home still shows the saved packages when started offline, that recycled movie rows
 * show their own rates, and that the list returns after the activity is recreated.
 */
package ir.synofen.manzoom.movie;

import static ir.synofen.manzoom.movie.MovieUrlFragTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.person.PersonDetail;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PackageListFragTest extends JobTest {

    /**
     * Clicks, then idles 300 ms so delayed click handling runs, then settles.
     */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    @Test
    public void packageHeaderOpensItsMoviesOrPersons() {
        HomeActivity home = home();
        // The first package's header opens a page with three movies.
        tap(home.findViewById(R.id.package_list1).findViewById(R.id.header));
        PackageListFrag pack = MovieUrlFragTest.page(home.getSupportFragmentManager(), PackageListFrag.class, null);
        assertEquals(3, pack.moviesAdapter.getCount());
        assertEquals("سایه‌های شهر", pack.moviesAdapter.getItem(0).name);

        // the same page then shows the persons package in place of the movies
        tap(home.findViewById(R.id.package_list3).findViewById(R.id.header));
        // pack is the same instance found earlier; it now holds the five persons.
        assertEquals(5, pack.moviesAdapter.getCount());
        // Child 1 is the person with dbId 2.
        tap(pack.objList.getChildAt(1));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((Person) intent.getSerializableExtra("person")).dbId);
    }

    /**
     * The item count of the RecyclerView inside one package block of home.
     */
    static int shown(HomeActivity home, int block) {
        return ((RecyclerView) home.findViewById(block).findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    @Test
    public void anOfflineStartShowsTheSavedPackagesWithTheirItems() {
        // The online count is read before the network is dropped. The offline launch must then
        // show the same three items from what was saved.
        int online = shown(home(), R.id.package_list1);
        network(null);
        HomeActivity offline = home();
        assertEquals(3, online);
        assertEquals(online, shown(offline, R.id.package_list1));
        // The second block is shown offline as well.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.package_list2).getVisibility());
    }

    @Test
    public void movieRowsShowTheirOwnRatesWhenRecycled() {
        // A bare Activity is enough to host the adapter. The image address points to the server's
        // "img/m1.png".
        Activity act = Robolectric.setupActivity(Activity.class);
        String image = StubServer.start().replace("android/", "img/m1.png");
        ArrayList<BasePicModel> movies = new ArrayList<>();
        // Only the second movie has the rate "8.1" and a colour. Row 0 is built first, and its
        // view is then recycled for row 1, which must switch all three rate views back to VISIBLE.
        movies.add(new BaseMovie("کاروان", image, 6, "", "", "0", false, "", "", "", 0, 0, "tt6"));
        movies.add(new BaseMovie("آخرین سنگر", image, 4, "", "8.1", "210", false, "9", "", "#00b37b", 0, 0, "tt4"));
        MovieListAdapter adapter = new MovieListAdapter(act, R.layout.movie_list_item, movies, null, 4, "");
        ListView parent = new ListView(act);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.rate).getVisibility());
        // The adapter reuses convertView rather than inflating a new row.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate).getVisibility());
        assertEquals("8.1", ((TextView) row.findViewById(R.id.rate)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate_h).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate_d).getVisibility());
        // a row in another colour leaves this row's colour as it is
        movies.add(new BaseMovie("خنده‌های تابستان", image, 3, "", "5.9", "40", false, "0", "", "#f39c12", 0, 0, "tt3"));
        // A fresh row (convertView null) for the third movie. The recycled row keeps "#00b37b",
        // with full alpha 0xFF00B37B, so each row has its own background.
        adapter.getView(2, null, parent);
        assertEquals(0xFF00B37B, ((GradientDrawable) row.findViewById(R.id.rate).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aPackagePageShowsItsListAgainAfterRotation() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        tap(controller.get().findViewById(R.id.package_list1).findViewById(R.id.header));
        // The page is opened before recreate and looked up again in the new activity.
        controller.recreate();
        settle();
        PackageListFrag pack = MovieUrlFragTest.page(controller.get().getSupportFragmentManager(), PackageListFrag.class, null);
        assertEquals(3, pack.moviesAdapter.getCount());
    }
}

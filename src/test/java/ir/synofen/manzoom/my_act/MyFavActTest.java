/*
 * Robolectric tests for MyFavAct and its subclass MyRatesAct. The list is empty until the user
 * logs in through AuthHandlerTest.logIn on an earlier activity, so only an activity built after
 * that shows the user's rows. The rows must survive recreate, a row must open MovieDetail with the
 * movie's dbId, and the back button must finish the screen.
 */
package ir.synofen.manzoom.my_act;

import static ir.synofen.manzoom.auth.AuthHandlerTest.logIn;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.movie_detail.MovieDetail;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyFavActTest extends JobTest {

    /**
     * Reads the count from the list's adapter and treats a list with no adapter yet as zero rows,
     * so the logged-out screen can be checked without a null adapter.
     */
    static int rows(MyFavAct act) {
        ListView list = (ListView) act.findViewById(R.id.movie_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void favouritesListOpensTheMovieAndSurvivesRotation() {
        MyFavAct first = Robolectric.buildActivity(MyFavAct.class).setup().get();
        settle();
        assertEquals(0, rows(first));
        logIn(first, "demo", "1234");

        // A controller is kept instead of the activity alone, so the same screen can be recreated
        // below and its rows counted again.
        ActivityController<MyFavAct> controller = Robolectric.buildActivity(MyFavAct.class).setup();
        settle();
        assertEquals(1, rows(controller.get()));
        controller.recreate();
        settle();
        MyFavAct act = controller.get();
        assertEquals("نشان کرده ام", text(act.getSupportActionBar().getCustomView(), R.id.action_bar_title));
        assertEquals(1, rows(act));

        ListView list = (ListView) act.findViewById(R.id.movie_list);
        list.getChildAt(0).performClick();
        // The started intent is read only after the main looper runs 300 ms forward, because the
        // row's click does not start MovieDetail at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(MovieDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, ((BaseMovie) intent.getSerializableExtra("movie")).dbId);

        act.getSupportActionBar().getCustomView().findViewById(R.id.get_back).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void ownListsShowWhatTheUserDid() {
        MyFavAct first = Robolectric.buildActivity(MyFavAct.class).setup().get();
        logIn(first, "admin", "admin1");
        // MyRatesAct is assigned to a MyFavAct variable, so it reuses the same list and the same
        // rows helper. The admin account is expected to have two rated rows.
        MyFavAct act = Robolectric.buildActivity(MyRatesAct.class).setup().get();
        settle();
        assertEquals("امتیاز داده ام", text(act.getSupportActionBar().getCustomView(), R.id.action_bar_title));
        assertEquals(2, rows(act));
    }
}

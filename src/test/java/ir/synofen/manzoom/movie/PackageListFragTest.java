package ir.synofen.manzoom.movie;

import static ir.synofen.manzoom.movie.MovieUrlFragTest.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.person.PersonDetail;

import java.time.Duration;

import org.junit.Test;

public class PackageListFragTest extends JobTest {

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    @Test
    public void packageHeaderOpensItsMoviesOrPersons() {
        HomeActivity home = home();
        tap(home.findViewById(R.id.package_list1).findViewById(R.id.header));
        PackageListFrag pack = MovieUrlFragTest.page(home.getSupportFragmentManager(), PackageListFrag.class, null);
        assertEquals(3, pack.moviesAdapter.getCount());
        assertEquals("سایه‌های شهر", pack.moviesAdapter.getItem(0).name);

        // the same page then shows the persons package in place of the movies
        tap(home.findViewById(R.id.package_list3).findViewById(R.id.header));
        assertEquals(5, pack.moviesAdapter.getCount());
        tap(pack.objList.getChildAt(1));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((Person) intent.getSerializableExtra("person")).dbId);
    }
}

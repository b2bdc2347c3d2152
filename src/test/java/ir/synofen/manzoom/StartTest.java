package ir.synofen.manzoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.synofen.manzoom.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends JobTest {

    @Test
    public void firstLaunchShowsTheIntroThenHome() throws Exception {
        ActivityController<StartSliderActivity> start = Robolectric.buildActivity(StartSliderActivity.class).setup();
        settle();
        start.get().findViewById(R.id.button_get_started).performClick();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        settle();
        assertNotNull(home.get());
        assertEquals(1, log("tracking").length());
    }
}

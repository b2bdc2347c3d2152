/*
 * Robolectric test that taps the first child of the third page's main layout in movie 1's detail
 * screen and checks that this starts ShowtimesAct. It then builds that activity from the same
 * intent and checks its title and its rows of cinemas and times. The movie screen comes from
 * MovieDetailTest.open, and text reads a TextView found under a given view.
 */
package ir.synofen.manzoom.movie_detail;

import static ir.synofen.manzoom.movie_detail.MovieDetailTest.open;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowtimesActTest extends JobTest {

    @Test
    public void showtimesImageOpensTheScheduleByDay() {
        MovieDetail movie = open(1);
        ViewGroup brief = (ViewGroup) movie.fragAdapter.getItem(2).rootView.findViewById(R.id.main_lay);
        brief.getChildAt(0).performClick();
        Intent intent = shadowOf(movie).getNextStartedActivity();
        assertEquals(ShowtimesAct.class.getName(), intent.getComponent().getClassName());

        ShowtimesAct act = Robolectric.buildActivity(ShowtimesAct.class, intent).setup().get();
        settle();
        assertEquals("برنامه زمانی اکران فیلم سایه‌های شهر", text(act.getWindow().getDecorView(), R.id.title));
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.main_lay);
        // today with two cinemas, tomorrow with one
        assertEquals(5, rows.getChildCount());
        // Row 3 is only checked for some non-blank title, so its exact wording does not tie the
        // test to one label.
        assertTrue(text(rows.getChildAt(3), R.id.title_text).trim().length() > 0);
        assertEquals("پردیس کوروش", text(rows.getChildAt(2), R.id.title_text));
        // Row 1 holds its showtimes as separate child views inside body_text: three are expected,
        // and the first is written in Persian digits.
        ViewGroup times = (ViewGroup) rows.getChildAt(1).findViewById(R.id.body_text);
        assertEquals(3, times.getChildCount());
        assertEquals("۱۴:۰۰", ((android.widget.TextView) times.getChildAt(0)).getText().toString());
    }
}

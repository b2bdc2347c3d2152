/*
 * Drives the artist screens end to end under Robolectric: the letter grid in PersonListAct, the
 * artist grid for one letter in PersonAlphaListAct, and the intent that opens PersonDetail. Every
 * step that starts another screen goes through tap. tap clicks a grid cell, advances the main
 * looper past the press delay and takes the started intent, which the test then feeds to the next
 * activity it builds by hand. The tests call settle() after a screen starts or reloads and before
 * checking what it shows. One test points the server property at a failing address and then starts
 * StubServer.
 */
package ir.synofen.manzoom.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.models.Person;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PersonListActTest extends JobTest {

    /** Taps a grid cell and lets its press animation end. */
    static Intent tap(android.app.Activity act, GridView grid, int i) {
        grid.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // getNextStartedActivity hands back the oldest started intent not yet read, so each tap is
        // expected to start exactly one screen.
        return shadowOf(act).getNextStartedActivity();
    }

    static String title(android.support.v7.app.AppCompatActivity act) {
        // The title sits in a custom action-bar view rather than the standard title, so it is read
        // by its view id from getCustomView().
        return ((TextView) act.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void lettersLeadToTheirArtistsAndOnToTheArtistPage() {
        PersonListAct list = Robolectric.setupActivity(PersonListAct.class);
        settle();
        GridView letters = (GridView) list.findViewById(R.id.gridView);
        assertEquals(4, letters.getAdapter().getCount());
        assertEquals("الف", ((TextView) letters.getChildAt(0)).getText().toString());

        Intent next = tap(list, letters, 0);
        // The alpha list is built from the intent the tap produced, so the letter chosen on the
        // first screen reaches it only through that intent.
        PersonAlphaListAct alpha = Robolectric.buildActivity(PersonAlphaListAct.class, next).setup().get();
        settle();
        // The title joins the section title of the first screen with the tapped letter; the
        // rotation test checks the same pair.
        assertEquals("هنرمندان - الف", title(alpha));
        GridView persons = (GridView) alpha.findViewById(R.id.gridView);
        assertEquals(2, persons.getAdapter().getCount());
        assertEquals("آزاده نیک‌پور", ((TextView) persons.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Index 1 is tapped, and the detail carries the artist with dbId 1 and code nm0000201,
        // which ties a grid position to one record.
        Intent detail = tap(alpha, persons, 1);
        assertEquals(PersonDetail.class.getName(), detail.getComponent().getClassName());
        Person person = (Person) detail.getSerializableExtra("person");
        assertEquals(1, person.dbId);
        assertEquals("nm0000201", person.code);
    }

    @Test
    public void aFailedListShowsTheRetryBoxAndTheRetryLoadsIt() {
        // With the server property at this address the first load fails, which produces the
        // connection toast and the visible message box checked next.
        System.setProperty("manzoom.server", "http://localhost:1/android/");
        PersonListAct list = Robolectric.setupActivity(PersonListAct.class);
        settle();
        assertEquals("از اتصال اینترنت خود اطمینان یابید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.messageBox).getVisibility());

        // The stub is started before the retry button is pressed, so the second request finds a
        // server, and once it settles the wait view is gone and four letters are shown.
        StubServer.start();
        list.findViewById(R.id.restart).performClick();
        settle();
        assertEquals(View.GONE, list.findViewById(R.id.wait).getVisibility());
        assertEquals(4, ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void bothListsKeepTheirBarAndGridAfterRotation() {
        ActivityController<PersonListAct> list = Robolectric.buildActivity(PersonListAct.class).setup();
        settle();
        // recreate destroys and rebuilds the activity as a rotation would; the checks after it
        // prove the rebuilt list keeps its bar title and four letters.
        list.recreate();
        settle();
        assertEquals("هنرمندان", title(list.get()));
        GridView letters = (GridView) list.get().findViewById(R.id.gridView);
        assertEquals(4, letters.getAdapter().getCount());

        ActivityController<PersonAlphaListAct> alpha = Robolectric.buildActivity(PersonAlphaListAct.class,
                tap(list.get(), letters, 0)).setup();
        // No settle follows this recreate, so the two artists must be on the grid straight after
        // the rebuild.
        alpha.recreate();
        assertEquals("هنرمندان - الف", title(alpha.get()));
        assertEquals(2, ((GridView) alpha.get().findViewById(R.id.gridView)).getAdapter().getCount());
        // The back button in the custom bar finishes the activity instead of starting another one.
        alpha.get().getSupportActionBar().getCustomView().findViewById(R.id.get_back).performClick();
        assertTrue(alpha.get().isFinishing());
    }
}

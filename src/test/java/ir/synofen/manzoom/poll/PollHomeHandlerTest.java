/*
 * Exercises the poll shown on home page 4 (view poll1): voting while logged in, the login dialog
 * when not, the check for a choice, and the retry after a failed vote. bars reads every result bar
 * of a poll view into one "name  percent%" string. While doing so it asserts that each bar's
 * ProgressBar sits at 100 minus the percent. PollFragTest reuses bars for its results page. The
 * tests move between fresh home activities with home() and read dialogs and toasts after settle().
 */
package ir.synofen.manzoom.poll;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.auth.AuthHandlerTest;
import ir.synofen.manzoom.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PollHomeHandlerTest extends JobTest {

    static View poll(HomeActivity home) {
        return page(home, 4).findViewById(R.id.poll1);
    }

    /** "name  percent%" of each result bar, checked against the bar's inverse fill. */
    public static String bars(View poll) {
        ViewGroup answers = (ViewGroup) poll.findViewById(R.id.answers_lay);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < answers.getChildCount(); i++) {
            String bar = ((TextView) answers.getChildAt(i).findViewById(R.id.title)).getText().toString();
            // The percent is the text between the last space and the final "%": for a title ending
            // in " 47%" it parses 47, so that bar's progress must be 53.
            int percent = Integer.parseInt(bar.substring(bar.lastIndexOf(' ') + 1, bar.length() - 1));
            assertEquals(100 - percent, ((ProgressBar) answers.getChildAt(i).findViewById(R.id.answerProgress)).getProgress());
            all.append(bar).append('\n');
        }
        return all.toString();
    }

    @Test
    public void aVoteOnHomeShowsTheResultsAndStays() throws Exception {
        AuthHandlerTest.logIn(home(null), "demo", "1234");
        View poll = poll(home(null));
        assertEquals("بهترین فیلم بهار امسال کدام بود؟", ((TextView) poll.findViewById(R.id.title)).getText().toString());
        ViewGroup choices = (ViewGroup) poll.findViewById(R.id.pollRadioGroup);
        assertEquals(3, choices.getChildCount());
        // The choices sit in a radio group, so clicking index 2 and then index 1 leaves only index
        // 1 checked, and the vote goes to that answer.
        choices.getChildAt(2).performClick();
        choices.getChildAt(1).performClick();
        poll.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("رای شما با موفقیت ثبت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, choices.getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.submit).getVisibility());
        // 14, 9 + admin's vote + this one, 5
        String results = "سایه‌های شهر  47%\nراه بی‌بازگشت  37%\nخنده‌های تابستان  17%\n";
        assertEquals(results, bars(poll));

        // A fresh home screen still hides the submit button and shows the same bars, so the vote's
        // outcome lasts beyond this activity.
        poll = poll(home(null));
        assertEquals(View.GONE, poll.findViewById(R.id.submit).getVisibility());
        assertEquals(results, bars(poll));
    }

    @Test
    public void votingAsksForALoginAndAChoiceAndRetriesAfterAFailure() {
        HomeActivity home = home(null);
        // Submitting before logging in opens the login dialog, which is filled in and confirmed
        // below.
        poll(home).findViewById(R.id.submit).performClick();
        settle();
        Dialog login = latest();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        login.findViewById(R.id.login).performClick();
        settle();
        // The login starts a new home activity; its intent builds the next home, and that home's
        // poll is used from here on.
        View poll = poll(home(shadowOf(home).getNextStartedActivity()));
        // No choice has been picked yet, so this submit stops at a toast.
        poll.findViewById(R.id.submit).performClick();
        assertEquals("لطفا یک گزینه را انتخاب کنید.", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) poll.findViewById(R.id.pollRadioGroup)).getChildAt(0).performClick();
        // This address makes the vote request fail and brings up the second message box; starting
        // the stub before restart2 lets the retry go through.
        System.setProperty("manzoom.server", "http://localhost:1/android/");
        poll.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("از اتصال اینترنت خود اطمینان یابید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.messageBox2).getVisibility());
        StubServer.start();
        poll.findViewById(R.id.restart2).performClick();
        settle();
        assertEquals(View.GONE, poll.findViewById(R.id.wait2).getVisibility());
        assertEquals("سایه‌های شهر  50%\nراه بی‌بازگشت  33%\nخنده‌های تابستان  17%\n", bars(poll));
    }
}

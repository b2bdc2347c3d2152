/*
 * Covers the newsletter dialog reached from the about page. For a logged-in user the address the
 * server knows is prefilled, and joining sends it, closes the dialog and confirms. For a guest, an
 * empty field is refused by a toast while the dialog stays open, and an address that already
 * joined is refused by the server. The no button puts the offer off with a hint about where to
 * find it later.
 */
package ir.synofen.manzoom.dialog;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandlerTest;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.settings.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsletterDialogTest extends JobTest {

    /** Opens the newsletter dialog from the about page ("درباره منظوم"), reached by the logo. */
    public static Dialog open(HomeActivity home) {
        // The logo opens the about page and its newsletter button opens the dialog; each step
        // settles so the dialog is the latest.
        home.findViewById(R.id.logo).performClick();
        settle();
        home.findViewById(R.id.newsletter).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aUserJoinsTheNewsletterWithTheEmailTheServerKnows() throws Exception {
        Activity first = Robolectric.setupActivity(HomeActivity.class);
        settle();
        // Logging in on a separate first screen stores the session before the second home screen
        // is built, so the dialog on that screen is filled from it.
        AuthHandlerTest.logIn(first, "demo", "1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog dialog = open(home);
        assertTrue(dialog instanceof NewsletterDialog);
        assertEquals("demo@example.com", ((TextView) dialog.findViewById(R.id.email)).getText().toString());
        // Opening the dialog records it as seen, storing 1 under NEWSLETTER_SEEN_KEY.
        assertEquals("1", Settings.getStringVal(home, "NEWSLETTER_SEEN_KEY", ""));

        dialog.findViewById(R.id.btn_yes).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("شما با موفقیت عضو خبرنامه ایمیلی منظوم شدید.", latest(R.id.title));
        assertEquals("demo@example.com", log("newsletter_register").getJSONObject(0).getJSONObject("q").getString("email"));
    }

    @Test
    public void anEmptyOrKnownEmailIsRefusedAndNoPutsItOff() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog dialog = open(home);
        dialog.findViewById(R.id.btn_yes).performClick();
        // An empty address is refused locally with a toast and nothing is sent.
        assertEquals("لطفا ایمیل را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.email, "ali@example.com");
        dialog.findViewById(R.id.btn_yes).performClick();
        settle();

        dialog = open(home);
        type(dialog, R.id.email, "ali@example.com");
        dialog.findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("این ایمیل قبلا عضو خبرنامه شده است.", latest(R.id.title));
        // Only one newsletter_register entry is logged, so the refused second join is not recorded
        // under that name.
        assertEquals(1, log("newsletter_register").length());

        dialog = open(home);
        dialog.findViewById(R.id.btn_no).performClick();
        // The no button closes the dialog with a toast pointing to the about page for a later
        // signup.
        assertEquals("بعدا میتوانید از قسمت درباره منظوم عضو خبرنامه ایمیلی شوید.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}

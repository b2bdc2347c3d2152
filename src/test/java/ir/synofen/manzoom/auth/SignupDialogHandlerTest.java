/*
 * Checks the signup dialog opened from the login dialog. A valid form leads to an
 * email-confirmation dialog, and the user is logged in only once that dialog is confirmed, with
 * the typed name and address stored. A second test first submits a too-short password, which is
 * refused by a toast before anything is sent, and then a registered email, which the server
 * refuses while the dialog stays open with a red header. SessionManager is built anew for each
 * check, so every assertion reads state through a fresh instance.
 */
package ir.synofen.manzoom.auth;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupDialogHandlerTest extends JobTest {

    /**
     * Returns whatever dialog opened last after signup is tapped on the login dialog, so callers
     * rely on the signup dialog being that latest one.
     */
    static Dialog openSignup(HomeActivity home) {
        AuthHandlerTest.openLoginFromHeader(home).findViewById(R.id.signup).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signupCreatesTheAccountAndLogsInOnceTheEmailIsConfirmed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog signup = openSignup(home);
        type(signup, R.id.name, "نیما");
        type(signup, R.id.email, "nima@example.com");
        type(signup, R.id.password, " 5555 ");
        signup.findViewById(R.id.submit).performClick();
        settle();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("تایید پست الکترونیک", latest(R.id.title));
        // Reaching the confirmation dialog is not enough: no session exists until btn_ok is
        // tapped.
        assertFalse(new SessionManager(home).isLoggedIn());
        confirm.findViewById(R.id.btn_ok).performClick();
        settle();
        assertTrue(new SessionManager(home).isLoggedIn());
        assertEquals("نیما", new SessionManager(home).getUser().firstName);
        assertEquals("nima@example.com", new SessionManager(home).getUser().email);

        // Confirming opens one more dialog on top, so the success dialog is the second-to-last
        // shown; dismissing it must also close the signup dialog underneath.
        Dialog success = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        success.findViewById(R.id.btn_ok).performClick();
        assertFalse(signup.isShowing());
    }

    @Test
    public void signupRefusesAShortPasswordAndATakenEmail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog signup = openSignup(home);
        type(signup, R.id.email, "demo@example.com");
        // " 12 " is four characters long yet fails the four-character minimum, so the length is
        // counted after the surrounding spaces are trimmed.
        type(signup, R.id.password, " 12 ");
        signup.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("رمز عبور باید حداقل 4 حرف باشد.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still signup, so the short password stopped the flow before any
        // request or new dialog.
        assertEquals(signup, ShadowDialog.getLatestDialog());

        type(signup, R.id.password, "1234");
        signup.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("این ایمیل قبلا ثبت شده است.", latest(R.id.title));
        assertEquals(View.VISIBLE, signup.findViewById(R.id.message).getVisibility());
        // A server refusal tints the title background with RED_HEAD_FOOT as well as showing the
        // message view.
        assertEquals(home.getResources().getColor(R.color.RED_HEAD_FOOT),
                ((ColorDrawable) signup.findViewById(R.id.title).getBackground()).getColor());
        assertTrue(signup.isShowing());
        assertFalse(new SessionManager(home).isLoggedIn());
    }
}

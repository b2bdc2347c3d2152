/*
 * Tests the account-completion dialog that a subscribed phone number gets instead of sign-up.
 * openCompleteAuth marks the number as subscribed on the stub server, enters and confirms it
 * through the dialogs home shows, and then opens sign-up. The tests check the field validation
 * toasts and follow the success dialog to a logged-in session whose username is the phone.
 */
package ir.synofen.manzoom.auth;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CompleteAuthDialogTest extends JobTest {
    /**
     * The same number goes to the server switch and into the dialogs, so the two always match.
     */
    static final String PHONE = "09351234567";

    /**
     * Subscribes PHONE through the welcome dialogs home shows, then taps sign-up in the login
     * dialog, which a subscriber's number turns into the complete-account dialog.
     */
    static Dialog openCompleteAuth(HomeActivity home) throws Exception {
        // This must come before the dialog steps, because the server accepts the code 2468 only
        // after this call.
        StubServer.premium(PHONE, "2468");
        // Home has already shown the phone entry dialog by this point, so it is the latest one.
        Dialog enter = ShadowDialog.getLatestDialog();
        type(enter, R.id.phone, PHONE);
        // Both the entry dialog and the confirm dialog are submitted through their btn_no view.
        enter.findViewById(R.id.btn_no).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        type(confirm, R.id.num, "2468");
        confirm.findViewById(R.id.btn_no).performClick();
        settle();
        return SignupDialogHandlerTest.openSignup(home);
    }

    @Test
    public void aSubscriberCompletesTheAccountInsteadOfSigningUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog complete = openCompleteAuth(home);
        // Sign-up with a subscribed number yields a CompleteAuthDialog, not the ordinary sign-up
        // dialog.
        assertTrue(complete instanceof CompleteAuthDialog);
        type(complete, R.id.name, "مینا");
        type(complete, R.id.password, "7777");
        ((Spinner) complete.findViewById(R.id.genderSelect)).setSelection(1);
        complete.findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("تکمیل اطلاعات با موفقیت انجام شد.", latest(R.id.title));
        // The session starts only after the success dialog's OK is tapped, not when the server
        // answers.
        assertFalse(new SessionManager(home).isLoggedIn());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertFalse(complete.isShowing());
        SessionManager session = new SessionManager(home);
        assertTrue(session.isLoggedIn());
        assertEquals(PHONE, session.getUser().username);
        assertEquals("مینا", session.getUser().firstName);
    }

    @Test
    public void completingChecksTheFields() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog complete = openCompleteAuth(home);
        complete.findViewById(R.id.btn_yes).performClick();
        assertEquals("لطفا نام خود را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        type(complete, R.id.name, "مینا");
        complete.findViewById(R.id.btn_yes).performClick();
        assertEquals("لطفا رمز عبور را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        // " 77 " is four characters but is refused as too short, so the length check counts the
        // two characters left after trimming.
        type(complete, R.id.password, " 77 ");
        complete.findViewById(R.id.btn_yes).performClick();
        assertEquals("رمز عبور باید حداقل 4 حرف باشد.", ShadowToast.getTextOfLatestToast());

        type(complete, R.id.password, "7777");
        // The first three submits were refused by toast before settle() ran; only this valid one
        // needs the server reply delivered.
        complete.findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("تکمیل اطلاعات با موفقیت انجام شد.", latest(R.id.title));
    }
}

/*
 * Tests the profile dialog that the home header opens for a logged-in user. openEdit logs in as
 * demo on a first HomeActivity, builds a second one that reads the stored session, and opens the
 * header dialog, which is then the edit dialog. The tests check the prefilled fields, saving the
 * name and password on the server and in the session, and how validation errors are shown.
 */
package ir.synofen.manzoom.auth;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.settings.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditDialogHandlerTest extends JobTest {

    static Dialog openEdit() {
        // A successful login finishes the first activity and starts a new home, so a second
        // activity is built to show the logged-in header.
        Activity first = Robolectric.setupActivity(HomeActivity.class);
        settle();
        AuthHandlerTest.logIn(first, "demo", "1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return AuthHandlerTest.openLoginFromHeader(home);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileSavesTheNewNameOnTheServerAndInTheSession() {
        Dialog edit = openEdit();
        assertEquals("سارا", text(edit, R.id.name));
        assertEquals("demo@example.com", text(edit, R.id.email));
        // With no stored premium phone, the phone line is hidden; the second test stores one and
        // sees it shown.
        assertEquals(View.GONE, edit.findViewById(R.id.phone).getVisibility());

        type(edit, R.id.name, "سارا جان");
        type(edit, R.id.password, "5678");
        edit.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("اطلاعات شما با موفقیت ذخیره شد.", latest(R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The edit dialog closes when the success dialog's OK is tapped.
        assertFalse(edit.isShowing());
        SessionManager session = new SessionManager(edit.getContext());
        assertEquals("سارا جان", session.getUser().firstName);

        // The new password is the one the server takes now.
        Activity again = Robolectric.setupActivity(HomeActivity.class);
        settle();
        // The logout is local only. Logging in again with 5678 then proves the server stored the
        // new password, and the name it returns is the edited one.
        session.setLoggedOut();
        AuthHandlerTest.logIn(again, "demo", "5678");
        assertTrue(session.isLoggedIn());
        assertEquals("سارا جان", session.getUser().firstName);
    }

    @Test
    public void editRefusesAShortPasswordAndABadEmailAndShowsThePhone() {
        // Saved before openEdit so the dialog finds the phone when it is built.
        UserData.saveData(org.robolectric.RuntimeEnvironment.getApplication(), "PREMIUM_PHONE_KEY", "09351234567");
        Dialog edit = openEdit();
        assertEquals("شماره همراه شما: 09351234567", text(edit, R.id.phone));

        // A three-character password is refused by toast while the prefilled email is still valid.
        type(edit, R.id.password, "123");
        edit.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("رمز عبور باید حداقل 4 حرف باشد.", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.email, "not-an-email");
        type(edit, R.id.password, "1234");
        edit.findViewById(R.id.submit).performClick();
        settle();
        // The email refusal shows as the title of the latest dialog and in the edit dialog's
        // message line. The edit dialog's title background turns RED_HEAD_FOOT.
        assertEquals("ایمیل وارد شده معتبر نیست.", latest(R.id.title));
        assertEquals("ایمیل وارد شده معتبر نیست.", text(edit, R.id.message));
        assertEquals(edit.getContext().getResources().getColor(R.color.RED_HEAD_FOOT),
                ((ColorDrawable) edit.findViewById(R.id.title).getBackground()).getColor());
        assertTrue(edit.isShowing());
        // The session email is unchanged, so nothing was saved when the email was refused.
        assertEquals("demo@example.com", new SessionManager(edit.getContext()).getUser().email);
    }
}

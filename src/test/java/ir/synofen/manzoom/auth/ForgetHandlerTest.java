/*
 * Drives the password-recovery dialog that the login dialog's forget link opens, first with an
 * address the server does not know and then with one it accepts. One dialog reference is kept
 * across both submissions. This proves that a failed lookup leaves the same dialog open and
 * reusable, and that only a successful one closes it.
 */
package ir.synofen.manzoom.auth;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ForgetHandlerTest extends JobTest {

    @Test
    public void forgetFromTheLoginDialogSendsTheEmailOrSaysItIsUnknown() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog login = AuthHandlerTest.openLoginFromHeader(home);
        // Tapping forget must close the login dialog before the recovery dialog opens, so the
        // getLatestDialog call that follows returns the recovery dialog and not login.
        login.findViewById(R.id.forget).performClick();
        assertFalse(login.isShowing());
        Dialog forget = ShadowDialog.getLatestDialog();

        type(forget, R.id.email, "nobody@example.com");
        forget.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("کاربری با این ایمیل یافت نشد.", latest(R.id.title));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.message).getVisibility());
        assertTrue(forget.isShowing());

        type(forget, R.id.email, "reza@example.com");
        forget.findViewById(R.id.submit).performClick();
        settle();
        assertFalse(forget.isShowing());
        assertEquals("به زودی نام کاربری و گذرواژه به پست الکترونیک شما ارسال خواهد شد.", latest(R.id.title));
        // The log holds a single forget entry whose q carries the accepted address, so the refused
        // address was not recorded under that name.
        JSONArray sent = log("forget");
        assertEquals(1, sent.length());
        assertEquals("reza@example.com", sent.getJSONObject(0).getJSONObject("q").getString("email"));
    }
}

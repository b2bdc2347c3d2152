/*
 * Tests for logging in and out through the home screen's dialogs against the stub server. They
 * check what ends up in SessionManager and RememberManager and which activity starts next. The
 * static helpers logIn, type, latest and openLoginFromHeader are shared by the other auth tests.
 * Each test builds a fresh HomeActivity and calls settle() after every click that sends a request.
 */
package ir.synofen.manzoom.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.movie_detail.MovieDetailTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthHandlerTest extends JobTest {

    /** Logs in through the app's own login dialog, as the header's login button opens it. */
    public static void logIn(Activity activity, String username, String password) {
        // The listener ignores the result and requestCode is 0; callers check the session
        // themselves.
        new AuthHandler(activity, new LoginListener() {
            @Override
            public void afterResponse(boolean isLogin, int requestCode) {
            }
        }, 0).loginPage();
        // Pending main-looper work runs before MovieDetailTest.submitLogin fills in and sends the
        // form.
        settle();
        MovieDetailTest.submitLogin(username, password);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The text of the latest dialog's view id (an OkDialog shows its message in title). */
    public static String latest(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static Dialog openLoginFromHeader(HomeActivity home) {
        // With no session this view opens the login dialog. With a stored session the same view
        // opens the profile dialog, as the logout test and EditDialogHandlerTest rely on.
        home.findViewById(R.id.login).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginFromTheHomeHeaderStoresTheUserAndRestartsHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog dialog = openLoginFromHeader(home);
        type(dialog, R.id.username, "demo");
        type(dialog, R.id.password, "1234");
        // Clicking the label toggles the remember box on, so the username and password are stored.
        dialog.findViewById(R.id.remembertext).performClick();
        dialog.findViewById(R.id.login).performClick();
        settle();

        SessionManager session = new SessionManager(home);
        assertTrue(session.isLoggedIn());
        assertEquals("سارا", session.getUser().firstName);
        assertEquals("demo@example.com", session.getUser().email);
        // A successful login closes the dialog and restarts home: the next intent targets
        // HomeActivity, and the current one is finishing.
        assertFalse(dialog.isShowing());
        assertEquals("demo", new RememberManager(home).getUsername());
        assertEquals("1234", new RememberManager(home).getPassword());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheMessageAndForgetsTheUnrememberedPassword() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // A remembered user makes the dialog open with the name filled in and the box checked.
        // Clicking the label below then clears the box, so the refused attempt clears the
        // remembered name.
        new RememberManager(home).setUsername("demo");
        new RememberManager(home).setPassword("9999");
        Dialog dialog = openLoginFromHeader(home);
        assertEquals("demo", ((TextView) dialog.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) dialog.findViewById(R.id.remember)).isChecked());

        dialog.findViewById(R.id.remembertext).performClick();
        dialog.findViewById(R.id.login).performClick();
        settle();
        String refused = "نام کاربری یا رمز عبور اشتباه است.";
        // The refusal appears both as the title of the latest dialog and in the login dialog's
        // message line, and the login dialog stays open.
        assertEquals(refused, latest(R.id.title));
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(refused, message.getText().toString());
        assertFalse(new SessionManager(home).isLoggedIn());
        assertEquals("", new RememberManager(home).getUsername());
        // null means no activity was started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void failedLoginShowsTheRetryBoxAndTheRetryLogsIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog dialog = openLoginFromHeader(home);
        type(dialog, R.id.username, "admin");
        type(dialog, R.id.password, "admin1");
        // Port 1 is expected to refuse the connection, so the request fails. That failure shows
        // the connection toast and the retry box.
        System.setProperty("manzoom.server", "http://localhost:1/android/");
        dialog.findViewById(R.id.login).performClick();
        settle();
        assertEquals("از اتصال اینترنت خود اطمینان یابید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.messageBox).getVisibility());
        assertFalse(new SessionManager(home).isLoggedIn());

        // start() points manzoom.server back at the live stub, so the retry reaches it.
        StubServer.start();
        // The retry resends the fields still typed, admin and admin1.
        dialog.findViewById(R.id.restart).performClick();
        settle();
        assertTrue(new SessionManager(home).isLoggedIn());
        assertEquals("مدیر سایت", new SessionManager(home).getUser().firstName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startingHomeDropsALoginTheServerNoLongerHas() throws Exception {
        Activity first = Robolectric.setupActivity(HomeActivity.class);
        settle();
        logIn(first, "demo", "1234");
        assertTrue(new SessionManager(first).isLoggedIn());

        // The reset drops the server's record of this login. The next home start checks with the
        // server and clears the local session.
        call("_test/reset/");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertFalse(new SessionManager(home).isLoggedIn());
    }

    @Test
    public void logoutFromTheProfileDialogAsksFirstThenEndsTheSession() {
        Activity first = Robolectric.setupActivity(HomeActivity.class);
        settle();
        logIn(first, "demo", "1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog edit = openLoginFromHeader(home);
        edit.findViewById(R.id.logout).performClick();
        assertEquals("آیا قصد خروج از حساب کاربری را دارید؟", latest(R.id.title));
        // Answering no must leave the session intact.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        settle();
        assertTrue(new SessionManager(home).isLoggedIn());

        edit.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        settle();
        assertFalse(new SessionManager(home).isLoggedIn());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The server ended the session too: the next start does not find it logged in.
        new SessionManager(home).createLoginSession(new SessionManager(home).getUser());
        Robolectric.setupActivity(HomeActivity.class);
        settle();
        assertFalse(new SessionManager(home).isLoggedIn());
    }
}

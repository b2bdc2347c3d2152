/*
 * Tests the home screen's back handling and rating prompt, the unconfirmed-email warning, and
 * Firebase topic subscriptions. Back from another page returns to the home page. On the home page,
 * back either arms a second back for exit or, once the app has been used enough and no two-week
 * rest applies, shows a StarDialog. A high rating opens the store listing; a low one asks for
 * written feedback; both are logged as app_rate. Settings and UserData keep state across the
 * several HomeActivity instances built in one test, so the order of starts matters.
 */
package ir.synofen.manzoom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandlerTest;
import ir.synofen.manzoom.dialog.ConfirmEmailAlertDialog;
import ir.synofen.manzoom.dialog.StarDialog;
import ir.synofen.manzoom.messages.MyFirebaseInstanceIDService;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.settings.UserData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends JobTest {
    /**
     * Application context used to read and write the stored Settings and UserData.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Starts the home screen as the launcher or a notification does, and lets the replies in. */
    public static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        return home;
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Touches the star strip of a StarDialog where the given number of stars lies. */
    public static void stars(Dialog star, int stars) {
        // Computes x as half the screen width in pixels, using integer division, plus the star's
        // offset in dp times the density, and sends an ACTION_DOWN at y 10. With width 1080 and
        // density 2, three stars give 540 + (-30 × 2) = 480. stars must be 1 to 5, or the array
        // lookup fails.
        View strip = star.findViewById(R.id.rate_h);
        float density = strip.getResources().getDisplayMetrics().density;
        int[] offsetDp = {-130, -100, -30, 20, 100};
        float x = strip.getResources().getDisplayMetrics().widthPixels / 2 + offsetDp[stars - 1] * density;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    void useApp(int times) {
        // Each call records one app use; two recorded uses are not enough for back to offer the
        // rating, and a third is.
        for (int i = 0; i < times; i++)
            Settings.setAppUse(ctx);
    }

    @Test
    public void backGoesHomeThenFiveStarsOpenTheStoreAndReportTheRating() throws Exception {
        useApp(3);
        HomeActivity home = home(null);
        ViewPager pages = (ViewPager) home.findViewById(R.id.view_pager);
        home.findViewById(R.id.settings).performClick();
        // The settings button moves the pager to page 8, and back returns it to page 4 without
        // finishing.
        assertEquals(8, pages.getCurrentItem());
        home.onBackPressed();
        assertEquals(4, pages.getCurrentItem());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog star = latest();
        assertTrue(star instanceof StarDialog);
        // Confirming before any star is chosen only toasts and keeps the dialog.
        star.findViewById(R.id.btn_yes).performClick();
        assertEquals("لطفا ابتدا ستاره را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        stars(star, 5);
        star.findViewById(R.id.btn_yes).performClick();
        settle();
        // Five stars open the store listing for the app's package, log ra as "5", mark the rating
        // delivered and finish the screen.
        assertEquals("market://details?id=ir.synofen.manzoom", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals("5", log("app_rate").getJSONObject(0).getJSONObject("q").getString("ra"));
        assertTrue(Settings.isRateDeliver(ctx));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLowRatingAsksForFeedbackAndThePromptRestsTwoWeeks() throws Exception {
        useApp(2);
        HomeActivity early = home(null);
        early.onBackPressed();
        assertFalse(latest() instanceof StarDialog);
        assertEquals("برای خروج یکبار دیگر بازگشت را لمس کنید", ShadowToast.getTextOfLatestToast());

        useApp(1);
        HomeActivity home = home(null);
        home.onBackPressed();
        Dialog star = latest();
        stars(star, 2);
        star.findViewById(R.id.btn_yes).performClick();
        // Two stars thank the user, set rate state 1 and open a feedback dialog, which refuses
        // empty text and stays open.
        assertEquals("خیلی ممنون، امتیاز شما ثبت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Settings.getRateState(ctx));
        Dialog feedback = latest();
        feedback.findViewById(R.id.btn_yes).performClick();
        assertEquals("لطفا متن را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.email)).setText("فهرست سینماها کامل نیست");
        feedback.findViewById(R.id.btn_yes).performClick();
        settle();
        // The feedback request carries both the rating as ra and the typed text as co.
        JSONObject sent = log("app_rate").getJSONObject(0).getJSONObject("q");
        assertEquals("2", sent.getString("ra"));
        assertEquals("فهرست سینماها کامل نیست", sent.getString("co"));
        assertTrue(home.isFinishing());

        // Within two weeks back asks only for a second back, and forgets it after 2 s.
        HomeActivity soon = home(null);
        soon.onBackPressed();
        assertFalse(latest() instanceof StarDialog);
        // After 2.1 s the first back is forgotten, so the next back only arms the exit again and
        // the one after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        soon.onBackPressed();
        assertFalse(soon.isFinishing());
        soon.onBackPressed();
        assertTrue(soon.isFinishing());

        Calendar fifteenDaysAgo = Calendar.getInstance();
        fifteenDaysAgo.add(Calendar.DATE, -15);
        // LAST_RATE holds the time of the last prompt in yyyy-MM-dd HH:mm:ss; moving it 15 days
        // back passes the two-week rest, so the next back shows the StarDialog again.
        UserData.saveData(ctx, "LAST_RATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(fifteenDaysAgo.getTime()));
        HomeActivity later = home(null);
        later.onBackPressed();
        assertTrue(latest() instanceof StarDialog);
    }

    @Test
    public void anUnconfirmedAccountIsWarnedOnAnIntroStartAndCanResendTheLink() throws Exception {
        // reza's account is unconfirmed, and the warning is checked on a start whose intent sets
        // isIntro.
        AuthHandlerTest.logIn(home(null), "reza", "4321");
        Intent intro = new Intent(ctx, HomeActivity.class).putExtra("isIntro", true);
        home(intro);
        Dialog warning = latest();
        assertTrue(warning instanceof ConfirmEmailAlertDialog);
        assertEquals("پیام تعلیق", text(warning, R.id.title));
        assertTrue(text(warning, R.id.text).startsWith("رضا عزیز"));
        // btn_first resends the confirmation link, a dialog names the address, and exactly one
        // send_confirm_link request is logged.
        warning.findViewById(R.id.btn_first).performClick();
        settle();
        assertEquals("لینک تایید حساب به ایمیل reza@example.com فرستاده شد.", text(latest(), R.id.title));
        assertEquals(1, log("send_confirm_link").length());

        // Once a link went out today, the next start does not warn again.
        home(intro);
        assertFalse(latest() instanceof ConfirmEmailAlertDialog);
    }

    @Test
    public void aChangedEmailFromTheWarningIsToldWhereTheLinkWent() {
        AuthHandlerTest.logIn(home(null), "reza", "4321");
        home(new Intent(ctx, HomeActivity.class).putExtra("isIntro", true));
        // btn_second opens a form for a new email and password; after submitting and tapping
        // btn_ok, the link message names the new address.
        latest().findViewById(R.id.btn_second).performClick();
        AuthHandlerTest.type(latest(), R.id.email, "reza2@example.com");
        AuthHandlerTest.type(latest(), R.id.password, "4321");
        latest().findViewById(R.id.submit).performClick();
        settle();
        latest().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("لینک تایید حساب به ایمیل reza2@example.com فرستاده شد.", text(latest(), R.id.title));
    }

    @Test
    public void topicsFollowTheSettingsOnceAndAgainWhenATokenArrives() {
        FirebaseMessaging topics = FirebaseMessaging.getInstance();
        // Both topics are cleared first, so only the settings made here decide which are
        // subscribed.
        topics.unsubscribeFromTopic("main_news");
        topics.unsubscribeFromTopic("fajr_news");
        // Only main_news is enabled, so starting home subscribes to it alone and sets
        // INIT_TOPIC_KEY.
        Settings.setKeyVal(ctx, "main_news", 1);
        home(null);
        assertTrue(topics.getTopics().contains("main_news"));
        assertFalse(topics.getTopics().contains("fajr_news"));
        assertTrue(UserData.getDataBool(ctx, "INIT_TOPIC_KEY", false));

        // A pass that did not finish leaves the flag unset; a new token tries again.
        Settings.setKeyVal(ctx, "fajr_news", 1);
        UserData.saveData(ctx, "INIT_TOPIC_KEY", false);
        // fajr_news was enabled after the first pass, so its subscription can only come from the
        // pass that onTokenRefresh runs.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        settle();
        assertTrue(topics.getTopics().contains("fajr_news"));
    }
}

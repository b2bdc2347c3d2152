/*
 * Tests the about page, which is reached by tapping the feed logo and sits at home pager position
 * 5. One test covers its buttons: they start screens, open the channel link, share, open the
 * newsletter dialog and lead back to the feed. One covers the rating flow: low ratings stay in the
 * app and high ones go to the store, and both are reported to the server. One covers premium: a
 * phone subscription is cancelled through the server, and a store one is switched off locally. The
 * about helper is also used by HomeFragTest.
 */
package ir.synofen.manzoom.home;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeActivityTest.stars;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StartSliderActivity;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.dialog.NewsletterDialog;
import ir.synofen.manzoom.messages.MessageAct;
import ir.synofen.manzoom.other_page.AboutAct;
import ir.synofen.manzoom.other_page.ContactAct;
import ir.synofen.manzoom.premium.EnterPhoneNumDialog;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.settings.UserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ManzoomFragTest extends JobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    static View about(HomeActivity home) {
        // Needs a built home activity, since it taps the feed logo and then reads the page the
        // pager moved to.
        page(home, 4).findViewById(R.id.logo).performClick();
        return page(home, 5);
    }

    @Test
    public void aboutPageOpensItsScreensLinksAndNewsletter() {
        HomeActivity home = home(null);
        View about = about(home);
        assertEquals("درباره ما", ((TextView) about.findViewById(R.id.top_title)).getText().toString());
        int[] buttons = {R.id.about, R.id.intro, R.id.messages, R.id.contact};
        Class<?>[] screens = {AboutAct.class, StartSliderActivity.class, MessageAct.class, ContactAct.class};
        // The two arrays are parallel: button i must start screens[i], and only the intro screen
        // is started with forHelp set to true.
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(buttons[i] == R.id.intro, started.getBooleanExtra("forHelp", false));
        }
        about.findViewById(R.id.telegram).performClick();
        assertEquals("https://telegram.me/example_app", shadowOf(home).getNextStartedActivity().getDataString());
        about.findViewById(R.id.share).performClick();
        // The started activity is a chooser, so the share intent is read from its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("منظوم"));
        about.findViewById(R.id.newsletter).performClick();
        assertTrue(latest() instanceof NewsletterDialog);
        // No newer version is reported here, so the update button stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.update_app).getVisibility());

        about.findViewById(R.id.back).performClick();
        assertEquals(4, HomeFragTest.pages(home).getCurrentItem());
    }

    @Test
    public void ratingFromTheAboutPageCountsAndIsReported() throws Exception {
        HomeActivity home = home(null);
        View about = about(home);
        about.findViewById(R.id.bazaar).performClick();
        // Three stars: the thanks toast shows, the rate state becomes 1, and nothing is marked as
        // delivered because the store is not opened.
        stars(latest(), 3);
        latest().findViewById(R.id.btn_yes).performClick();
        settle();
        assertEquals("خیلی ممنون، امتیاز شما ثبت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Settings.getRateState(ctx));
        assertFalse(Settings.isRateDeliver(ctx));
        about.findViewById(R.id.bazaar).performClick();
        stars(latest(), 5);
        latest().findViewById(R.id.btn_yes).performClick();
        settle();
        // Five stars opens the app's store page and marks the rating as delivered.
        assertEquals("market://details?id=ir.synofen.manzoom", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(Settings.isRateDeliver(ctx));
        // Both ratings are reported under app_rate in the order given, with the star count as text
        // in ra.
        assertEquals("3", log("app_rate").getJSONObject(0).getJSONObject("q").getString("ra"));
        assertEquals("5", log("app_rate").getJSONObject(1).getJSONObject("q").getString("ra"));
    }

    @Test
    public void subscribersCanCancelAndOthersAreOfferedTheFullVersion() throws Exception {
        // The stub server is told about the phone number, and the stored status 2 marks a
        // subscription made by phone.
        StubServer.premium("02188776655", "");
        UserData.saveData(ctx, "PREMIUM_PHONE_KEY", "02188776655");
        UserData.saveData(ctx, "PREMIUM_PHONE_STATUS_KEY", "2");
        PremiumHandler.setIsPremium(true);
        HomeActivity home = home(null);
        View about = about(home);
        // A subscriber sees no buy button; the second premium hint is shown instead.
        assertEquals(View.GONE, about.findViewById(R.id.goPremium).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.premiumHint2).getVisibility());
        about.findViewById(R.id.cancelPremium).performClick();
        latest().findViewById(R.id.btn_yes).performClick();
        settle();
        // Confirming the cancel sends the stored phone number to unsubphone_tci, then turns
        // premium off, hides the cancel button and shows the free-version hint.
        assertEquals("02188776655", log("unsubphone_tci").getJSONObject(0).getJSONObject("q").getString("p"));
        assertFalse(PremiumHandler.getIsPremium());
        assertEquals(View.GONE, about.findViewById(R.id.cancelPremium).getVisibility());
        assertEquals("شما در حال استفاده از نسخه رایگان و ساده منظوم هستید.",
                ((TextView) about.findViewById(R.id.premiumHint)).getText().toString());
        about.findViewById(R.id.goPremium).performClick();
        assertTrue(latest() instanceof EnterPhoneNumDialog);

        // A subscription bought in the store is cancelled there.
        UserData.saveData(ctx, "PREMIUM_PHONE_STATUS_KEY", "1");
        PremiumHandler.setIsPremium(true);
        about = about(home(null));
        about.findViewById(R.id.cancelPremium).performClick();
        latest().findViewById(R.id.btn_yes).performClick();
        // No settle is needed here: premium is already off when the click returns, so the store
        // path makes no server call that must finish first.
        assertFalse(PremiumHandler.getIsPremium());
        assertEquals(View.VISIBLE, about.findViewById(R.id.goPremium).getVisibility());
    }
}

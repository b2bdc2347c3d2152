/*
 * Checks the gate in front of full-version pages and the start-up check of a saved subscription. A
 * full-version page opened without premium shows PremiumNeedDialog. Its yes leads to the number
 * dialog, whose later button finishes the page, as the need dialog's no does. After
 * PremiumHandler.setIsPremium(true) the page opens with no dialog. Subscription state is seeded
 * through UserData before home() runs the start-up check.
 */
package ir.synofen.manzoom.premium;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.gallery.FullScreenGalleryAct;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.person.PersonDetailTest;
import ir.synofen.manzoom.settings.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PremiumHandlerTest extends JobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void fullVersionPagesSendOthersToSubscribeOrBack() {
        // The home screen is started first, so the gallery opens with it behind; the second test
        // covers the case without it.
        home(null);
        Activity page = Robolectric.setupActivity(FullScreenGalleryAct.class);
        Dialog need = latest();
        assertTrue(need instanceof PremiumNeedDialog);
        assertEquals("این بخش فقط در نسخه کامل منظوم در دسترس است.", text(need, R.id.title));
        need.findViewById(R.id.btn_yes).performClick();
        Dialog ask = latest();
        assertTrue(ask instanceof EnterPhoneNumDialog);
        ask.findViewById(R.id.btn_yes).performClick();
        assertTrue(page.isFinishing());

        page = Robolectric.setupActivity(FullScreenGalleryAct.class);
        latest().findViewById(R.id.btn_no).performClick();
        assertTrue(page.isFinishing());

        PremiumHandler.setIsPremium(true);
        Dialog last = latest();
        page = Robolectric.setupActivity(FullScreenGalleryAct.class);
        // Once premium, the gallery opens no dialog, so the latest dialog is still the one from
        // before.
        assertSame(last, latest());
        assertFalse(page.isFinishing());
    }

    @Test
    public void laterClosesAnArtistLinkOpenedWithoutTheHomeScreen() {
        // Clearing oInstance makes the deep link open the artist page as if the home screen had
        // never started.
        HomeActivity.oInstance = null;
        Activity page = PersonDetailTest.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.synofen.manzoom://ManzoomPerson?id=1")));
        latest().findViewById(R.id.btn_yes).performClick();
        Dialog ask = latest();
        ask.findViewById(R.id.btn_yes).performClick();
        settle();
        assertFalse(ask.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLandlineSubscriptionTheServerNoLongerKnowsEndsAtStart() {
        // With this saved landline and status and the flag set, home() checks the subscription at
        // start; the stub does not know the number, so the flag ends false.
        UserData.saveData(ctx, "PREMIUM_PHONE_KEY", "02188776655");
        UserData.saveData(ctx, "PREMIUM_PHONE_STATUS_KEY", "2");
        PremiumHandler.setIsPremium(true);
        home(null);
        assertFalse(PremiumHandler.getIsPremium());
    }
}

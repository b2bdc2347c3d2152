/*
 * Checks the notification settings page at home pager position 8. All topics are unsubscribed
 * first, then each switch is tapped twice, once to turn it on and once to turn it off. After every
 * tap its icon, stored key value and messaging topic subscription must agree. It then checks the
 * premium hint and buy button, and that back returns to the feed.
 */
package ir.synofen.manzoom.home;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.premium.EnterPhoneNumDialog;
import ir.synofen.manzoom.settings.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsFragTest extends JobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void eachSwitchFlipsItsSettingIconAndTopic() {
        String[] names = {"main_news", "all_news", "new_tele", "new_series", "fajr_news", "new_movies",
                "all_reviews", "main_reviews", "faved_movie", "person_faved"};
        for (String name : names)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(name);
        HomeActivity home = home(null);
        page(home, 4).findViewById(R.id.settings).performClick();
        View settings = page(home, 8);
        // on runs 1 then 0, so the first pass expects every switch on and the second, after a
        // second tap, expects it off.
        for (int on = 1; on >= 0; on--) {
            for (String name : names) {
                // Switch and icon ids are looked up by name, so each name must exist both as an id
                // and as name_image; a missing one gives id 0 and a null view.
                settings.findViewById(ctx.getResources().getIdentifier(name, "id", ctx.getPackageName())).performClick();
                ImageView icon = (ImageView) settings.findViewById(ctx.getResources().getIdentifier(name + "_image", "id", ctx.getPackageName()));
                assertEquals(name, on == 1 ? R.drawable.settings_checked : R.drawable.settings_uncheckd,
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(name, on, Settings.getKeyVal(ctx, name));
                assertEquals(name, on == 1, FirebaseMessaging.getInstance().getTopics().contains(name));
            }
        }

        // This user is not a subscriber, so the second premium hint stays hidden while the buy
        // button still opens the phone-number dialog.
        assertEquals(View.GONE, settings.findViewById(R.id.premiumHint2).getVisibility());
        settings.findViewById(R.id.goPremium).performClick();
        assertTrue(latest() instanceof EnterPhoneNumDialog);
        settings.findViewById(R.id.back).performClick();
        assertEquals(4, HomeFragTest.pages(home).getCurrentItem());
    }
}

package ir.synofen.manzoom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchIsTrueOnlyOnce() {
        assertTrue(Settings.isFirstLaunch(ctx));
        assertFalse(Settings.isFirstLaunch(ctx));
    }

    @Test
    public void appUseCountsEachStart() {
        assertEquals(0, Settings.getAppUse(ctx));
        Settings.setAppUse(ctx);
        Settings.setAppUse(ctx);
        assertEquals(2, Settings.getAppUse(ctx));
    }

    @Test
    public void aLowRatingRecordsItsStateAndDate() {
        UserData.saveData(ctx, "LAST_RATE", "2020-01-02 03:04:05");
        Settings.setRateState(ctx, Settings.getRateState(ctx) + 1);
        assertEquals(1, Settings.getRateState(ctx));
        Calendar last = Settings.getLastRate(ctx);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), last.get(Calendar.YEAR));
        assertFalse(Settings.isRateDeliver(ctx));
        Settings.setRateDeliver(ctx);
        assertTrue(Settings.isRateDeliver(ctx));
    }
}

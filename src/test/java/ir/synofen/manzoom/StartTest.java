/*
 * An end-to-end run of a first launch: the intro slider, the home screen it leads to, the home
 * tabs, and a later launch that skips the intro. A second test checks that the intro's slides
 * survive a recreate. Tracking is checked through the stub server's request log. Screens are drawn
 * in native graphics mode and saved as PNG files by save().
 */
package ir.synofen.manzoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user makes it: the launcher's intro, then the home screen and its tabs.
 * Each screen it opens is saved as target/screens/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTest {

    @Test
    public void startShowsTheIntroOnceThenHomeWithItsTabs() throws Exception {
        StartSliderActivity start = Robolectric.setupActivity(StartSliderActivity.class);
        settle();
        ViewPager intro = (ViewPager) start.findViewById(R.id.pager);
        // The intro has six slides, and slide 0 must show the slider2 drawable.
        assertEquals(6, intro.getAdapter().getCount());
        intro.setCurrentItem(0);
        ImageView image = (ImageView) start.findViewById(R.id.image);
        assertEquals(R.drawable.slider2, shadowOf(image.getDrawable()).getCreatedFromResId());
        save(start, "intro");
        // The first launch's tracking request must send f as "1". The later launch below expects
        // "0" in the second log entry.
        assertEquals("1", log("tracking").getJSONObject(0).getJSONObject("q").getString("f"));

        start.findViewById(R.id.button_get_started).performClick();
        // getNextStartedActivity returns the intent the button started, and that same intent,
        // extras included, builds the real HomeActivity.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();

        // The home data is fetched from the server with the same v=b, so the check compares
        // against the server's names instead of fixed strings. The "n" of each of l1, n1, r1 and
        // p1 must appear somewhere on screen.
        JSONObject data = new JSONObject(call("home_data/?v=b"));
        String shown = texts(home.getWindow().getDecorView());
        for (String key : new String[]{"l1", "n1", "r1", "p1"})
            assertTrue(key, shown.contains(data.getJSONObject(key).getString("n")));
        save(home, "home");

        AHBottomNavigation bar = (AHBottomNavigation) home.findViewById(R.id.bottom_navigation);
        ViewPager pages = (ViewPager) home.findViewById(R.id.view_pager);
        // The bar has five children and home opens on page 4. Clicking child tab must select page
        // tab, so bar children 0 to 3 and the pages share indexes.
        assertEquals(5, bar.getChildCount());
        assertEquals(4, pages.getCurrentItem());
        String[] names = {"search", "media", "movies", "writing"};
        for (int tab = 0; tab < 4; tab++) {
            bar.getChildAt(tab).performClick();
            settle();
            assertEquals(tab, pages.getCurrentItem());
            save(home, names[tab]);
        }

        // A later launch goes straight to the home screen.
        StartSliderActivity again = Robolectric.setupActivity(StartSliderActivity.class);
        // On the later launch, setup alone already started HomeActivity, with isIntro set to true
        // in the intent.
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isIntro", false));
        // Index 1 is the second tracking request, the one from this later launch.
        assertEquals("0", log("tracking").getJSONObject(1).getJSONObject("q").getString("f"));
    }

    @Test
    public void theIntroKeepsEachPagesTextWhenTurned() {
        // forHelp opens the intro, and recreate destroys and rebuilds the activity as a
        // configuration change would. The pager must come back on the last slide, index 5.
        ActivityController<StartSliderActivity> help = Robolectric.buildActivity(StartSliderActivity.class,
                new Intent().putExtra("forHelp", true)).setup();
        help.recreate();
        ViewPager intro = (ViewPager) help.get().findViewById(R.id.pager);
        assertEquals(5, intro.getCurrentItem());
        String[] titles = {"مردمی", "ویدئو", "عکس", "هنرمندان", "جامع", "منظوم"};
        // Pages are walked from 5 down to 0 without animation. instantiateItem returns the
        // fragment the adapter already holds for that position, so the title read is the one in
        // the pager.
        for (int page = 5; page >= 0; page--) {
            intro.setCurrentItem(page, false);
            View shown = ((Fragment) intro.getAdapter().instantiateItem(intro, page)).getView();
            assertEquals(titles[page], ((TextView) shown.findViewById(R.id.title)).getText().toString());
        }
    }

    static void save(Activity activity, String name) throws Exception {
        // Advances the main looper by one second of clock time so posted layout and animation work
        // finishes before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the activity must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and mkdirs creates the folder
        // on first use.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}

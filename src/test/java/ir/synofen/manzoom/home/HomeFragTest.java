/*
 * Drives the home activity through Robolectric and checks the feed page at pager position 4. Its
 * header links and slides move the outer pager, move an inner pager or start screens. Its content
 * is stored and shown again when offline, behind a retry box. An update offer appears when the
 * installed version is older, and the slider turns on a timer only while the activity runs. The
 * static helpers find pages by pager position and slides by caption, and the other home tests
 * reuse them. Each home(null) call builds a fresh activity, while stored settings and saved slider
 * items carry over between loads in the same test.
 */
package ir.synofen.manzoom.home;

import static ir.synofen.manzoom.auth.AuthHandlerTest.logIn;
import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.SliderItem;
import ir.synofen.manzoom.news.NewsDetailAct;
import ir.synofen.manzoom.settings.Settings;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeFragTest extends JobTest {
    /**
     * Application context, used to read stored settings and to reach the package manager and
     * download service.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    public static ViewPager pages(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.view_pager);
    }

    /** The view of the page at pos of the home pager. */
    public static View page(HomeActivity home, int pos) {
        // Goes through the adapter's getItem and reads that fragment's rootView, so positions
        // follow the adapter's order rather than the order the pager attached its children.
        return ((HomePagerAdapter) pages(home).getAdapter()).getItem(pos).rootView;
    }

    static View header(View home, int block) {
        // Every section of the feed has its own child with id header, so the lookup is scoped to
        // the block first; a plain findViewById on the page would return only the first header in
        // the tree.
        return home.findViewById(block).findViewById(R.id.header);
    }

    /** The built page of a SliderLayout that shows the name. */
    static View slide(View slider, String name) {
        // Takes the slider's first child as its inner pager and each page's second child as its
        // caption TextView; a different slider layout makes these casts fail or the loop miss.
        ViewGroup pager = (ViewGroup) ((ViewGroup) slider).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (((TextView) page.getChildAt(1)).getText().toString().equals(name))
                return page;
        }
        // Null means no built page carries the caption, so callers either assertNotNull it or fail
        // on the click with a NullPointerException.
        return null;
    }

    @Test
    public void headerSectionsAndSlidesOpenTheirPages() {
        HomeActivity home = home(null);
        View feed = page(home, 4);
        // Nobody is logged in yet, so the feed keeps its user button hidden.
        assertEquals(View.GONE, feed.findViewById(R.id.user).getVisibility());
        // The logo switches the outer pager to position 5, the about page.
        feed.findViewById(R.id.logo).performClick();
        assertEquals(5, pages(home).getCurrentItem());
        // The inner pager of page 3 is captured once so each header's choice of inner tab can be
        // read after its click.
        ViewPager writing = (ViewPager) page(home, 3).findViewById(R.id.pager);
        // The reviews header moves the outer pager to 3 with inner tab 1; the news header below
        // reuses the same inner pager and picks tab 2.
        header(feed, R.id.home_reviews).performClick();
        assertEquals(3, pages(home).getCurrentItem());
        assertEquals(1, writing.getCurrentItem());
        home.onBackPressed();
        header(feed, R.id.home_news).performClick();
        assertEquals(2, writing.getCurrentItem());
        // The video slider header moves the outer pager to position 1.
        header(feed, R.id.home_video_slider).performClick();
        assertEquals(1, pages(home).getCurrentItem());
        home.onBackPressed();

        slide(feed.findViewById(R.id.slider), "سایه‌های شهر در جشنواره").performClick();
        // Waits 300 ms of main-looper time, so the news screen, which starts only after that
        // delay, is recorded before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailAct.class.getName(), news.getComponent().getClassName());

        // After logging in, a new activity is built so the feed is drawn in the logged-in state.
        logIn(home, "demo", "1234");
        HomeActivity user = home(null);
        feed = page(user, 4);
        feed.findViewById(R.id.user).performClick();
        // The user button goes to position 6, the user's own page.
        assertEquals(6, pages(user).getCurrentItem());
        feed.findViewById(R.id.login).performClick();
        // The login button now opens a dialog whose email field is filled with the logged-in
        // account's email.
        assertEquals("demo@example.com", ((EditText) latest().findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void theFeedIsKeptForOfflineStartsWithTheRetryBox() throws Exception {
        // Called with null to take the device offline; the info it returns is kept so the later
        // network(online) calls can bring the device back.
        NetworkInfo online = network(null);
        View first = page(home(null), 4);
        // With nothing saved yet, the first offline start shows the connection toast and the retry
        // box, and hides the content.
        assertEquals("از اتصال اینترنت خود اطمینان یابید.", ShadowToast.getTextOfLatestToast());
        assertTrue(first.findViewById(R.id.restart).isShown());
        assertEquals(View.GONE, first.findViewById(R.id.main_content).getVisibility());

        network(online);
        first.findViewById(R.id.restart).performClick();
        // settle lets the reload finish before the wait view, content, stored header colour and
        // three saved slides are checked.
        settle();
        assertEquals(View.GONE, first.findViewById(R.id.wait).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.main_content).getVisibility());
        assertEquals("#00b37b", Settings.getStringVal(ctx, "HEADER_COLOR_KEY", ""));
        assertEquals(3, SliderItem.count(SliderItem.class));

        network(null);
        // Offline again with a new activity: the retry box shows, but the content stays visible,
        // filled from what the earlier load stored.
        View offline = page(home(null), 4);
        assertTrue(offline.findViewById(R.id.restart).isShown());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.main_content).getVisibility());
        assertNotNull(slide(offline.findViewById(R.id.slider), "سایه‌های شهر در جشنواره"));
        // The same home_data response the app fetched supplies the expected titles, so the test
        // tracks the stub data rather than fixed strings.
        JSONObject data = new JSONObject(call("home_data/?v=b"));
        assertEquals(data.getJSONObject("l1").getString("n"), rowTitle(offline, R.id.package_list1));
        assertEquals(data.getJSONObject("n2").getString("n"), rowTitle(offline, R.id.last_news2));

        // The retry fills the rows the saved feed left empty.
        network(online);
        offline.findViewById(R.id.restart).performClick();
        settle();
        String shown = texts(offline);
        // Each key is the assertion message, so a failure names the row that stayed empty.
        for (String key : new String[]{"p1", "r2"})
            assertTrue(key, shown.contains(data.getJSONObject(key).getString("n")));
    }

    static String rowTitle(View view, int block) {
        View row = view.findViewById(block);
        // Some blocks label their rows with a title view and others with a name view; the check
        // for a non-null title picks whichever the block has.
        return ((TextView) row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.name)).getText().toString();
    }

    @Test
    public void aNewerVersionOffersTheDownloadOrLater() {
        // Setting the installed versionCode to 0 makes any version the server reports newer, so
        // each home load offers the update.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 0;
        home(null);
        Dialog offer = latest();
        assertEquals("به روز رسانی جدید", text(offer, R.id.title));
        offer.findViewById(R.id.btn_first).performClick();
        DownloadManager downloads = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first button queues exactly one download request, and its URI is compared with the
        // expected download address.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://sample.example/android/", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        HomeActivity home = home(null);
        latest().findViewById(R.id.btn_second).performClick();
        // The second button puts the update off and stores a last-update time.
        assertNotNull(Settings.getLastUpdate(ctx));
        // Put off, the offer is not made again on the next home load.
        home(null);
        int offers = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.title) instanceof TextView && "به روز رسانی جدید".equals(text(shown, R.id.title)))
                offers++;
        // Three loads are made, but only two offers are counted, so the load after putting it off
        // showed none.
        assertEquals(2, offers);
        View about = ManzoomFragTest.about(home);
        about.findViewById(R.id.update_app).performClick();
        // The about page's update button starts a download directly, without the dialog, bringing
        // the request count from 1 to 2.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void slidesTurnEverySixSecondsWhileHomeIsShown() {
        // Built with a controller rather than home(null) so the test can pause the activity later.
        ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        ViewPager slides = (ViewPager) ((ViewGroup) page(shown.get(), 4).findViewById(R.id.slider)).getChildAt(0);
        int at = slides.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After one six-second period the slider's current item is one lower than it was.
        assertEquals(at - 1, slides.getCurrentItem());
        shown.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Twelve seconds while paused would be two more turns; the unchanged item shows the timer
        // stops on pause.
        assertEquals(at - 1, slides.getCurrentItem());
    }
}

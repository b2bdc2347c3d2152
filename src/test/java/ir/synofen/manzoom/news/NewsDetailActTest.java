/*
 * Robolectric tests for NewsDetailAct, opened with a News that carries only an id. The first test
 * checks the header texts and the comments. It checks that the body is loaded into a WebView that
 * stays hidden until the page reports full progress, and that tapping a related person starts
 * PersonDetail. The second test taps the source, site and channel buttons and checks the URLs they
 * open. It then checks that the Telegram share, the chooser share and the clipboard copy all carry
 * the same text.
 */
package ir.synofen.manzoom.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.person.PersonDetail;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailActTest extends JobTest {

    /**
     * Casts the found view straight to TextView, so a wrong or missing id fails the test with an
     * exception rather than an assertion message.
     */
    public static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The web view's page ends loading, as the web engine reports it. */
    public static WebView shown(Activity act) {
        WebView web = (WebView) act.findViewById(R.id.webview_content);
        // The shadow WebView only records what was loaded, so the activity's own WebChromeClient
        // is called with progress 100 to run its page-end handling.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return web;
    }

    @Test
    public void aNewsItemShowsItsBodyRelatedItemsAndComments() {
        // HomeActivity is built first because the related person's start is later read from this
        // activity's shadow, not from NewsDetailAct's.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        NewsDetailAct act = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("news", new News(1))).setup().get();
        settle();
        assertEquals("آغاز فیلم‌برداری سریال کاروان", text(act, R.id.titr));
        assertEquals("پشت صحنه", text(act, R.id.sutitr));
        assertEquals("۱۴ فروردین ۱۴۰۳ - ۰۹:۳۰", text(act, R.id.date));
        assertEquals("خبر", text(act, R.id.news_type));
        assertEquals("خبرگزاری نمونه", text(act, R.id.source));
        assertTrue(text(act, R.id.lead).startsWith("فیلم‌برداری سریال تاریخی کاروان"));
        WebView web = (WebView) act.findViewById(R.id.webview_content);
        // Before the page reports its end, the WebView is still GONE. It turns VISIBLE only after
        // shown reports progress 100.
        assertEquals(View.GONE, web.getVisibility());
        // The shadow keeps the data passed to loadDataWithBaseURL. The body is expected to begin
        // with a style block and to keep the item's HTML markup.
        String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(body.startsWith("<style>"));
        assertTrue(body.contains("سریال <b>کاروان</b> از صبح امروز"));
        assertEquals(View.VISIBLE, shown(act).getVisibility());
        assertTrue(texts(act.findViewById(R.id.main_comment_lay)).contains("منتظر این سریال هستیم."));

        RecyclerView related = (RecyclerView) act.findViewById(R.id.related_lay).findViewById(R.id.recycler);
        assertEquals(3, related.getAdapter().getItemCount());
        // Position 2 of the three related items is a person. After the main looper runs 400 ms,
        // the start appears on the home activity's shadow with that person's dbId, 2.
        related.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent person = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonDetail.class.getName(), person.getComponent().getClassName());
        assertEquals(2, ((Person) person.getSerializableExtra("person")).dbId);
    }

    @Test
    public void theButtonsOpenTheSourceSiteAndChannelAndShareOrCopyTheItem() {
        NewsDetailAct act = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("news", new News(2))).setup().get();
        settle();
        // Expected data URIs in the same order as the buttons array: the item's source link, the
        // stub server base with android/ replaced by news/2/, and the channel link.
        String[] opened = {"http://news.example/102/", StubServer.start().replace("android/", "news/2/"),
                "https://telegram.me/moviesite_channel"};
        int[] buttons = {R.id.source, R.id.news_to_site, R.id.to_telegram};
        for (int i = 0; i < 3; i++) {
            act.findViewById(buttons[i]).performClick();
            assertEquals(opened[i], shadowOf(act).getNextStartedActivity().getDataString());
        }
        act.findViewById(R.id.share_telegram).performClick();
        Intent telegram = shadowOf(act).getNextStartedActivity();
        // The Telegram share is aimed at the org.telegram.messenger package. Its text starts with
        // the title and a newline and ends with a newline and the site link from opened[1].
        assertEquals("org.telegram.messenger", telegram.getPackage());
        String shared = telegram.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("سایه‌های شهر در راه جشنواره\n"));
        assertTrue(shared.contains("فیلم سایه‌های شهر به بخش مسابقه راه یافت."));
        assertTrue(shared.endsWith("\n" + opened[1]));
        act.findViewById(R.id.share_news).performClick();
        // The plain share is started on the application as a chooser. The intent it wraps in
        // EXTRA_INTENT must carry exactly the Telegram share's text.
        Intent chooser = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        act.findViewById(R.id.copy_news).performClick();
        assertEquals("این خبر در کلیپبورد کپی شد.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying shows a toast and puts the same shared text into the first item of the primary
        // clip.
        assertEquals(shared, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

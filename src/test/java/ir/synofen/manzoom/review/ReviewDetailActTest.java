/*
 * Opens ReviewDetailAct for review 1 and checks what it shows and what its buttons do: the title,
 * movie name and lead, the body loaded into the WebView, the comments, and the intents and
 * clipboard text its taps produce. text and shown come from NewsDetailActTest and read the same
 * view ids here.
 */
package ir.synofen.manzoom.review;

import static ir.synofen.manzoom.news.NewsDetailActTest.shown;
import static ir.synofen.manzoom.news.NewsDetailActTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.premium.PremiumNeedDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewDetailActTest extends JobTest {

    @Test
    public void aReviewShowsItsMovieReviewerBodyAndCommentsAndIsCopiedAsAReview() {
        ReviewDetailAct act = Robolectric.buildActivity(ReviewDetailAct.class,
                new Intent().putExtra("review", new Review(1))).setup().get();
        // After settle the review's content fills the page, even though the full-version dialog is
        // the latest one shown.
        settle();
        // the page is for the full version only
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumNeedDialog);
        assertEquals("شهری که فراموش نمی‌کند", text(act, R.id.titr));
        assertEquals("سایه‌های شهر", text(act, R.id.sutitr));
        assertEquals("مریم کاظمی: سایه‌های شهر فیلمی آرام و تلخ درباره‌ی بازگشت است.", text(act, R.id.lead));
        assertEquals("مشاهده این نقد در سایت نمونه", text(act, R.id.to_site_text));
        WebView web = (WebView) act.findViewById(R.id.webview_content);
        // The body goes into the WebView through loadDataWithBaseURL, so the check reads the data
        // the shadow recorded rather than rendered text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>سایه‌های شهر</b> با ریتمی آرام پیش می‌رود."));
        assertEquals(View.VISIBLE, shown(act).getVisibility());
        assertTrue(texts(act.findViewById(R.id.main_comment_lay)).contains("نقد منصفانه‌ای بود."));

        // Tapping the movie name opens MovieDetail with the review's movie, dbId 1.
        act.findViewById(R.id.sutitr).performClick();
        Intent movie = shadowOf(act).getNextStartedActivity();
        assertEquals(MovieDetail.class.getName(), movie.getComponent().getClassName());
        assertEquals(1, ((BaseMovie) movie.getSerializableExtra("movie")).dbId);
        act.findViewById(R.id.copy_news).performClick();
        assertEquals("این نقد در کلیپبورد کپی شد.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text begins with the review title on its own line.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("شهری که فراموش نمی‌کند\n"));
        act.findViewById(R.id.to_telegram).performClick();
        // The channel button starts an activity whose data is the channel address.
        assertEquals("https://telegram.me/example_channel", shadowOf(act).getNextStartedActivity().getDataString());
    }
}

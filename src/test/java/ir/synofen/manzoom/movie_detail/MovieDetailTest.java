/*
 * Tests MovieDetail: its header, brief rows, favourite, rating, share, gallery and back actions,
 * its tabs, opening by code while offline and recreating, and deep links. Actions that need a user
 * first ask for login, and loginWhenAsked then logs in as demo. The static helpers open, text,
 * icon, submitLogin and loginWhenAsked are shared by the other tests in this package.
 */
package ir.synofen.manzoom.movie_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.media.MediaAct;
import ir.synofen.manzoom.models.BaseMovie;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MovieDetailTest extends JobTest {

    /** Types into the open login dialog and sends it. */
    public static void submitLogin(String user, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // The settle lets the login request finish, so the pending action has run before the
        // caller asserts.
        dialog.findViewById(R.id.login).performClick();
        settle();
    }

    /** Answers "login" in the "login required" dialog, then logs in as demo. */
    public static void loginWhenAsked() {
        // The latest dialog is the "login required" one. Its login button opens the login dialog,
        // which submitLogin then finds as the new latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        settle();
        submitLogin("demo", "1234");
    }

    /** Opens a movie as a list row or a link does; the replies come before its first layout. */
    public static MovieDetail open(long id) {
        // BaseMovie(id) carries only the id, so the screen has to load the rest itself.
        Intent intent = new Intent().putExtra("movie", new BaseMovie(id));
        MovieDetail act = Robolectric.buildActivity(MovieDetail.class, intent).setup().get();
        // The 100 ms idle runs delayed work before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        return act;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View image) {
        // The resource id the image's drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheMovieWithItsBrief() {
        MovieDetail act = open(1);
        View bar = act.getSupportActionBar().getCustomView();
        // The title starts with a space.
        assertEquals(" سایه‌های شهر", text(bar, R.id.action_bar_title));
        assertEquals(R.drawable.add_fav_d, icon(bar.findViewById(R.id.add_fav)));
        assertEquals("7.4", text(act.getWindow().getDecorView(), R.id.rateTop));
        assertEquals("بر اساس 121 رای", text(act.getWindow().getDecorView(), R.id.rate_count));
        // please_rate shows while the user has no rate on this movie.
        assertEquals(View.VISIBLE, act.findViewById(R.id.please_rate).getVisibility());
        assertEquals(R.drawable.brief_tab_h, icon(act.findViewById(R.id.brief_tab)));
        ViewGroup rows = (ViewGroup) act.fragAdapter.getItem(2).rootView.findViewById(R.id.main_lay);
        // showtimes, video, news box and Filimo image, then the rows, then the margin notes
        assertEquals(14, rows.getChildCount());
        assertEquals("صحنه‌ی پایانی سایه‌های شهر در یک برداشت گرفته شد.", text(rows.getChildAt(13), R.id.body_text));
    }

    @Test
    public void favouriteAsksForLoginThenToggles() {
        MovieDetail act = open(1);
        View fav = act.getSupportActionBar().getCustomView().findViewById(R.id.add_fav);
        // Logged out, the tap asks for login. After demo logs in, the favourite is set and the
        // icon becomes add_fav_h.
        fav.performClick();
        loginWhenAsked();
        assertEquals(R.drawable.add_fav_h, icon(fav));
        // the stand-in now answers the movie as a favourite
        MovieDetail again = open(1);
        View favAgain = again.getSupportActionBar().getCustomView().findViewById(R.id.add_fav);
        assertEquals(R.drawable.add_fav_h, icon(favAgain));
        // Now logged in, the tap toggles straight back to add_fav_d without a dialog.
        favAgain.performClick();
        settle();
        assertEquals(R.drawable.add_fav_d, icon(favAgain));
    }

    @Test
    public void rateAsksForLoginThenRemoveTakesItBack() {
        MovieDetail act = open(1);
        Spinner spinner = (Spinner) act.findViewById(R.id.rateSpinner);
        // Picking index 5 sends a rate of 5, after the login prompt.
        spinner.setSelection(5);
        settle();
        loginWhenAsked();
        // (7.4 * 120 + 9 + 5) / 122
        assertEquals("7.4", text(act.getWindow().getDecorView(), R.id.rateTop));
        assertEquals("بر اساس 122 رای", text(act.getWindow().getDecorView(), R.id.rate_count));
        assertEquals("امتیاز شما ثبت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, act.findViewById(R.id.rm_rate).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.please_rate).getVisibility());
        // The result code is RESULT_OK after a rate change.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // Removal brings the count back to 121, shows please_rate again and resets the spinner to
        // 0.
        act.findViewById(R.id.rm_rate).performClick();
        settle();
        assertEquals("بر اساس 121 رای", text(act.getWindow().getDecorView(), R.id.rate_count));
        assertEquals("امتیاز شما حذف شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, act.findViewById(R.id.please_rate).getVisibility());
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void shareGalleryAndBackLeaveTheScreen() {
        MovieDetail act = open(1);
        View bar = act.getSupportActionBar().getCustomView();
        // Share starts a chooser. The wrapped intent's text starts with the movie's sentence and
        // ends with its page address.
        bar.findViewById(R.id.share).performClick();
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("صفحه فیلم سایه‌های شهر تو سینمانگار رو دیدی؟"));
        assertTrue(text, text.endsWith("http://www.cinemanegar.example/title/tt0000101/"));

        // The gallery opens MediaAct with id 1, type "m" and the movie object.
        act.findViewById(R.id.goGallery).performClick();
        Intent gallery = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaAct.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1L, gallery.getLongExtra("id", 0));
        assertEquals("m", gallery.getStringExtra("type"));
        assertNotNull(gallery.getSerializableExtra("obj"));

        assertFalse(act.isFinishing());
        bar.findViewById(R.id.get_back).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void tabsShowCommentsAndEvaluation() {
        MovieDetail act = open(1);
        // The comments tab moves the pager to 1 and swaps the brief and comments tab icons.
        act.findViewById(R.id.comments_tab).performClick();
        settle();
        assertEquals(1, act.fragPager.getCurrentItem());
        assertEquals(R.drawable.comments_tab_h, icon(act.findViewById(R.id.comments_tab)));
        assertEquals(R.drawable.brief_tab_d, icon(act.findViewById(R.id.brief_tab)));
        ViewGroup comments = (ViewGroup) act.fragAdapter.getItem(1).rootView.findViewById(R.id.main_lay);
        assertTrue(comments.getChildCount() >= 3);

        // The eval page has four questions. One yes out of two gives 1 / 2 * 10 = "5/10".
        act.findViewById(R.id.eval_tab).performClick();
        settle();
        View eval = act.fragAdapter.getItem(0).rootView;
        ViewGroup questions = (ViewGroup) eval.findViewById(R.id.main_lay);
        assertEquals(4, questions.getChildCount());
        // admin answered yes, reza no: 5/10 from 2 people
        assertEquals("داستان", text(questions.getChildAt(0), R.id.text));
        assertEquals("5/10", text(questions.getChildAt(0), R.id.rate));
        assertEquals("2 نفر", text(questions.getChildAt(0), R.id.count));
        assertEquals("برای ارزیابی این فیلم کلیک کنید!", text(eval, R.id.go_eval_text));

        // a series asks for the comment in its own words
        View series = open(5).fragAdapter.getItem(1).rootView;
        assertEquals("نظر شما درباره\u200c این سریال چیست؟ اینجا بنویسید...",
                ((EditText) series.findViewById(R.id.comment_text)).getHint().toString());
    }

    @Test
    public void aMovieKnownByItsCodeOpenedOfflineScrollsAndTurnsThenLoads() {
        // network(null) returns the previous NetworkInfo, which is restored below.
        NetworkInfo online = network(null);
        // Opened by the code "tt0000101" alone and offline, so no answer arrives.
        ActivityController<MovieDetail> controller = Robolectric.buildActivity(MovieDetail.class,
                new Intent().putExtra("movie", new BaseMovie("tt0000101"))).setup();
        settle();
        // no answer yet, so no pages: the scroll and the turn keep the screen
        controller.get().findViewById(R.id.scroll).scrollTo(0, 100);
        network(online);
        // Recreated back online, the screen loads the movie and lands on the brief page (index 2)
        // with its tab highlighted.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        MovieDetail act = controller.get();
        assertEquals(" سایه‌های شهر", text(act.getSupportActionBar().getCustomView(), R.id.action_bar_title));
        assertEquals(2, act.fragPager.getCurrentItem());
        assertEquals(R.drawable.brief_tab_h, icon(act.findViewById(R.id.brief_tab)));
    }

    @Test
    public void aLinkWithoutANumericIdClosesTheScreen() {
        // A link with no id, or with a non-numeric id, finishes the screen at once, while "id=1"
        // loads movie 1.
        for (String link : new String[]{"ir.synofen.manzoom://ManzoomMovie", "ir.synofen.manzoom://ManzoomMovie?id=tt0000101"}) {
            MovieDetail act = Robolectric.buildActivity(MovieDetail.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertTrue(link, act.isFinishing());
        }
        MovieDetail act = Robolectric.buildActivity(MovieDetail.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ir.synofen.manzoom://ManzoomMovie?id=1"))).setup().get();
        settle();
        assertFalse(act.isFinishing());
        assertEquals(" سایه‌های شهر", text(act.getSupportActionBar().getCustomView(), R.id.action_bar_title));
    }
}

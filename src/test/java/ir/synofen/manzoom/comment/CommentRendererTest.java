/*
 * Exercises the comments tab of movie 1's detail screen end to end: listing and paging threads,
 * posting comments and replies, liking, reporting, deleting as a superuser, and polling.
 * comments() builds the screen, optionally logs in, and stores the CommentsFrag it finds in the
 * static tab. shown() and row() then read list rows by their body text, and onServer() reads the
 * server's copy of a comment through call(). Guest actions raise a login prompt, and the tests
 * check that finishing that prompt replays only the action that raised it.
 */
package ir.synofen.manzoom.comment;

import static ir.synofen.manzoom.auth.AuthHandlerTest.latest;
import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.auth.AuthHandlerTest;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.movie_detail.CommentsFrag;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.movie_detail.MovieDetailTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment jobs on the comments tab of a movie's page (movie 1 of the seed). */
public class CommentRendererTest extends JobTest {

    /**
     * Set by each comments() call to the fragment it found; the last test reads the renderer
     * through it, so it must follow a comments() call in the same test.
     */
    static CommentsFrag tab;

    /** Opens movie 1, logged in as user unless it is null, and shows its comments tab. */
    static ViewGroup comments(String user, String password) {
        MovieDetail movie = Robolectric.buildActivity(MovieDetail.class,
                new Intent().putExtra("movie", new BaseMovie(1))).setup().get();
        settle();
        if (user != null)
            AuthHandlerTest.logIn(movie, user, password);
        // The CommentsFrag only appears among the support fragments after the tab is tapped and
        // the pending work settles; if none does, an AssertionError is thrown.
        movie.findViewById(R.id.comments_tab).performClick();
        settle();
        for (Fragment page : movie.getSupportFragmentManager().getFragments())
            if (page instanceof CommentsFrag) {
                tab = (CommentsFrag) page;
                return (ViewGroup) page.getView();
            }
        throw new AssertionError("no comments tab");
    }

    /**
     * Rows live in main_lay: each row is a comment, a reply, or the load-more row, which has no
     * body_text.
     */
    static ViewGroup list(ViewGroup page) {
        return (ViewGroup) page.findViewById(R.id.main_lay);
    }

    /** The rows' comment texts, top to bottom. */
    static String shown(ViewGroup page) {
        StringBuilder all = new StringBuilder();
        ViewGroup list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.body_text);
            // A row without body_text is written as [more], so a whole list compares as one
            // newline-ended string such as "a\nb\n[more]\n".
            all.append(body == null ? "[more]" : body.getText().toString()).append('\n');
        }
        return all.toString();
    }

    /** The row showing text; a tap on it opens its panel. */
    static View row(ViewGroup page, String text) {
        ViewGroup list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.body_text);
            if (body != null && body.getText().toString().equals(text)) {
                // The click is made before the row is returned, so every caller gets the row with
                // its action panel already open and its reply, like and report buttons reachable.
                list.getChildAt(i).performClick();
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in\n" + shown(page));
    }

    /**
     * Fetches movie 1's comments with v=2 and f=0, then searches each top-level entry of c and
     * that entry's own c replies for a matching i. Only these two levels are searched. A null
     * result is how the deletion test proves that a comment is gone.
     */
    static JSONObject onServer(long id) throws Exception {
        JSONArray all = new JSONObject(call("comments/1/?v=2&f=0")).getJSONArray("c");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("i") == id)
                return all.getJSONObject(i);
            JSONArray kids = all.getJSONObject(i).getJSONArray("c");
            for (int k = 0; k < kids.length(); k++)
                if (kids.getJSONObject(k).getLong("i") == id)
                    return kids.getJSONObject(k);
        }
        return null;
    }

    @Test
    public void theTabShowsTheNewestThreadsAndLoadsOlderOnes() {
        ViewGroup page = comments(null, null);
        // The first page shows the newest threads, with each thread's replies directly beneath it,
        // followed by the load-more row as child 4.
        assertEquals("اکران این فیلم تمدید شد.\nموسیقی متن را خیلی دوست داشتم.\nبه نظرم کمی طولانی بود.\n"
                + "نسخه‌ی سینمایی ده دقیقه کوتاه‌تر است.\n[more]\n", shown(page));
        View first = list(page).getChildAt(0);
        assertEquals("مدیر سایت", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("+2", ((TextView) first.findViewById(R.id.like_count)).getText().toString());

        // Tapping the load-more row appends the older thread and its reply after the existing
        // rows, and the list then ends in a comment rather than [more].
        list(page).getChildAt(4).performClick();
        settle();
        assertTrue(shown(page), shown(page).endsWith("به نظرم کمی طولانی بود.\nنسخه‌ی سینمایی ده دقیقه کوتاه‌تر است.\n"
                + "فیلم خوش‌ساختی بود، مخصوصا پایانش.\nموافقم، بازی‌ها هم عالی بود.\n"));
    }

    @Test
    public void aGuestsCommentIsSentOnceTheLoginPromptLogsIn() throws Exception {
        ViewGroup page = comments(null, null);
        ((EditText) page.findViewById(R.id.comment_text)).setText("دیدنی بود");
        page.findViewById(R.id.send_comment).performClick();
        // A guest's send opens a login prompt instead of posting; its login button replaces the
        // prompt with the login dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.login).performClick();
        settle();
        assertFalse(prompt.isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, R.id.username, "reza");
        type(login, R.id.password, "4321");
        login.findViewById(R.id.login).performClick();
        settle();

        assertEquals("نظر شما با موفقیت ثبت شد و 5 امتیاز گرفتید!", latest(R.id.title));
        assertTrue(shown(page), shown(page).startsWith("دیدنی بود\n"));
        // After login the pending comment is sent. The server stores it as id 11 wrapped in <b>,
        // while the list shows it plain at the top and the input box is cleared.
        assertEquals("<b>دیدنی بود</b>", onServer(11).getString("t"));
        assertEquals("", ((EditText) page.findViewById(R.id.comment_text)).getText().toString());

        page.findViewById(R.id.send_comment).performClick();
        // Sending with the now-empty box is refused before any request, with the empty-text
        // message.
        assertEquals("لطفا متن پیام را وارد نمایید.", latest(R.id.title));
    }

    @Test
    public void aReplyIsPostedUnderTheComment() throws Exception {
        ViewGroup page = comments("demo", "1234");
        row(page, "به نظرم کمی طولانی بود.").findViewById(R.id.reply_com).performClick();
        // For a regular user reply_com opens a PopupWindow rather than a dialog, found through the
        // application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View write = popup.getContentView();
        // The specLay section is hidden in the reply popup.
        assertEquals(View.GONE, write.findViewById(R.id.specLay).getVisibility());
        ((EditText) write.findViewById(R.id.comment_text)).setText("موافق نیستم");
        write.findViewById(R.id.submit).performClick();
        settle();
        assertFalse(popup.isShowing());
        // The reply becomes the second child of comment 3, after the reply already there, and in
        // the list it sits right below that earlier reply.
        assertEquals("<b>موافق نیستم</b>", onServer(3).getJSONArray("c").getJSONObject(1).getString("t"));
        assertTrue(shown(page), shown(page).contains("کوتاه‌تر است.\nموافق نیستم\n"));
    }

    static int favIcon(ViewGroup page, String text) {
        // Finds the row again, which also taps it, and checks that its panel is open. It then
        // returns the resource id the fav_com drawable was created from, so the icon can be
        // compared against drawable ids.
        View row = row(page, text);
        assertEquals(View.VISIBLE, row.findViewById(R.id.com_panel).getVisibility());
        return shadowOf(((ImageView) row.findViewById(R.id.fav_com)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGuestsLikeIsSentAfterLoginAndBothLikeAndUnlikeStayShown() throws Exception {
        ViewGroup page = comments(null, null);
        row(page, "به نظرم کمی طولانی بود.").findViewById(R.id.fav_com).performClick();
        // Completing the prompt that the guest's like raised sends the like, raising comment 3's l
        // to 1. The icon then shows not_fav_com; after the unlike it shows fav_com and l is back
        // to 0.
        MovieDetailTest.loginWhenAsked();
        assertEquals(1, onServer(3).getInt("l"));
        assertEquals(R.drawable.not_fav_com, favIcon(page, "به نظرم کمی طولانی بود."));

        row(page, "به نظرم کمی طولانی بود.").findViewById(R.id.fav_com).performClick();
        settle();
        assertEquals(0, onServer(3).getInt("l"));
        assertEquals(R.drawable.fav_com, favIcon(page, "به نظرم کمی طولانی بود."));
    }

    @Test
    public void aSuperuserRemovesCommentsAndReplies() throws Exception {
        ViewGroup page = comments("admin", "admin1");
        // For the superuser reply_com asks for deletion confirmation instead of opening a reply
        // popup.
        row(page, "موسیقی متن را خیلی دوست داشتم.").findViewById(R.id.reply_com).performClick();
        assertEquals("آیا از حذف این مورد اطمینان دارید؟", latest(R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        settle();
        row(page, "نسخه‌ی سینمایی ده دقیقه کوتاه‌تر است.").findViewById(R.id.reply_com).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        settle();
        // Both ids are gone from the server and their rows from the list, leaving the two
        // remaining rows and the load-more row.
        assertEquals(null, onServer(5));
        assertEquals(null, onServer(4));
        assertEquals("اکران این فیلم تمدید شد.\nبه نظرم کمی طولانی بود.\n[more]\n", shown(page));
    }

    @Test
    public void aReportIsSentWithItsReasonAndALoginForItReplaysNothingElse() throws Exception {
        ViewGroup page = comments(null, null);
        row(page, "به نظرم کمی طولانی بود.").findViewById(R.id.fav_com).performClick();
        // Cancelling the prompt that the like raised must drop the like entirely; the later login,
        // asked for by the report, must not send it, as the unchanged l of 0 shows.
        ShadowDialog.getLatestDialog().cancel();
        row(page, "اکران این فیلم تمدید شد.").findViewById(R.id.report_com).performClick();
        MovieDetailTest.loginWhenAsked();
        assertEquals(0, onServer(3).getInt("l"));

        row(page, "اکران این فیلم تمدید شد.").findViewById(R.id.report_com).performClick();
        // reason_2 sends state 2, and the report carries u as demo, the user that loginWhenAsked
        // logged in with.
        ShadowDialog.getLatestDialog().findViewById(R.id.reason_2).performClick();
        settle();
        assertEquals("پیام مورد نظر با موفقیت گزارش شد.", latest(R.id.title));
        JSONObject report = log("report_comment").getJSONObject(0);
        assertEquals("demo", report.getString("u"));
        assertEquals("2", report.getJSONObject("q").getString("state"));
    }

    @Test
    public void newerCommentsArrivePerPoll() throws Exception {
        ViewGroup page = comments("demo", "1234");
        // No login is handled for this second screen, so its send goes through on the session the
        // first call stored.
        ViewGroup other = comments(null, null);
        ((EditText) other.findViewById(R.id.comment_text)).setText("تازه");
        other.findViewById(R.id.send_comment).performClick();
        settle();
        assertFalse(shown(page).contains("تازه"));
        // Ten seconds of main-looper time let the first screen's poll run, which puts the newer
        // comment at the top of its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertTrue(shown(page), shown(page).startsWith("تازه\n"));
    }

    @Test
    public void olderCommentsComeAfterAFailedTryAndRebuildsKeepOnlyTheShownPanels() throws Exception {
        ViewGroup page = comments(null, null);
        // Pointing the server address at an unreachable port makes the load-more request fail with
        // the connection toast; StubServer.start() is called before the retry.
        System.setProperty("manzoom.server", "http://localhost:1/android/");
        list(page).getChildAt(4).performClick();
        settle();
        assertEquals("از اتصال اینترنت خود اطمینان یابید.", ShadowToast.getTextOfLatestToast());
        StubServer.start();
        // The next poll takes the waiting cover away; the list is built again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.wait).getVisibility());
        list(page).getChildAt(4).performClick();
        settle();
        assertTrue(shown(page), shown(page).endsWith("فیلم خوش‌ساختی بود، مخصوصا پایانش.\nموافقم، بازی‌ها هم عالی بود.\n"));

        // Reads the fragment's private commentRenderer through reflection. After the list is
        // rebuilt, panels must hold exactly one entry per row, so no panels of discarded rows
        // remain.
        Field field = CommentsFrag.class.getDeclaredField("commentRenderer");
        field.setAccessible(true);
        assertEquals(list(page).getChildCount(), ((CommentRenderer) field.get(tab)).panels.size());
    }
}

/*
 * Tests the latest-comments list on the home screen's writing page. Its rows show who wrote what
 * about which title, further pages load on scrolling until a no-more toast, and a tap opens the
 * commented movie. A comment posted from a person's page appears first after a pull-to-refresh.
 * Both tests build HomeActivity and call settle before reading views. The row, tap, toEnd, pull
 * and writingPage helpers come from NewsListFragTest, and logIn comes from AuthHandlerTest.
 */
package ir.synofen.manzoom.writing;

import static ir.synofen.manzoom.auth.AuthHandlerTest.logIn;
import static ir.synofen.manzoom.news.NewsListFragTest.pull;
import static ir.synofen.manzoom.news.NewsListFragTest.row;
import static ir.synofen.manzoom.news.NewsListFragTest.tap;
import static ir.synofen.manzoom.news.NewsListFragTest.toEnd;
import static ir.synofen.manzoom.news.NewsListFragTest.writingPage;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.person.PersonDetailTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentsListFragTest extends JobTest {

    /**
     * Trims the shown text, so whitespace at either end of a row's text does not affect
     * comparisons.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void theLatestCommentsShowWhatTheyAreOnPageAndOpenIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ListView list = (ListView) writingPage(home, CommentsListFrag.class).findViewById(R.id.movie_list);
        assertEquals(4, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("سارا", text(first, R.id.name));
        assertEquals("قسمت آخر فوق‌العاده بود.", text(first, R.id.text));
        assertEquals("برای سریال خانه‌ی پدری", text(first, R.id.title));

        // Four scrolls to the end take the list from its first 4 rows to 11, after which the
        // latest toast reports that nothing more exists.
        for (int i = 0; i < 4; i++)
            toEnd(list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("مورد دیگری وجود ندارد.", ShadowToast.getTextOfLatestToast());
        assertEquals("اکران این فیلم تمدید شد.", text(row(list, 4), R.id.text));
        // The star view holds the rating as text, 9 for the fifth row.
        assertEquals("9", text(row(list, 4), R.id.star));
        assertEquals("فیلم خوش‌ساختی بود، مخصوصا پایانش.", text(row(list, 9), R.id.text));

        // tap returns the intent that would be started, and the first row's comment belongs to the
        // movie with dbId 5.
        Intent movie = tap(home, row(list, 0));
        assertEquals(MovieDetail.class.getName(), movie.getComponent().getClassName());
        assertEquals(5, ((BaseMovie) movie.getSerializableExtra("movie")).dbId);
    }

    @Test
    public void aCommentSentSinceComesOnTopOnRefresh() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        View page = writingPage(home, CommentsListFrag.class);
        // Opens the person screen for Person(3) with the GO_TO_COMMENTS extra, and the user logs
        // in before the comment is typed and sent.
        PersonDetail person = PersonDetailTest.open(new Intent()
                .putExtra("person", new Person(3)).putExtra("GO_TO_COMMENTS", ""));
        logIn(person, "demo", "1234");
        ((EditText) person.findViewById(R.id.comment_text)).setText("کارگردان محبوبم");
        person.findViewById(R.id.send_comment).performClick();
        // settle follows the send click, so the comment is handled before the home page is pulled.
        settle();

        // Pulling the page built earlier reloads it from the top. The count goes from 4 to 5, the
        // new comment titled for the person is row 0, and the former first comment moves to row 1.
        pull(page);
        ListView list = (ListView) page.findViewById(R.id.movie_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("کارگردان محبوبم", text(row(list, 0), R.id.text));
        assertEquals("برای چهره بهرام صدری", text(row(list, 0), R.id.title));
        assertEquals("قسمت آخر فوق‌العاده بود.", text(row(list, 1), R.id.text));
    }
}

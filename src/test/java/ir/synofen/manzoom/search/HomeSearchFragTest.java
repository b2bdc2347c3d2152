/*
 * Tests the search tab of the home screen: suggestions as the term is typed, opening an artist or
 * a movie from them, the logged pick, the go action with its history, and the no-match notice.
 * searchTab builds a home activity, stores it in the static home and taps the first
 * bottom-navigation item. It must therefore run before pick or row, which read home. type sets the
 * box text and settles, so each check sees the suggestions for the latest term.
 */
package ir.synofen.manzoom.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.person.PersonDetail;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class HomeSearchFragTest extends JobTest {

    /**
     * Shared by pick and row; every test begins with searchTab, which replaces it, so no test
     * reads another test's activity.
     */
    static HomeActivity home;

    static EditText searchTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        settle();
        return (EditText) home.findViewById(R.id.term);
    }

    static void type(EditText box, String text) {
        box.setText(text);
        settle();
    }

    /** Taps the suggestion at the position; the app acts on it 300 ms later. */
    static void pick(int position) {
        ListView list = (ListView) home.findViewById(R.id.search_list);
        // performItemClick calls the list's item listener directly, with the position passed as
        // the row id too.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    /**
     * Reads a text view of a visible child, so the position counts from the first row on screen.
     */
    static String row(int position, int id) {
        ListView list = (ListView) home.findViewById(R.id.search_list);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void suggestionsOpenTheArtistOrMovieAndThePickIsLogged() throws Exception {
        EditText box = searchTab();
        // The two-letter term leaves the list hidden and the advanced search header shown; the
        // longer term below brings up suggestions.
        type(box, "ام");
        assertEquals(View.VISIBLE, home.findViewById(R.id.adv_search_header).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.search_list).getVisibility());
        type(box, "امید");
        assertEquals(View.GONE, home.findViewById(R.id.adv_search_header).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.message).getVisibility());
        assertEquals("امید فرهمند", row(0, R.id.text_title));
        assertEquals("بازیگر", row(0, R.id.brief));
        ListView list = (ListView) home.findViewById(R.id.search_list);
        // The row's adapter item is the Person itself, so its title matches the shown name.
        assertEquals("امید فرهمند", ((Person) list.getItemAtPosition(0)).getTitle());
        pick(0);
        Intent person = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonDetail.class.getName(), person.getComponent().getClassName());
        assertEquals(1, ((Person) person.getSerializableExtra("person")).dbId);
        // Entry 0 is the pick just made: t holds the typed term, i the picked id, and ty is "true"
        // for an artist; the movie pick below logs "false".
        JSONObject logged = log("search_log").getJSONObject(0).getJSONObject("q");
        assertEquals("امید", logged.getString("t"));
        assertEquals("1", logged.getString("i"));
        assertEquals("true", logged.getString("ty"));

        type(box, "سنگر");
        assertEquals("فیلم ۱۳۶۷", row(0, R.id.brief));
        pick(0);
        // Movies are opened for a result with request code 2, unlike artists, which are opened
        // with a plain start.
        ShadowActivity.IntentForResult movie = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MovieDetail.class.getName(), movie.intent.getComponent().getClassName());
        assertEquals(4, ((BaseMovie) movie.intent.getSerializableExtra("movie")).dbId);
        assertEquals(2, movie.requestCode);
        assertEquals("false", log("search_log").getJSONObject(1).getJSONObject("q").getString("ty"));
    }

    @Test
    public void goSearchesTheTermAndKeepsItOnceInTheHistory() {
        EditText box = searchTab();
        for (int i = 0; i < 2; i++) {
            // The spaces around the term are trimmed before the search and the box is emptied
            // afterwards; running the search twice still leaves one history row.
            type(box, " سایه ");
            box.onEditorAction(EditorInfo.IME_ACTION_GO);
            Intent search = shadowOf(home).getNextStartedActivity();
            assertEquals(SearchResultAct.class.getName(), search.getComponent().getClassName());
            assertEquals("سایه", search.getStringExtra("term"));
            assertEquals("", box.getText().toString());
        }
        // Both counts are 1: one row titled with the term and no other rows at all.
        assertEquals(1, SearchHistory.count(SearchHistory.class, "title = ?", new String[]{"سایه"}));
        assertEquals(1, SearchHistory.count(SearchHistory.class));

        home.findViewById(R.id.adv_search_header).performClick();
        assertEquals(AdvSearchAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noMatchSaysSoAndTheNoticeGoesWithTheTerm() {
        EditText box = searchTab();
        type(box, "ناموجود");
        TextView message = (TextView) home.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("نتیجه ای یافت نشد", message.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.search_list).getVisibility());
        // Shortening the term hides the notice again and brings back the header.
        type(box, "نا");
        assertEquals(View.VISIBLE, home.findViewById(R.id.adv_search_header).getVisibility());
        assertEquals(View.GONE, message.getVisibility());
    }
}

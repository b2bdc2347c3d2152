/*
 * Checks the poll results page reached from the home pager. Tapping see_result on the second poll
 * of page 4 moves the pager to page 10, and that page's title and bars are compared with the "p2"
 * entry of the home data fetched through call(). The expected bar text is built in the same "name
 * percent%" form that PollHomeHandlerTest.bars reads back. A second test rebuilds the activity and
 * finds the results again by scanning the fragment manager for a PollFrag.
 */
package ir.synofen.manzoom.poll;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeFragTest.page;
import static ir.synofen.manzoom.home.HomeFragTest.pages;
import static ir.synofen.manzoom.poll.PollHomeHandlerTest.bars;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PollFragTest extends JobTest {

    @Test
    public void seeResultsShowsThePollsBarsAndGoesBack() throws Exception {
        HomeActivity home = home(null);
        page(home, 4).findViewById(R.id.poll2).findViewById(R.id.see_result).performClick();
        View results = page(home, 10);
        assertEquals(10, pages(home).getCurrentItem());
        JSONObject poll = new JSONObject(call("home_data/?v=b")).getJSONObject("p2");
        assertEquals(poll.getString("n"), ((TextView) results.findViewById(R.id.title)).getText().toString());
        StringBuilder expected = new StringBuilder();
        JSONArray answers = poll.getJSONArray("i");
        for (int i = 0; i < answers.length(); i++)
            expected.append(answers.getJSONObject(i).getString("n")).append("  ").append(answers.getJSONObject(i).getInt("p")).append("%\n");
        assertEquals(expected.toString(), bars(results));

        results.findViewById(R.id.go_back).performClick();
        // go_back returns the pager to the poll page it came from, page 4.
        assertEquals(4, pages(home).getCurrentItem());
    }

    @Test
    public void theResultsStayShownWhenTurned() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        page(controller.get(), 4).findViewById(R.id.poll2).findViewById(R.id.see_result).performClick();
        controller.recreate();
        settle();
        View results = null;
        // After recreate the pager index is not used; the results are taken from whichever
        // fragment is a PollFrag, and the last match wins if there are several.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments())
            if (page instanceof PollFrag)
                results = page.getView();
        JSONObject poll = new JSONObject(call("home_data/?v=b")).getJSONObject("p2");
        assertEquals(poll.getString("n"), ((TextView) results.findViewById(R.id.title)).getText().toString());
        // Only the number of bars is compared here: one child of answers_lay for each answer in
        // "i".
        assertEquals(poll.getJSONArray("i").length(), ((ViewGroup) results.findViewById(R.id.answers_lay)).getChildCount());
    }
}

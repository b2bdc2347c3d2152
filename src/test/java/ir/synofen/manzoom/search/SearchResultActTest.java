/*
 * Drives the search results activity under Robolectric. Each run starts the activity with a search
 * term in its intent, calls settle, and then reads the action bar, the result list or the message
 * view. One test checks several things: the title echoes the term, repeated scrolls to the end
 * load further pages until a no-more toast appears, and a term that matches nothing shows the
 * empty-result message. The static helpers search and names are package-visible so that other
 * tests can reuse them.
 */
package ir.synofen.manzoom.search;

import static ir.synofen.manzoom.news.NewsListFragTest.name;
import static ir.synofen.manzoom.news.NewsListFragTest.toEnd;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchResultActTest extends JobTest {

    static SearchResultAct search(Intent intent) {
        SearchResultAct act = Robolectric.buildActivity(SearchResultAct.class, intent).setup().get();
        // The activity is returned only after settle() from JobTest has run, so callers read the
        // views as they stand once that call is done.
        settle();
        return act;
    }

    /** The first count names the result list shows, scrolled through from the top. */
    static String names(ListView list, int count) {
        StringBuilder all = new StringBuilder();
        // Each name is followed by a '|', the last one included, so a count of 3 gives three names
        // and three bars, and a count of 0 gives the empty string.
        for (int i = 0; i < count; i++)
            all.append(name(list, i)).append('|');
        return all.toString();
    }

    @Test
    public void theResultsPageOnToTheLastMatchWithoutRepeatsOrSayThereIsNone() {
        SearchResultAct act = search(new Intent().putExtra("term", "ی"));
        assertEquals("ی", ((TextView) act.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title)).getText().toString());
        ListView list = (ListView) act.findViewById(R.id.movie_list);
        assertEquals("شب‌های گفتگو|کاروان|خانه‌ی پدری|", names(list, 3));
        // toEnd is called three times in a row, and the assertions below expect that by then every
        // match is loaded and the latest toast is the no-more-items message.
        toEnd(list);
        toEnd(list);
        toEnd(list);
        assertEquals("مورد دیگری وجود ندارد.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("شب‌های گفتگو|کاروان|خانه‌ی پدری|آخرین سنگر|خنده‌های تابستان|راه بی‌بازگشت|سایه‌های شهر|",
                names(list, 7));

        // A second activity is built with a term that has no match, and its message view must be
        // visible with the empty-result text.
        TextView message = (TextView) search(new Intent().putExtra("term", "ناموجود")).findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("جستجوی شما نتیجه‌ای در بر نداشت!", message.getText().toString());
    }
}

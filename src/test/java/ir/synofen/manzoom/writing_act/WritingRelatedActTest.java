/*
 * Follows the path from an artist's page to the activity listing the news and reviews tied to that
 * artist. It opens PersonDetail for Person(1), clicks the second child of the bio page's main
 * layout, and starts WritingRelatedAct with the intent that click produced. It then checks the tab
 * labels and the starting page, the news items shown, and that clicking the review tab moves the
 * pager to page 0 with the artist's reviews.
 */
package ir.synofen.manzoom.writing_act;

import static ir.synofen.manzoom.news.NewsListFragTest.name;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.news.NewsListFrag;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.person.PersonDetailTest;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.review.ReviewListFrag;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WritingRelatedActTest extends JobTest {

    /**
     * Returns the list view of the first fragment of the given type, or throws with the type's
     * name so that the failure shows which one was missing.
     */
    static ListView list(WritingRelatedAct act, Class<?> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (ListView) f.getView().findViewById(R.id.movie_list);
        throw new AssertionError(type.getName());
    }

    @Test
    public void anArtistsRelatedNewsAndReviewsAreOnlyTheirs() {
        PersonDetail person = PersonDetailTest.open(new Intent().putExtra("person", new Person(1)));
        ViewGroup bio = (ViewGroup) PersonDetailTest.page(person, 2).findViewById(R.id.main_lay);
        bio.getChildAt(1).performClick();
        // Robolectric records the started intent rather than launching it, so the next activity is
        // built from that intent by hand.
        Intent intent = shadowOf(person).getNextStartedActivity();
        WritingRelatedAct act = Robolectric.buildActivity(WritingRelatedAct.class, intent).setup().get();
        settle();
        // The news label carries a count in brackets, 3 here, while the review label carries none.
        assertEquals("اخبار (3)", ((TextView) act.findViewById(R.id.news)).getText().toString());
        assertEquals("نقدها", ((TextView) act.findViewById(R.id.review)).getText().toString());
        // The activity opens on page 1, the news page, and reviews sit on page 0.
        assertEquals(1, act.fragPager.getCurrentItem());

        ListView news = list(act, NewsListFrag.class);
        assertEquals(4, news.getAdapter().getCount());
        assertEquals("اکران دوباره‌ی آخرین سنگر", name(news, 0));
        assertEquals("سایه‌های شهر در راه جشنواره", name(news, 2));
        act.findViewById(R.id.review).performClick();
        settle();
        assertEquals(0, act.fragPager.getCurrentItem());
        ListView reviews = list(act, ReviewListFrag.class);
        assertEquals(3, reviews.getAdapter().getCount());
        assertEquals("ایستادگی در قاب", name(reviews, 0));
        assertEquals("شهری که فراموش نمی‌کند", name(reviews, 1));
    }
}

/*
 * Checks the reviews tab of the home screen and its list adapter, using row, name, tap, toEnd and
 * writingPage from NewsListFragTest. The first test reads one row's movie, title and reviewer,
 * pages to the end with toEnd and opens a review. The second builds a ReviewListAdapter on a bare
 * Activity with one review that has a picture and one that has none, then hands it to
 * recycledRowDropsThePicture.
 */
package ir.synofen.manzoom.review;

import static ir.synofen.manzoom.news.NewsListFragTest.name;
import static ir.synofen.manzoom.news.NewsListFragTest.recycledRowDropsThePicture;
import static ir.synofen.manzoom.news.NewsListFragTest.row;
import static ir.synofen.manzoom.news.NewsListFragTest.tap;
import static ir.synofen.manzoom.news.NewsListFragTest.toEnd;
import static ir.synofen.manzoom.news.NewsListFragTest.writingPage;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.Review;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReviewListFragTest extends JobTest {

    @Test
    public void theReviewsTabShowsMovieAndReviewerAndPagesToTheEnd() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ListView list = (ListView) writingPage(home, ReviewListFrag.class).findViewById(R.id.movie_list);
        // The first page holds five rows; the first toEnd adds two more, and the second adds none
        // and shows the no-more toast.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("سفری به گذشته", name(list, 0));
        View first = row(list, 1);
        assertEquals("خانه‌ای برای همه", ((TextView) first.findViewById(R.id.name)).getText().toString().trim());
        assertEquals("خانه‌ی پدری", ((TextView) first.findViewById(R.id.sutitr)).getText().toString());
        assertEquals("علی توکلی", ((TextView) first.findViewById(R.id.reviewer)).getText().toString());

        toEnd(list);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("شهری که فراموش نمی‌کند", name(list, 5));
        toEnd(list);
        assertEquals("مورد دیگری وجود ندارد.", ShadowToast.getTextOfLatestToast());

        // Row 5 is the first row of the second page, the review with dbId 1.
        Intent detail = tap(home, row(list, 5));
        assertEquals(ReviewDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Review) detail.getSerializableExtra("review")).dbId);
    }

    @Test
    public void aRowRecycledForAReviewWithoutAPictureDropsTheOldPicture() {
        Activity act = Robolectric.setupActivity(Activity.class);
        ArrayList<Review> reviews = new ArrayList<>();
        // StubServer.start returns the base URL ending in android/; swapping that part for
        // img/r2.png points the picture at the stub.
        reviews.add(new Review("خانه‌ای برای همه", StubServer.start().replace("android/", "img/r2.png"), 2, "", "", "علی توکلی", "خانه‌ی پدری"));
        // The null picture is the case the shared check needs: a row first used for review 2 must
        // not keep its picture when reused for this one.
        reviews.add(new Review("نقد بی‌عکس", null, 3, "", "", "علی توکلی", "کاروان"));
        recycledRowDropsThePicture(new ReviewListAdapter(act, R.layout.review_list_item, reviews, null, null));
    }
}

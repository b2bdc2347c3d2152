/*
 * Tests the home screen's media tab: its video list grows by paging when scrolled to the end, a
 * video row starts a player activity, and its photo page shows a grid. mediaTab and page find the
 * fragments, and each test settles after a click so queued work has finished before it asserts.
 */
package ir.synofen.manzoom.media;

import static ir.synofen.manzoom.news.NewsListFragTest.row;
import static ir.synofen.manzoom.news.NewsListFragTest.toEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MediaFragTest extends JobTest {

    /**
     * Clicks the second bottom-navigation item (index 1), settles, then returns the first
     * MediaFrag among the activity's fragments. Throws AssertionError if the tab produced none.
     */
    static MediaFrag mediaTab(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MediaFrag)
                return (MediaFrag) f;
        throw new AssertionError();
    }

    /**
     * Searches MediaFrag's child fragments, not the activity's, by instanceof and returns that
     * fragment's view. The error carries the class name, so a failing test names the missing page.
     */
    static View page(MediaFrag media, Class<?> type) {
        for (Fragment f : media.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError(type.getName());
    }

    @Test
    public void theLatestVideosPageOnAndOneWithAFileLinkPlaysItself() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        MediaFrag media = mediaTab(home);
        // The pager opens on index 1, the video page, without any tab being clicked.
        assertEquals(1, ((ViewPager) media.findViewById(R.id.pager)).getCurrentItem());
        ListView videos = (ListView) page(media, VideoListFrag.class).findViewById(R.id.movie_list);
        assertEquals(4, videos.getAdapter().getCount());
        // The count goes from 4 to 5, and it is checked only after both calls to the end of the
        // list.
        toEnd(videos);
        toEnd(videos);
        assertEquals(5, videos.getAdapter().getCount());
        assertEquals("آنونس سایه‌های شهر", ((TextView) row(videos, 3).findViewById(R.id.description)).getText().toString());

        // Row 2 shows its download layout, and tapping its image yields an intent for
        // NewVideoShowAct. MediaActTest.tap returns the intent that was started.
        View trailer = row(videos, 2);
        assertEquals("آنونس راه بی‌بازگشت", ((TextView) trailer.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, trailer.findViewById(R.id.downloadLay).getVisibility());
        Intent play = MediaActTest.tap(home, trailer.findViewById(R.id.image));
        assertEquals(NewVideoShowAct.class.getName(), play.getComponent().getClassName());
        NewVideoShowAct show = Robolectric.buildActivity(NewVideoShowAct.class, play).setup().get();
        // The VideoView is the first child of the content view's first child. Its URI must be the
        // server base with "android/" replaced by "media/trailer2.mp4", so the player loads the
        // file from the row's link.
        ViewGroup player = (ViewGroup) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(StubServer.start().replace("android/", "media/trailer2.mp4"),
                shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
    }

    @Test
    public void theLatestPhotosPageOnToTheEnd() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        MediaFrag media = mediaTab(home);
        // Clicking the photo view switches the pager to the photo page. The settle must come
        // before PhotoListFrag is looked up.
        media.findViewById(R.id.photo).performClick();
        settle();
        GridView photos = (GridView) page(media, PhotoListFrag.class).findViewById(R.id.gridView);
        // The first load holds six photos; items 1 and 5 are checked by their name field.
        assertEquals(6, photos.getAdapter().getCount());
        assertEquals("آخرین سنگر", ((Photo) photos.getAdapter().getItem(1)).name);
        assertEquals("امید فرهمند در سایه‌های شهر", ((Photo) photos.getAdapter().getItem(5)).name);
    }
}

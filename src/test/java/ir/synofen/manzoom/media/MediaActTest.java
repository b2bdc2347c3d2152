/*
 * Tests the media screen for an artist, which has a photo tab at pager index 0 and a video tab at
 * index 1. The open helper builds the screen from a Person and its counts the way the artist page
 * does. page finds a fragment's view by type, and tap clicks and lets the press animation finish
 * before reading the started screen. Tests check the tab titles, the first tab chosen, playing a
 * video, opening photos full screen, an artist with no videos, and that both lists survive a
 * recreate.
 */
package ir.synofen.manzoom.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.gallery.FullScreenGalleryAct;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Photo;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MediaActTest extends JobTest {

    /** Opens a person's media as the artist page does. */
    public static MediaAct open(long id, int photos, int videos) {
        Person person = new Person(id);
        // The counts set here are the numbers shown in the tab titles; the id is also passed as
        // its own extra, with type p.
        person.imagesCount = photos;
        person.videosCount = videos;
        MediaAct act = Robolectric.buildActivity(MediaAct.class, new Intent()
                .putExtra("obj", person).putExtra("id", id).putExtra("type", "p")).setup().get();
        settle();
        return act;
    }

    public static View page(Activity act, Class<?> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        // Fails the test, naming the fragment type, when no such fragment is attached.
        throw new AssertionError(type.getName());
    }

    /** Taps the view and lets its press animation end; returns the screen it started. */
    public static Intent tap(Activity act, View view) {
        view.performClick();
        // 400 ms of main-looper time covers the press animation, after which the screen has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void anArtistsMediaOpensOnVideosThatPlayAndPhotosThatOpenFullScreen() {
        MediaAct act = open(1, 3, 1);
        assertEquals("عکس (3)", ((TextView) act.findViewById(R.id.photo)).getText().toString());
        assertEquals("ویدئو (1)", ((TextView) act.findViewById(R.id.video)).getText().toString());
        // With at least one video the screen opens on the video tab, index 1.
        assertEquals(1, act.fragPager.getCurrentItem());
        ListView videos = (ListView) page(act, VideoListFrag.class).findViewById(R.id.movie_list);
        // The adapter has one row beyond the videos, so one video gives a count of 2.
        assertEquals(1, videos.getAdapter().getCount() - 1);
        View row = videos.getChildAt(0);
        assertEquals("آنونس سایه‌های شهر", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // The download area of the row stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.downloadLay).getVisibility());
        Intent play = tap(act, row.findViewById(R.id.play));
        assertEquals(VideoShowAct.class.getName(), play.getComponent().getClassName());
        VideoShowAct show = Robolectric.buildActivity(VideoShowAct.class, play).setup().get();
        WebView web = (WebView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
        // The web view loads the stub server's address with android/ replaced by embed/1/, using
        // the video's id.
        assertEquals(StubServer.start().replace("android/", "embed/1/"), shadowOf(web).getLastLoadedUrl());

        act.findViewById(R.id.photo).performClick();
        settle();
        assertEquals(0, act.fragPager.getCurrentItem());
        GridView photos = (GridView) page(act, PhotoListFrag.class).findViewById(R.id.gridView);
        assertEquals(3, photos.getAdapter().getCount());
        // newest first; the viewer gets them oldest first, at the tapped one
        Intent full = tap(act, photos.getChildAt(0));
        assertEquals(FullScreenGalleryAct.class.getName(), full.getComponent().getClassName());
        ArrayList<Photo> pics = (ArrayList<Photo>) full.getSerializableExtra("pics");
        assertEquals(3, pics.size());
        // The position extra indexes into the reversed list, and the photo there is the one
        // tapped.
        assertEquals("پشت صحنه‌ی خانه‌ی پدری", pics.get(full.getIntExtra("position", -1)).name);
    }

    @Test
    public void anArtistWithoutVideosOpensOnThePhotos() {
        MediaAct act = open(5, 1, 0);
        // With no videos the screen opens on the photo tab, and the video list shows its message
        // view.
        assertEquals(0, act.fragPager.getCurrentItem());
        assertEquals(View.VISIBLE, page(act, VideoListFrag.class).findViewById(R.id.message).getVisibility());
        assertEquals(1, ((GridView) page(act, PhotoListFrag.class).findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void anArtistsMediaKeepsItsOwnPhotosAndVideosAfterRotation() {
        // No counts are set on this Person; the lists still come out with one video and three
        // photos after recreate, so they are loaded again for the same artist.
        Person person = new Person(1);
        ActivityController<MediaAct> controller = Robolectric.buildActivity(MediaAct.class, new Intent()
                .putExtra("obj", person).putExtra("id", 1L).putExtra("type", "p")).setup();
        settle();
        controller.recreate();
        settle();
        MediaAct act = controller.get();
        assertEquals(1, ((ListView) page(act, VideoListFrag.class).findViewById(R.id.movie_list)).getAdapter().getCount() - 1);
        assertEquals(3, ((GridView) page(act, PhotoListFrag.class).findViewById(R.id.gridView)).getAdapter().getCount());
    }
}

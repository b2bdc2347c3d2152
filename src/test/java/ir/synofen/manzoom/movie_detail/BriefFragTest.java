/*
 * Tests the rows of MovieDetail's brief page, which is pager item 2. It checks row titles and that
 * a director's name, the video, the news box and the image box open their pages. A second movie
 * covers a download box, a video that plays in NewVideoShowAct, and a download confirmed through a
 * dialog that leads to the system downloads view.
 */
package ir.synofen.manzoom.movie_detail;

import static ir.synofen.manzoom.movie_detail.MovieDetailTest.open;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.media.NewVideoShowAct;
import ir.synofen.manzoom.media.VideoShowAct;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.writing_act.WritingRelatedAct;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BriefFragTest extends JobTest {

    static ViewGroup rows(MovieDetail act) {
        // Brief is adapter item 2; main_lay holds its rows in display order.
        return (ViewGroup) act.fragAdapter.getItem(2).rootView.findViewById(R.id.main_lay);
    }

    /**
     * Clicks, idles 400 ms for delayed click handling, and returns the next started activity, or
     * null if none was started.
     */
    static Intent afterTap(MovieDetail act, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void rowsAndBoxesOpenTheirPages() {
        MovieDetail act = open(1);
        ViewGroup rows = rows(act);
        // the plot summary has no title; the margin notes have one
        assertEquals(View.GONE, rows.getChildAt(4).findViewById(R.id.title_text).getVisibility());
        assertEquals("حواشی", text(rows.getChildAt(12), R.id.title_text).trim());

        // Row 7 is the director. The first child of its body_text links to the person with dbId 3.
        View director = rows.getChildAt(7);
        assertEquals("کارگردان", text(director, R.id.title_text));
        Intent person = afterTap(act, ((ViewGroup) director.findViewById(R.id.body_text)).getChildAt(0));
        assertEquals(PersonDetail.class.getName(), person.getComponent().getClassName());
        assertEquals(3, ((Person) person.getSerializableExtra("person")).dbId);

        // For movie 1, play starts VideoShowAct and the download layout stays hidden.
        Intent video = afterTap(act, rows.getChildAt(1).findViewById(R.id.play));
        assertEquals(VideoShowAct.class.getName(), video.getComponent().getClassName());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.downloadLay).getVisibility());

        // The news box starts WritingRelatedAct with id 1 and type "m".
        Intent news = afterTap(act, rows.getChildAt(2));
        assertEquals(WritingRelatedAct.class.getName(), news.getComponent().getClassName());
        assertEquals(1L, news.getLongExtra("id", 0));
        assertEquals("m", news.getStringExtra("type"));

        // The image box opens a VIEW intent whose address carries the movie's code.
        Intent filimo = afterTap(act, rows.getChildAt(3));
        assertEquals(Intent.ACTION_VIEW, filimo.getAction());
        assertEquals("http://vod.example/tt0000101/", filimo.getDataString());
    }

    @Test
    public void downloadBoxAndVideoDownload() {
        MovieDetail act = open(2);
        ViewGroup rows = rows(act);
        // In movie 2 the first row is a download box that opens an address with that movie's code.
        Intent box = afterTap(act, rows.getChildAt(0));
        assertEquals("http://download.example/tt0000102/", box.getDataString());

        View video = rows.getChildAt(1);
        Intent play = afterTap(act, video.findViewById(R.id.play));
        assertEquals(NewVideoShowAct.class.getName(), play.getComponent().getClassName());
        // The download button asks for confirmation first. Its yes button leads to
        // ACTION_VIEW_DOWNLOADS.
        video.findViewById(R.id.download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(act).getNextStartedActivity().getAction());
    }
}

/*
 * Checks the full-screen photo viewer and the gallery grid. A photo opened from the media screen's
 * photo list shows its caption lines, toggles its extra panel when tapped, and links its artists
 * and movie through URLSpans to the person and movie screens. text() normalises spacing before
 * comparing, and follow() turns a clicked link into the target activity's class name and id. The
 * second test builds a person with two pictures and checks that the grid and title survive
 * recreation.
 */
package ir.synofen.manzoom.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.media.MediaAct;
import ir.synofen.manzoom.media.MediaActTest;
import ir.synofen.manzoom.media.PhotoListFrag;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.premium.PremiumNeedDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FullScreenGalleryActTest extends JobTest {

    /** The view's text with its runs of spaces made one. */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim();
    }

    /** Follows the link of the text view at the index to the screen that takes it. */
    static String follow(FullScreenGalleryAct act, TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)[index].onClick(view);
        // The span's onClick starts an activity. Its intent is resolved through the package
        // manager to the handling activity, and the id query parameter of the intent's data is
        // appended, giving for example the PersonDetail class name followed by " 1".
        Intent link = shadowOf(act).getNextStartedActivity();
        ResolveInfo to = act.getPackageManager().resolveActivity(link, 0);
        return to.activityInfo.name + " " + link.getData().getQueryParameter("id");
    }

    @Test
    public void aPhotoShowsItsCaptionWithLinksToItsMovieAndArtists() {
        MediaAct media = MediaActTest.open(1, 3, 1);
        media.findViewById(R.id.photo).performClick();
        settle();
        GridView photos = (GridView) MediaActTest.page(media, PhotoListFrag.class).findViewById(R.id.gridView);
        Intent intent = MediaActTest.tap(media, photos.getChildAt(0));
        FullScreenGalleryAct act = Robolectric.buildActivity(FullScreenGalleryAct.class, intent).setup().get();
        // Opening the viewer also shows a PremiumNeedDialog, which is only checked for and left
        // open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumNeedDialog);
        // The viewer opens on pager item 2.
        assertEquals(2, act.viewPager.getCurrentItem());
        View page = null;
        // The pager holds several pages as children in no fixed order, so the page is found by its
        // title rather than by index.
        for (int i = 0; i < act.viewPager.getChildCount(); i++)
            if (text(act.viewPager.getChildAt(i), R.id.title).equals("پشت صحنه‌ی خانه‌ی پدری"))
                page = act.viewPager.getChildAt(i);
        assertEquals("سریال: خانه‌ی پدری", text(page, R.id.movie_name));
        assertEquals("نوع عکس: پشت صحنه", text(page, R.id.image_type));
        assertEquals("هنرمندان: تینا رستگار ، امید فرهمند", text(page, R.id.persons));

        View panel = page.findViewById(R.id.extraPanel);
        int shown = panel.getVisibility();
        page.findViewById(R.id.imgDisplay).performClick();
        // Tapping the image flips the extra panel's visibility, whichever state it started in.
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, panel.getVisibility());

        // The second link in the artists line leads to PersonDetail with id 1, and the only link
        // in the movie line leads to MovieDetail with id 5.
        assertEquals(PersonDetail.class.getName() + " 1", follow(act, (TextView) page.findViewById(R.id.persons), 1));
        assertEquals(MovieDetail.class.getName() + " 5", follow(act, (TextView) page.findViewById(R.id.movie_name), 0));
    }

    @Test
    public void aGalleryKeepsItsPicturesAndTitleAfterRotation() {
        Person person = new Person(1);
        person.name = "امید فرهمند";
        ArrayList<String> small = new ArrayList<>();
        // StubServer.start() returns the server's base ending in android/; replacing that part
        // gives image addresses on the same host.
        small.add(StubServer.start().replace("android/", "img/f1.png"));
        small.add(StubServer.start().replace("android/", "img/f3.png"));
        person.setSmallPics(small);
        person.setPics(small);
        ActivityController<GalleryAct> controller = Robolectric.buildActivity(GalleryAct.class,
                new Intent().putExtra("pic_obj_key", person)).setup();
        controller.recreate();
        GalleryAct act = controller.get();
        // After recreation the grid still has both pictures and the title still shows the person's
        // name.
        assertEquals(2, ((GridView) act.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("امید فرهمند", ((TextView) act.findViewById(R.id.title)).getText().toString());
    }
}

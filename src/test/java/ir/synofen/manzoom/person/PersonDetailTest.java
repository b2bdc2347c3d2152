/*
 * Robolectric tests for PersonDetail, an artist screen whose pager holds comments, movies and bio
 * tabs. The open helpers build the activity and run the main looper so the replies are in before
 * any check. page finds a tab's fragment by the tag FragmentStatePagerAdapter gives it, and icon
 * reads which drawable resource an ImageView shows; the selected tab and the favourite state are
 * checked that way. The tests cover the starting tab chosen from the data, the bio links, gallery
 * and share, favouriting after login, deep links, loading after a rotation while offline, and
 * refused links.
 */
package ir.synofen.manzoom.person;

import static ir.synofen.manzoom.auth.AuthHandlerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.media.MediaAct;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.movie_detail.MovieDetailTest;
import ir.synofen.manzoom.premium.PremiumNeedDialog;
import ir.synofen.manzoom.utils.FragmentStatePagerAdapter;
import ir.synofen.manzoom.writing_act.WritingRelatedAct;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PersonDetailTest extends JobTest {

    /** Opens an artist's page; the replies come before its first layout. */
    public static PersonDetail open(Intent intent) {
        PersonDetail act = Robolectric.buildActivity(PersonDetail.class, intent).setup().get();
        // Running the main looper 100 ms forward before settle is what lets the delayed replies
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        return act;
    }

    static PersonDetail open(long id) {
        // Wraps a numeric id in a Person under the person extra, the same form the other screens
        // pass.
        return open(new Intent().putExtra("person", new Person(id)));
    }

    /** The view of tab 0 (comments), 1 (movies) or 2 (bio). */
    public static View page(PersonDetail act, int tab) {
        // The tag is built from the pager id and the tab position. A tab whose fragment was never
        // created gives null here, and then getView throws NullPointerException.
        return act.getSupportFragmentManager()
                .findFragmentByTag(FragmentStatePagerAdapter.makeFragmentName(R.id.pager, tab)).getView();
    }

    static int icon(View image) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with values such as bio_h or add_fav_d.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static View bar(PersonDetail act) {
        return act.getSupportActionBar().getCustomView();
    }

    @Test
    public void opensOnTheBioWithItsNotesRelatedNewsGalleryAndShare() {
        PersonDetail act = open(1);
        // the page is for the full version only
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumNeedDialog);
        // The action bar title is expected with a leading space, exactly as the screen shows it.
        assertEquals(" امید فرهمند", ((TextView) bar(act).findViewById(R.id.action_bar_title)).getText().toString());
        // A person with a bio opens on tab 2, and the bio tab's icon switches to bio_h.
        assertEquals(2, act.fragPager.getCurrentItem());
        assertEquals(R.drawable.bio_h, icon(act.findViewById(R.id.bio_tab)));
        String bio = texts(page(act, 2));
        assertTrue(bio, bio.contains("با نقش‌آفرینی در آخرین سنگر شناخته شد."));
        assertTrue(bio, bio.contains("امید فرهمند پیش از بازیگری معلم ریاضی بود."));

        ViewGroup rows = (ViewGroup) page(act, 2).findViewById(R.id.main_lay);
        // Row 1 of the bio page opens WritingRelatedAct with type p and the person's id 1, and row
        // 0 opens a web URL.
        rows.getChildAt(1).performClick();
        Intent related = shadowOf(act).getNextStartedActivity();
        assertEquals(WritingRelatedAct.class.getName(), related.getComponent().getClassName());
        assertEquals("p", related.getStringExtra("type"));
        assertEquals(1L, related.getLongExtra("id", 0));
        rows.getChildAt(0).performClick();
        assertEquals("http://web.service.example/pro/", shadowOf(act).getNextStartedActivity().getDataString());

        act.findViewById(R.id.goGallery).performClick();
        Intent media = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaAct.class.getName(), media.getComponent().getClassName());
        assertEquals(1L, media.getLongExtra("id", 0));
        // The gallery intent carries both the id and the Person itself, whose imagesCount of 3
        // comes from the page's reply.
        assertEquals(3, ((Person) media.getSerializableExtra("obj")).imagesCount);

        // opened by id only, the share link has the code the page's reply brought
        bar(act).findViewById(R.id.share).performClick();
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.site.example/name/nm0000201/"));
    }

    @Test
    public void anArtistWithoutBioOpensOnTheMoviesWhichOpenTheirPage() {
        // Person 4 has no bio, so the pager opens on tab 1 and the bio page shows its placeholder.
        // The movies page groups films by role: here one role holding one film.
        PersonDetail act = open(4);
        assertEquals(1, act.fragPager.getCurrentItem());
        assertEquals(R.drawable.person_movie_h, icon(act.findViewById(R.id.movies_tab)));
        assertTrue(texts(page(act, 2)).contains("زندگینامه\u200cی این شخص هنوز وارد نشده است."));
        ViewGroup roles = (ViewGroup) page(act, 1).findViewById(R.id.main_lay);
        assertEquals(1, roles.getChildCount());
        assertEquals("بازیگر", ((TextView) roles.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        ViewGroup movies = (ViewGroup) roles.getChildAt(0).findViewById(R.id.movie_list);
        assertEquals("خنده‌های تابستان (۱۴۰۱)", ((TextView) movies.getChildAt(0)).getText().toString());

        movies.getChildAt(0).performClick();
        // After the looper runs 400 ms, the film's tap has started MovieDetail with dbId 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent movie = shadowOf(act).getNextStartedActivity();
        assertEquals(MovieDetail.class.getName(), movie.getComponent().getClassName());
        assertEquals(3, ((BaseMovie) movie.getSerializableExtra("movie")).dbId);
    }

    @Test
    public void favouriteAsksForLoginThenTogglesAndStays() {
        PersonDetail act = open(2);
        View fav = bar(act).findViewById(R.id.add_fav);
        fav.performClick();
        // loginWhenAsked from MovieDetailTest completes the login prompt that the first tap
        // raised.
        MovieDetailTest.loginWhenAsked();
        // the tap that asked for the login is not sent again
        assertEquals(R.drawable.add_fav_d, icon(fav));
        // A second tap, now logged in, sends the favourite, and after settling the icon turns to
        // add_fav_h.
        fav.performClick();
        settle();
        assertEquals(R.drawable.add_fav_h, icon(fav));

        // A new activity for the same person must open already favoured, so the state outlives the
        // first screen. Its tap then removes the favourite again.
        PersonDetail again = open(2);
        View favAgain = bar(again).findViewById(R.id.add_fav);
        assertEquals(R.drawable.add_fav_h, icon(favAgain));
        favAgain.performClick();
        settle();
        assertEquals(R.drawable.add_fav_d, icon(favAgain));
    }

    @Test
    public void aDeepLinkOrGoToCommentsOpensTheComments() {
        // A VIEW intent with the app scheme and a numeric id works like an id extra. The
        // GO_TO_COMMENTS extra selects tab 0 just by being present, even with an empty value.
        PersonDetail act = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.synofen.manzoom://ManzoomPerson?id=1"))
                .putExtra("GO_TO_COMMENTS", ""));
        assertEquals(0, act.fragPager.getCurrentItem());
        assertEquals(R.drawable.comments_tab_h, icon(act.findViewById(R.id.comments_tab)));
        View comments = page(act, 0);
        assertTrue(texts(comments).contains("بازیگر محبوب من!"));
    }

    @Test
    public void anArtistKnownByItsCodeOpenedOfflineTurnsThenLoads() {
        // network(null) returns the NetworkInfo in use, kept as online and given back to network
        // before the recreate.
        NetworkInfo online = network(null);
        ActivityController<PersonDetail> controller = Robolectric.buildActivity(PersonDetail.class,
                new Intent().putExtra("person", new Person("nm0000201"))).setup();
        settle();
        // no answer yet, so no pages: the turn keeps the screen
        network(online);
        // No page exists yet, so recreating after the connection returns must load the artist and
        // open on the bio tab.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        PersonDetail act = controller.get();
        assertEquals(" امید فرهمند", ((TextView) bar(act).findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(2, act.fragPager.getCurrentItem());
        assertTrue(texts(page(act, 2)).contains("امید فرهمند پیش از بازیگری معلم ریاضی بود."));
    }

    @Test
    public void aLinkWithoutANumericIdClosesTheScreen() {
        // One link has no id and the other has a code in place of a number. Either one must make
        // the activity finish during setup.
        for (String link : new String[]{"ir.synofen.manzoom://ManzoomPerson", "ir.synofen.manzoom://ManzoomPerson?id=nm0000201"}) {
            PersonDetail act = Robolectric.buildActivity(PersonDetail.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertTrue(link, act.isFinishing());
        }
    }
}

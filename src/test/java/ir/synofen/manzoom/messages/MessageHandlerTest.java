/*
 * Checks that messages fetched on a home launch become notifications exactly once and that
 * Settings tracks the highest message id seen. Tapping a notification relaunches home with its
 * saved intent, which then follows the link. MessageHandler.handleJSON is also driven directly
 * with a one-item JSON array to cover a newsletter message after its dialog was seen, and the
 * constructor without a context.
 */
package ir.synofen.manzoom.messages;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.dialog.NewsletterDialog;
import ir.synofen.manzoom.dialog.NewsletterDialogTest;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.settings.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageHandlerTest extends JobTest {
    /**
     * The application context is shared for the notification manager and for Settings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The intent the notification with the title opens. */
    static Intent opens(NotificationManager manager, String title) {
        // Matches on the notification's EXTRA_TITLE and returns the intent saved in its content
        // PendingIntent.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return shadowOf(n.contentIntent).getSavedIntent();
        // Null when no notification has that title.
        return null;
    }

    @Test
    public void newMessagesBecomeNotificationsOnceAndOpenTheirLinks() {
        home(null);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first launch posts three notifications and records 3 as the last id. The second
        // launch leaves the count at 3, so messages already seen are not posted again.
        assertEquals(3, shadowOf(manager).size());
        assertEquals(3, Settings.getLastMessageId(ctx));
        home(null);
        assertEquals(3, shadowOf(manager).size());

        // The saved intent of the series notification starts MovieDetail for dbId 5.
        HomeActivity opened = home(opens(manager, "سریال خانه‌ی پدری"));
        Intent movie = shadowOf(opened).getNextStartedActivity();
        assertEquals(MovieDetail.class.getName(), movie.getComponent().getClassName());
        assertEquals(5, ((BaseMovie) movie.getSerializableExtra("movie")).dbId);

        // The newsletter notification leads to a NewsletterDialog as the latest dialog rather than
        // to a new activity.
        home(opens(manager, "خبرنامه منظوم"));
        assertTrue(latest() instanceof NewsletterDialog);
    }

    @Test
    public void aNewsletterMessageRaisesNoNotificationOnceTheDialogWasSeen() throws Exception {
        // The dialog is opened first, so it counts as seen. The message with id 4 then moves the
        // last id to 4, but the count stays at the launch's 3.
        NewsletterDialogTest.open(home(null));
        new MessageHandler(ctx).handleJSON("[{n:'خبرنامه',t:'متن',l:'INT:6',me:'',rs:'11',im:'',s:false,m:0,i:4}]", 0);
        assertEquals(4, Settings.getLastMessageId(ctx));
        assertEquals(3, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aHandlerMadeWithoutAContextStillSavesAndNotifies() throws Exception {
        // No home launch happens here, so the one notification is the only one. The id is still
        // saved through Settings.
        new MessageHandler().handleJSON("[{n:'تازه',t:'متن',l:'',me:'',rs:'',im:'',s:true,m:0,i:4}]", 0);
        assertEquals(4, Settings.getLastMessageId(ctx));
        assertEquals(1, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}

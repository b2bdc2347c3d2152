/*
 * Relaunches home with a Message extra, as a notification would, and checks every link form.
 * Person, Review and some INT links start an activity, and an EXT link opens a VIEW intent.
 * PackageList, MultiPackage and other INT links switch home's pager to a page and show the message
 * text as the title of the latest dialog. A plain message handled after the launch's messages adds
 * a fourth notification.
 */
package ir.synofen.manzoom.messages;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.other_page.ContactAct;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.review.ReviewDetailAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends JobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Home opened from a notification of a message with the link. */
    HomeActivity open(String link, String text) {
        // Only the link and the text vary between calls; the other constructor arguments are
        // fixed.
        Message message = new Message("پیام", "متن", 0, -1, link, text, false, "", "");
        return home(new Intent(ctx, HomeActivity.class).putExtra("message", message));
    }

    @Test
    public void eachKindOfLinkOpensItsScreenOrPage() {
        // Pairs of link and expected activity class. The loop steps by 2, and the link serves as
        // the assertion message.
        String[] screens = {"Person:1", PersonDetail.class.getName(), "Review:1", ReviewDetailAct.class.getName(),
                "INT:7", ContactAct.class.getName()};
        for (int i = 0; i < screens.length; i += 2) {
            Intent started = shadowOf(open(screens[i], "")).getNextStartedActivity();
            assertEquals(screens[i], screens[i + 1], started.getComponent().getClassName());
        }
        // The address holds more colons after "EXT:", and the whole remainder is kept. The link is
        // therefore split only at its first colon.
        Intent web = shadowOf(open("EXT:http://web.example/a?b=1:2", "")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://web.example/a?b=1:2", web.getDataString());

        // Pairs of link and expected view_pager index; for example, "INT:3" lands on page 2 and
        // "INT:2" on page 3.
        String[] pages = {"PackageList:3", "7", "MultiPackage:1", "9", "INT:3", "2", "INT:2", "3"};
        for (int i = 0; i < pages.length; i += 2) {
            HomeActivity home = open(pages[i], "سلام");
            assertEquals(pages[i], Integer.parseInt(pages[i + 1]), ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
            assertEquals("سلام", text(latest(), R.id.title));
        }
    }

    @Test
    public void aPlainMessageAfterTheNewsletterOneIsKept() throws Exception {
        home(null);
        new MessageHandler(ctx).handleJSON("[{n:'تازه',t:'متن',l:'',me:'',rs:'',im:'',s:true,m:0,i:4}]", 0);
        // The launch posted three notifications, and the message with id 4 makes four.
        assertEquals(4, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}

/*
 * Opens the inbox after a home launch, checks that it lists the two kept messages newest first,
 * and checks that a tapped row opens a news detail for its link. It then recreates the activity to
 * check that the list is built again and that the back button finishes it.
 */
package ir.synofen.manzoom.messages;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.news.NewsDetailAct;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageActTest extends JobTest {

    @Test
    public void theInboxListsKeptMessagesNewestFirstAndOpensTheirLinks() {
        // The home launch comes first; the inbox's two rows depend on what that launch kept.
        HomeActivity home = home(null);
        MessageAct inbox = Robolectric.setupActivity(MessageAct.class);
        ListView list = (ListView) inbox.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView is called on the adapter directly, so the row is built even without a layout
        // pass.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("سریال خانه‌ی پدری", ((TextView) newest.findViewById(R.id.text_title)).getText().toString());
        assertEquals("قسمت تازه‌ی خانه‌ی پدری پخش شد.", ((TextView) newest.findViewById(R.id.text_list)).getText().toString());

        // The row at position 1 is the older message; its link gives a NewsDetailAct intent whose
        // News has dbId 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailAct.class.getName(), news.getComponent().getClassName());
        assertEquals(2, ((News) news.getSerializableExtra("news")).dbId);

        // Turned, the inbox is built again.
        inbox = Robolectric.buildActivity(MessageAct.class).setup().recreate().get();
        assertEquals(2, ((ListView) inbox.findViewById(R.id.list)).getAdapter().getCount());
        // The back button sits in the action bar's custom view, not in the layout.
        inbox.getSupportActionBar().getCustomView().findViewById(R.id.get_back).performClick();
        assertTrue(inbox.isFinishing());
    }
}

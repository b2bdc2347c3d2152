/*
 * Robolectric test of ContactAct's submit. With a title but no body, it shows an error in the
 * message view and in a dialog, keeps the title and sends nothing. After spinner item 3 is picked
 * and the body filled, it hides the message, shows a thanks dialog, clears both fields and sends
 * one send_suggestion request with type, title and body.
 */
package ir.synofen.manzoom.other_page;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ContactActTest extends JobTest {

    /**
     * Reads R.id.title from the latest dialog's own views, not the activity's EditText with the
     * same id, so both dialogs must have such a TextView.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aMessageIsSentWithItsTypeAndAnEmptyOneIsRefused() throws Exception {
        ContactAct act = Robolectric.setupActivity(ContactAct.class);
        settle();
        EditText title = (EditText) act.findViewById(R.id.title);
        EditText body = (EditText) act.findViewById(R.id.body);
        title.setText("پیشنهاد");
        act.findViewById(R.id.submit).performClick();
        settle();
        TextView message = (TextView) act.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("لطفا متن پیام را وارد نمایید.", message.getText().toString());
        assertEquals("لطفا متن پیام را وارد نمایید.", dialogText());
        assertEquals("پیشنهاد", title.getText().toString());
        // No send_suggestion request has been logged, so an empty body is refused before anything
        // is sent.
        assertEquals(0, log("send_suggestion").length());

        ((Spinner) act.findViewById(R.id.typeSelect)).setSelection(3);
        body.setText("بخش سریال‌ها را بیشتر کنید.");
        act.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("از ارسال دیدگاه شما بسیار ممنونیم. در صورت نیاز پاسخ آن به پست الکترونیک شما ارسال می گردد.", dialogText());
        assertEquals("", title.getText().toString());
        assertEquals("", body.getText().toString());
        // The sent fields sit under the q object of the first logged request.
        JSONObject sent = log("send_suggestion").getJSONObject(0).getJSONObject("q");
        // The spinner's selected position is sent as the string 3 in sug_type.
        assertEquals("3", sent.getString("sug_type"));
        assertEquals("پیشنهاد", sent.getString("title"));
        assertEquals("بخش سریال‌ها را بیشتر کنید.", sent.getString("body"));
    }
}

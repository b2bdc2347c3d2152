/*
 * Robolectric test that the span_click text of AboutAct holds exactly one ClickableSpan, that this
 * span starts ContactAct, and that the prk view opens the studio URL.
 */
package ir.synofen.manzoom.other_page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActTest extends JobTest {

    @Test
    public void theContactLinkAndTheStudioOpen() {
        AboutAct act = Robolectric.setupActivity(AboutAct.class);
        TextView text = (TextView) act.findViewById(R.id.span_click);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span's onClick is called directly, because performClick on the TextView does not
        // dispatch to the spans inside its text.
        links[0].onClick(text);
        assertEquals(ContactAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.prk).performClick();
        assertEquals("http://studio.example", shadowOf(act).getNextStartedActivity().getDataString());
    }
}

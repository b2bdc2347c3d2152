/*
 * Fills in the advanced search form and follows it to SearchResultAct. Submit first refuses an
 * empty term and then a form with no field ticked; only a complete form starts the search. The
 * resulting intent builds SearchResultAct, whose matches are read with NewsListFragTest.name after
 * settle().
 */
package ir.synofen.manzoom.search;

import static ir.synofen.manzoom.news.NewsListFragTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdvSearchActTest extends JobTest {

    @Test
    public void theFormSearchesByTypeYearsAndFieldsAndRefusesWhatIsMissing() {
        AdvSearchAct act = Robolectric.setupActivity(AdvSearchAct.class);
        act.findViewById(R.id.submit).performClick();
        assertEquals("عبارت جستجو وارد نشده است", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.term)).setText("ی");
        CheckBox name = (CheckBox) act.findViewById(R.id.nameCheck);
        name.setChecked(false);
        act.findViewById(R.id.submit).performClick();
        assertEquals("هیچ موردی برای جستجو انتخاب نشده است.", ShadowToast.getTextOfLatestToast());
        // Neither refused submit starts an activity, so no intent is waiting to be read.
        assertNull(shadowOf(act).getNextStartedActivity());

        Spinner type = (Spinner) act.findViewById(R.id.typeSelect);
        assertEquals("سریال", type.getItemAtPosition(1));
        // Position 1 is the series type, and the until spinner starts at 1394 before it is moved
        // to position 99.
        type.setSelection(1);
        Spinner until = (Spinner) act.findViewById(R.id.uYearSelect);
        assertEquals("1394", until.getSelectedItem());
        until.setSelection(99);
        name.setChecked(true);
        act.findViewById(R.id.submit).performClick();
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(SearchResultAct.class.getName(), search.getComponent().getClassName());

        // The result screen is built from the started intent, so the type, the years and the
        // ticked fields reach it only through that intent.
        SearchResultAct result = Robolectric.buildActivity(SearchResultAct.class, search).setup().get();
        settle();
        ListView list = (ListView) result.findViewById(R.id.movie_list);
        // of the series between 1358 and 1407, only one has the term in its name
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("خانه‌ی پدری", name(list, 0));
    }
}

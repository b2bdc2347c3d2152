/*
 * Shows an advanced search form and, on submit, opens SearchResultAct with the chosen options.
 * onCreate sets up a custom white action bar whose back view closes the activity, fills four
 * spinners, and attaches a submit handler that checks the form before it builds the Intent. The
 * extras carry spinner positions rather than labels, and the five checkboxes are sent as 1 or 0.
 */
package ir.synofen.manzoom.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;

/**
 * Uses the actionBar and actionBarLayout fields and the setActionEvents method that it inherits
 * from MainActivity.
 */
public class AdvSearchAct extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_search);

        actionBar = getSupportActionBar();
        actionBar.setTitle("جست و جوی پیشرفته");
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // Inflated with no parent. It gets one only through setCustomView below, and the Toolbar
        // cast on getParent relies on that.
        actionBarLayout = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen, so the custom back view acts as a back button.
                finish();
            }
        });

        // show home and custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarLayout);
        // A transparent icon keeps the home slot that DISPLAY_SHOW_HOME enables without showing a
        // visible image.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        ((Toolbar) actionBarLayout.getParent()).setContentInsetsAbsolute(0, 0);
        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText("جست و جوی پیشرفته");

        final Spinner typeSelect = (Spinner) findViewById(R.id.typeSelect);
        // The selected position, from 0 to 2, is sent as the type extra.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, new String[]{"فیلم", "سریال", "برنامه تلویزیونی"});
        typeSelect.setAdapter(adapter);

        final Spinner genreSelect = (Spinner) findViewById(R.id.genreSelect);
        // The selected position, from 0 to 6, is sent as the genre extra.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, new String[]{"همه گونه ها", "کمدی", "درام", "ماجرایی", "حادثه ای", "تاریخی", "دفاع مقدس"});
        genreSelect.setAdapter(adapter2);

        // Year labels run from "1308" at index 0 to "1407" at index 99. Both year spinners share
        // this array through separate adapters.
        final String[] items = new String[100];
        for (int i = 0; i < 100; i++) {
            items[i] = "" + (1308 + i);
        }

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        final Spinner fYearSelect = (Spinner) findViewById(R.id.fYearSelect);
        fYearSelect.setAdapter(adapter3);
        // Index 50 shows "1358".
        fYearSelect.setSelection(50);

        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        final Spinner uYearSelect = (Spinner) findViewById(R.id.uYearSelect);
        uYearSelect.setAdapter(adapter4);
        // Index 86 shows "1394", so the default range runs from "1358" to "1394".
        uYearSelect.setSelection(86);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only an exactly empty term is rejected, so a term made only of spaces passes.
                String term = ((EditText) findViewById(R.id.term)).getText().toString();
                if (term.equals("")) Toast.makeText(getApplicationContext(), "عبارت جستجو وارد نشده است", Toast.LENGTH_SHORT).show();
                else {
                    // Positions are sent, not labels, so a from-year showing "1358" arrives as 50,
                    // and the first genre arrives as 0.
                    int type = typeSelect.getSelectedItemPosition(),
                            genre = genreSelect.getSelectedItemPosition(),
                            fromYear = fYearSelect.getSelectedItemPosition(),
                            untilYear = uYearSelect.getSelectedItemPosition();
                    boolean name = ((CheckBox) findViewById(R.id.nameCheck)).isChecked(),
                            brief = ((CheckBox) findViewById(R.id.briefCheck)).isChecked(),
                            director = ((CheckBox) findViewById(R.id.directorCheck)).isChecked(),
                            actor = ((CheckBox) findViewById(R.id.actorCheck)).isChecked(),
                            other = ((CheckBox) findViewById(R.id.otherCheck)).isChecked();

                    // At least one of the five checkboxes must be on. Otherwise a toast is shown
                    // and nothing opens.
                    if (name || brief || director || actor || other) {
                        Intent intent = new Intent(AdvSearchAct.this, SearchResultAct.class);
                        intent.putExtra("term", term);
                        intent.putExtra("type", type);
                        intent.putExtra("genre", genre);
                        intent.putExtra("fromYear", fromYear);
                        intent.putExtra("untilYear", untilYear);
                        // The booleans travel as ints: 1 for checked and 0 otherwise.
                        intent.putExtra("nameCheck", name ? 1 : 0);
                        intent.putExtra("briefCheck", brief ? 1 : 0);
                        intent.putExtra("directorCheck", director ? 1 : 0);
                        intent.putExtra("actorCheck", actor ? 1 : 0);
                        intent.putExtra("otherCheck", other ? 1 : 0);

                        startActivity(intent);
                    }
                    else Toast.makeText(getApplicationContext(), "هیچ موردی برای جستجو انتخاب نشده است.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Called last, after the custom action bar layout is in place.
        setActionEvents();
    }

}

/*
 * Backs a grid of first letters, showing each letter from the list handed to ArrayAdapter. A tap
 * plays HoverAnimation, then starts PersonAlphaListAct with the letter under ALPHA_KEY and that
 * letter's list from alphaMap under PERSON_LIST_DATA_KEY.
 */
package ir.synofen.manzoom.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.util.ArrayList;

/**
 * One grid cell per first letter. A tap opens PersonAlphaListAct with the persons under that
 * letter.
 */
public class PersonAlphaAdapter extends ArrayAdapter<String> {

    private Activity context;
    private int layoutResourceId;
    private ArrayMap<String, ArrayList<Person>> alphaMap;

    public PersonAlphaAdapter(Activity context, int layoutResourceId, ArrayList<String> alphas, ArrayMap<String, ArrayList<Person>> alphaMap) {
        super(context, layoutResourceId, alphas);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.alphaMap = alphaMap;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as it is; only its title and its click listener are set again.
        if (row == null)
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        // Final so the listener opens the letter this row holds now, not a letter from an earlier
        // bind.
        final String alpha = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(alpha);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HoverAnimation(v) {
                    @Override
                    public void afterAnimate() {
                        Intent intent = new Intent(context, PersonAlphaListAct.class);
                        // ArrayMap.get returns null for a letter with no entry, so in that case
                        // the extra is null.
                        intent.putExtra("PERSON_LIST_DATA_KEY", alphaMap.get(alpha));
                        intent.putExtra("ALPHA_KEY", alpha);
                        context.startActivity(intent);
                    }
                };
            }
        });
        return row;
    }
}

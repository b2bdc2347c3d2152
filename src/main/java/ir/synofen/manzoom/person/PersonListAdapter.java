/*
 * Fills a grid from a list of Person through ArrayAdapter. getView reuses a recycled row or
 * inflates the given layout, then sets the name. It asks Universal Image Loader for the image URL
 * and sets a tap that plays HoverAnimation and then calls goToPage with the activity.
 */
package ir.synofen.manzoom.person;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.util.ArrayList;

/**
 * One grid cell per person: image and name. A tap opens the person's page.
 */
public class PersonListAdapter extends ArrayAdapter<Person> {

    private Activity context;
    private int layoutResourceId;

    public PersonListAdapter(Activity context, int layoutResourceId, ArrayList<Person> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null)
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        // Final so the click listener opens the person bound now; a recycled row gets a fresh
        // listener on every call.
        final Person person = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(person.name);
        // Loading is asynchronous; the cell shows the image once the loader delivers it.
        ImageLoader.getInstance().displayImage(person.image, (ImageView) row.findViewById(R.id.image));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HoverAnimation(v) {
                    @Override
                    public void afterAnimate() {
                        person.goToPage(context);
                    }
                };
            }
        });
        return row;
    }
}

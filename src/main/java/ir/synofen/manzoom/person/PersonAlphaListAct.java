/*
 * Shows a grid of persons passed in by the launching intent, titled with the letter they were
 * grouped under. onCreate reads the list and letter from the extras, builds the white custom
 * action bar with that title, and then calls rebuildFrag to attach the list to the grid. The back
 * key and the back button both just close the activity.
 */
package ir.synofen.manzoom.person;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Person;

import java.util.ArrayList;

public class PersonAlphaListAct extends MainActivity{

    /**
     * Base title; onCreate appends " - " and the letter when extras are present.
     */
    String title = "هنرمندان";
    String alpha = "";
    /**
     * Starts empty so that, without extras, rebuildFrag leaves the grid with no adapter.
     */
    ArrayList<Person> data = new ArrayList<Person>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.persons_alpha_act);


            if (getIntent() != null && getIntent().getExtras() != null) {
                // Unchecked cast: the extra must have been stored as a serializable ArrayList of
                // Person.
                data = (ArrayList<Person>) getIntent().getExtras().getSerializable("PERSON_LIST_DATA_KEY");
                alpha = getIntent().getExtras().getString("ALPHA_KEY");
                title = title+" - "+alpha;
            }


            actionBar = getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            actionBarLayout = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);


            actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });


            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));


            Toolbar parent = (Toolbar) actionBarLayout.getParent();
            parent.setContentInsetsAbsolute(0, 0);

            TextView actionBarTitle = (TextView) (actionBarLayout.findViewById(R.id.action_bar_title));
            actionBarTitle.setText(title);

            setActionEvents();


            rebuildFrag();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the activity directly, without reaching the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void finish() {
        super.finish();
    }


    public void rebuildFrag(){
        // The adapter is set only for a non-empty list, so an empty one leaves the grid blank.
        if(data.size()>0){

            PersonListAdapter myAdapter = new PersonListAdapter(this,R.layout.person_list_item,data);

            final GridView gridView = (GridView) findViewById(R.id.gridView);
            gridView.setAdapter(myAdapter);

        }

    }

}

package ir.synofen.manzoom.person;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists persons grouped under keys from the "person_list" response. Results arrive
 * through the Callback methods handleJSON and onFailRequest.
 */
public class PersonListAct extends MainActivity implements ir.synofen.manzoom.tasks.Callback {

    String title = "هنرمندان";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.persons_act);

            actionBar                   = getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            // Inflated with no parent. setCustomView attaches it to the action bar below.
            actionBarLayout             = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);
            actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));

            // The custom view has a parent Toolbar only after setCustomView. Zero insets let the
            // custom layout span the full bar width.
            Toolbar parent              = (Toolbar) actionBarLayout.getParent();
            parent.setContentInsetsAbsolute(0,0);

            ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(title);

            // The waiting overlay is shown before the request. handleJSON hides it, and
            // onFailRequest replaces it.
            WaitingHandler.handleStartWaiting(getWindow().getDecorView());

            // firing handleJSON after service calling ends
            new GetJsonTask(this, "person_list", this, 0, "get").execute();

            setActionEvents();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled             = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled                 = true;
        } else {
            handled                 = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        PersonListAct.this.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        WaitingHandler.handleSuccessRequest(getWindow().getDecorView());

        // Only the text from the first "[" to the last "]" is parsed, so "x[{..}]y" parses
        // "[{..}]". If either bracket is missing, substring throws
        // StringIndexOutOfBoundsException, which is declared.
        JSONArray jsonArr           = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));

        rebuildFrag(jsonArr);

    }

    /**
     * Each array element is an object whose keys map to arrays of persons. Every non-empty array
     * becomes one grid cell, in the order JSONObject.keys() yields.
     */
    public void rebuildFrag(JSONArray mainJsonArr) throws JSONException {

        ArrayList<String>     alphas       = new ArrayList<>();
        ArrayMap<String, ArrayList<Person>> alphaMap  = new ArrayMap<>();

        for (int i = 0; i < mainJsonArr.length(); i++) {
            JSONObject jsonObj      = mainJsonArr.getJSONObject(i);

            Iterator<String> keys   = jsonObj.keys();

            while (keys.hasNext()) {
                String key          = keys.next();
                JSONArray jsonArr   = jsonObj.getJSONArray(key);

                ArrayList<Person> data  = Person.parseArrayFromJson(jsonArr);

                // This one key is stored under a longer label. alphas and alphaMap both hold the
                // label, not the raw key.
                if (key.equals("ا"))
                    key             = "الف";

                // Empty groups are left out of both collections. A key repeated across objects
                // appears twice in alphas, while alphaMap keeps only the last list.
                if (data.size() > 0) {
                    alphas.add(key);

                    alphaMap.put(key, data);
                }


            }

        }



        PersonAlphaAdapter adapter  = new PersonAlphaAdapter(this, R.layout.person_alpha_list_item, alphas, alphaMap);

        GridView gridView           = (GridView) findViewById(R.id.gridView);

        gridView.setAdapter(adapter);

    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        WaitingHandler.handleFailRequest(this, getWindow().getDecorView(), task);
    }

}

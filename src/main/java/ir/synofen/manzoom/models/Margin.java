/*
 * A short text card for the home screen with a name and text, optionally pointing to a movie or a
 * person by id, parsed from JSON and stored as a Sugar row. handleView shows or hides the row.
 * handleHomeView fills its title and text and makes both "go to all" views open the linked detail
 * screen.
 */
package ir.synofen.manzoom.models;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.person.PersonDetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Margin extends SugarRecord implements Serializable {
    public String name;
    public String text;
    public long dbId;
    public long movieId = 0, personId = 0;

    // Sugar builds the rows it reads back with this constructor.
    public Margin() {
    }

    public Margin(String name, String text, long dbId, long movieId, long personId) {
        this.name = name;
        this.text = text;
        this.dbId = dbId;
        this.movieId = movieId;
        this.personId = personId;
    }

    public static Margin getFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String text = jsonObj.getString("t");
        long dbId = jsonObj.getLong("d");
        // A missing "m" or "p" becomes 0, which the click handler treats as no link.
        long movieId = jsonObj.optLong("m", 0);
        long personId = jsonObj.optLong("p", 0);
        return new Margin(name, text, dbId, movieId, personId);
    }

    public void handleHomeView(View row, final HomeActivity act) {
        ((TextView)row.findViewById(R.id.title)).setText(Html.fromHtml("<b>" + "آیا می‌دانستید؟" + "</b>"));
        TextView text = (TextView)row.findViewById(R.id.text);
        text.setText(this.text);
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // movieId wins when both are set, and with both at 0 the click does
                        // nothing.
                        if (movieId > 0) {
                            Intent intent = new Intent(act, MovieDetail.class);
                            intent.putExtra("movie", new BaseMovie(movieId));
                            act.startActivity(intent);
                        } else if (personId > 0) {
                            Intent intent = new Intent(act, PersonDetail.class);
                            intent.putExtra("person", new Person(personId));

                            act.startActivity(intent);
                        }
                    }
                }, 300);
            }
        };
        TextView goToPage = (TextView) row.findViewById(R.id.go_to_all);
        // The label is a fixed prefix followed by this margin's name.
        goToPage.setText("همه حواشی " + name);
        goToPage.setOnClickListener(o);
        // The label and its icon share one listener, so either opens the same page.
        row.findViewById(R.id.go_to_all_img).setOnClickListener(o);
    }

    public static void handleView(Margin margin, View view, HomeActivity act) {
        if (margin != null) {
            view.setVisibility(View.VISIBLE);
            margin.handleHomeView(view, act);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

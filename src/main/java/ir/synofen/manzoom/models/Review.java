/*
 * Holds one review of a movie, parsed from JSON, kept with Sugar ORM and drawn as a home-screen
 * row. getFromJson and getMainFromJson build list and main entries, while setDetailAttrs fills an
 * existing object from a detail response that may carry a nested movie. handleView hides the row
 * for null or calls handleHomeView. That method binds name, sutitr, lead and image, and opens
 * ReviewDetailAct with this object as the "review" extra after a tap animation.
 */
package ir.synofen.manzoom.models;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.review.ReviewDetailAct;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends SugarRecord implements Serializable {

    public String name = "";
    public String image = "";
    public String bigImage = "";
    public long dbId;
    public String date = "";
    public String sutitr = "";
    public String text = "";
    public String source = "";
    public String sourceLink = "";
    public String pageLink = "";
    public String lead = "";
    public String reviewer = "";
    public String movie_name = "";
    public String code = "";
    /**
     * Stays null unless a detail response holds a movie object that has an "n" key.
     */
    public BaseMovie movie = null;

    // Sugar builds the rows it reads back with this constructor.
    public Review() {
    }

    /**
     * lead, bigImage and text are not taken here and keep their empty-string defaults until set
     * later.
     */
    public Review(String name, String image, long dbId, String date, String sutitr,String reviewer, String movie_name) {
        this.name = name;
        this.image = image;
        this.dbId = dbId;
        this.date = date;
        this.sutitr = sutitr;
        this.reviewer = reviewer;
        this.movie_name = movie_name;
    }

    public Review(long dbId) {
        this.dbId = dbId;
    }

    public Review(String reviewCode) {
        this.code = reviewCode;
    }

    /**
     * As in News, "i" here is the id and "d" the date, the reverse of getFromJson. All keys are
     * required, and a missing one throws after earlier fields were already assigned. image and
     * bigImage are left unchanged.
     */
    public void setDetailAttrs(JSONObject jsonObj) throws JSONException {

        this.dbId = jsonObj.getLong("i");
        this.name = jsonObj.getString("n");
        this.reviewer = jsonObj.getString("r");
        this.movie_name = jsonObj.getString("m");
        this.sutitr = jsonObj.getString("h");
        this.text = jsonObj.getString("t");
        this.date = jsonObj.getString("d");
        this.source = jsonObj.getString("so");
        this.sourceLink = jsonObj.getString("sl");
        this.pageLink = jsonObj.getString("pl");
        this.lead = jsonObj.getString("le");

        // "mo" must be present but may be empty. Only an object with "n" is parsed into a
        // BaseMovie; otherwise movie keeps whatever it held.
        JSONObject movieJson = jsonObj.getJSONObject("mo");

        if(movieJson.has("n")){
            this.movie = BaseMovie.getFromJson(movieJson);
        }

    }

    /**
     * All seven keys are required; "i" is the image and "d" the server id.
     */
    public static Review getFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String date = jsonObj.getString("t");
        String sutitr = jsonObj.getString("h");
        String reviewer = jsonObj.getString("r");
        String movie_name = jsonObj.getString("m");
        long dbId = jsonObj.getLong("d");
        return new Review(name, image, dbId, date, sutitr,reviewer,movie_name);
    }

    /**
     * Adds "le" and "bi" for the main slot, set after construction since the constructor does not
     * take them.
     */
    public static Review getMainFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String date = jsonObj.getString("t");
        String sutitr = jsonObj.getString("h");
        String reviewer = jsonObj.getString("r");
        String movie_name = jsonObj.getString("m");
        String lead = jsonObj.getString("le");
        String bigImage = jsonObj.getString("bi");
        long dbId = jsonObj.getLong("d");
        Review review = new Review(name, image, dbId, date, sutitr,reviewer,movie_name);
        review.lead = lead;
        review.bigImage = bigImage;
        return review;
    }

    public static ArrayList<Review> parseReviewFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<Review> reviews = new ArrayList<>();
        Review review;
        // Skips reviews equal by equals to one already added, keeping first occurrences in input
        // order.
        for (int i = 0; i < jsonArr.length(); i++) {
            review = getFromJson(jsonArr.getJSONObject(i));
            if (!reviews.contains(review)) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    public void handleHomeView(View row, HomeActivity act) {
        TextView name = (TextView) row.findViewById(R.id.name);
        // The name is wrapped in a bold tag and parsed as HTML, as is sutitr, while lead is set as
        // plain text.
        name.setText(Html.fromHtml("<b> " + this.name + "</b>"));
        TextView sutitr = (TextView) row.findViewById(R.id.sutitr);
        sutitr.setText(Html.fromHtml(this.sutitr));
        TextView lead = (TextView) row.findViewById(R.id.lead);
        lead.setText(this.lead);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // Skips loading when the layout has no image view or the URL is null or empty.
        if (image != null && this.image != null && !this.image.equals(""))
            ImageLoader.getInstance().displayImage(this.image, image, new FitImageLoadingListener());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is started from afterAnimate of a HoverAnimation built on the
                // tapped view, not directly in onClick.
                new HoverAnimation(v) {
                    @Override
                    public void afterAnimate() {
                        Intent intent = new Intent(act,ReviewDetailAct.class);
                        // The whole object is serialized into the extra, movie field included, so
                        // whatever movie holds must be serializable for the extra to work.
                        intent.putExtra("review", Review.this);
                        act.startActivity(intent);
                    }
                };
            }
        });

    }

    public static void handleView(Review review, View row, HomeActivity act) {

        // Null hides the row with GONE. Otherwise the row is set visible again so that a row
        // hidden by an earlier null call reappears.
        if (review != null) {
            row.setVisibility(View.VISIBLE);
            review.handleHomeView(row, act);
        } else {
            row.setVisibility(View.GONE);
        }

    }

}

/*
 * A movie as shown in lists and detail screens, stored as a Sugar row and passed between
 * activities as a Serializable extra. Server JSON enters through getFromJson or
 * parseArrayFromJson, or updates an existing object in place through refreshFields, and goToPage
 * then opens MovieDetail with the object itself. Identity is the server id dbId, which is what
 * equals compares. LinkableModel and Margin build a movie holding only that id for the detail
 * screen to fill in.
 */
package ir.synofen.manzoom.models;

import android.app.Activity;
import android.content.Intent;

import ir.synofen.manzoom.movie_detail.MovieDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMovie extends BasePicModel implements Serializable {
    public String director = "";
    public String desc = "";
    public String code = "";
    public String image = "";
    public long dbId = 0;
    public boolean fav = false;

    // Sugar builds the rows it reads back with this constructor.
    public BaseMovie() {
    }

    public BaseMovie(String title, String image, long dbId, String brief, String rate, String rateCount, boolean fav, String userRate, String metaType, String rateColor, int imagesCount, int videosCount, String code) {
        this.name = title;
        this.image = image.replaceAll("127.0.0.1", "10.0.2.2");
        this.dbId = dbId;
        this.brief = brief;
        this.rate = rate;
        this.rateCount = rateCount;
        this.fav = fav;
        this.userRate = userRate;
        this.metaType = metaType;
        this.rateColor = rateColor;
        this.imagesCount = imagesCount;
        this.videosCount = videosCount;
        this.code = code;
    }

    /**
     * Only dbId is set, and every other field keeps its default, mostly "" or 0.
     */
    public BaseMovie(long dbId) {
        this.dbId = dbId;
    }

    public BaseMovie(String code) {
        this.code = code;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRateCount(String rateCount) {
        this.rateCount = rateCount;
    }

    @Override
    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public String getMetaType() {
        return metaType;
    }

    public void setUserRate(String userRate) {
        this.userRate = userRate;
    }

    @Override
    public boolean equals(Object o) {
        return ((BaseMovie)o).dbId == dbId;
    }

    /**
     * Updates this object in place from the same keys getFromJson reads, and a null object leaves
     * it unchanged. Unlike getFromJson, "de" goes into desc rather than brief, an absent "mt"
     * keeps the old metaType, and the image URL is stored as received.
     */
    public void refreshFields(JSONObject w) throws JSONException {
        if (w != null) {
            this.dbId = w.getLong("d");
            this.code = w.getString("co");
            this.name = w.getString("n");
            this.image = w.getString("i");
            this.desc = w.getString("de");
            this.rate = w.getString("r");
            this.userRate = w.getString("ur");
            this.rateCount = w.getString("rc");
            this.rateColor = w.getString("rco");
            if (w.has("mt"))
                this.metaType = w.getString("mt");
            this.fav = w.getBoolean("f");
            this.imagesCount = w.getInt("ic");
            this.videosCount = w.getInt("vc");
        }
    }

    public static BaseMovie getFromJson(JSONObject w) throws JSONException {
        String code = w.getString("co");
        String name = w.getString("n");
        String image = w.getString("i");
        // "de" is passed on as the brief argument, so a movie built here keeps an empty desc.
        String desc = w.getString("de");
        String rate = w.getString("r");
        String userRate = w.getString("ur");
        String rateCount = w.getString("rc");
        String rateColor = w.getString("rco");
        int imagesCount = w.getInt("ic");
        int videosCount = w.getInt("vc");
        String metaType = "";
        if (w.has("mt"))
            metaType = w.getString("mt");
        long dbId = w.getLong("d");
        boolean fav = w.getBoolean("f");
        return new BaseMovie(name, image, dbId, desc, rate, rateCount, fav, userRate, metaType, rateColor, imagesCount, videosCount, code);
    }

    public static ArrayList<BaseMovie> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<BaseMovie> movies = new ArrayList<>();
        // Every element is kept in server order, repeats included, and a non-object element
        // throws.
        for (int i=0; i<jsonArr.length(); i++) {
            BaseMovie movie = BaseMovie.getFromJson(jsonArr.getJSONObject(i));
            movies.add(movie);
        }

        return movies;
    }

    @Override
    public String getPageImage() {
        return image;
    }

    @Override
    public void goToPage(Activity act) {
        Intent intent = new Intent(act, MovieDetail.class);
        // Sends this whole object through Java serialization, including the picture lists and
        // counts that Sugar does not store.
        intent.putExtra("movie", this);
        act.startActivity(intent);
    }

    public void setRateColor(String rateColor) {
        this.rateColor = rateColor;
    }

}

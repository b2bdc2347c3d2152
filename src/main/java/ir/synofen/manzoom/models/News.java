/*
 * Holds one news item that comes from the server as JSON, is kept with Sugar ORM, and is drawn as
 * a row on the home screen. getFromJson and getMainFromJson build a new item from list-style or
 * main-style JSON, while setDetailAttrs fills an existing object in place from detail JSON, whose
 * keys mean different things. handleView shows or hides a row. When there is an item,
 * handleHomeView binds its texts and image and makes a tap open NewsDetailAct with this object
 * passed as a serializable extra.
 */
package ir.synofen.manzoom.models;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.news.NewsDetailAct;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends SugarRecord implements Serializable {

    public String name = "";
    public String image = "";
    public long dbId;
    public String date = "";
    public String absoluteDate = "";
    public String sutitr = "";
    public String text = "";
    public String newsType = "";
    public String source = "";
    public String sourceLink = "";
    public String pageLink = "";
    public String pageImage = "";
    public String lead = "";
    public String bigImage = "";
    public String code = "";
    /**
     * Sugar does not store this field, so related items exist only on objects filled from JSON or
     * passed through an Intent, not on rows read back from the database.
     */
    @Ignore
    public ArrayList<PackageListItem> relatedItems = new ArrayList<>();

    // Sugar builds the rows it reads back with this constructor.
    public News() {
    }

    public News(String name, String image, long dbId, String date, String sutitr) {
        this.name = name;
        this.image = image;
        this.dbId = dbId;
        this.date = date;
        this.sutitr = sutitr;
    }

    public News(long dbId) {
        this.dbId = dbId;
    }

    public News(String newsCode) {
        this.code = newsCode;
    }

    /**
     * Fills this object from a detail response. Here "i" is the server id and "d" the date, unlike
     * getFromJson, where "i" is the image and "d" the id. Every key is read with a throwing
     * getter, so a missing one raises JSONException, and fields assigned before that point stay
     * changed. image and bigImage are left as they were.
     */
    public void setDetailAttrs(JSONObject jsonObj) throws JSONException {

        this.dbId = jsonObj.getLong("i");
        this.name = jsonObj.getString("n");
        this.sutitr = jsonObj.getString("h");
        this.text = jsonObj.getString("t");
        this.newsType = jsonObj.getString("ty");
        this.date = jsonObj.getString("d");
        this.absoluteDate = jsonObj.getString("da");
        this.source = jsonObj.getString("so");
        this.sourceLink = jsonObj.getString("sl");
        this.pageLink = jsonObj.getString("pl");
        this.lead = jsonObj.getString("le");
        this.pageImage = jsonObj.getString("ci");
        this.relatedItems = PackageListItem.parseArrayFromJson(jsonObj.getJSONArray("pa"));

    }

    /**
     * Builds a list entry from five required keys; lead, text and the other detail fields keep
     * their empty-string defaults.
     */
    public static News getFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String date = jsonObj.getString("t");
        String sutitr = jsonObj.getString("h");
        long dbId = jsonObj.getLong("d");
        return new News(name, image, dbId, date, sutitr);
    }

    /**
     * Reads the same keys as getFromJson plus "le" and "bi". These are set after construction
     * because the five-argument constructor does not take them.
     */
    public static News getMainFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String date = jsonObj.getString("t");
        String sutitr = jsonObj.getString("h");
        String lead = jsonObj.getString("le");
        String bigImage = jsonObj.getString("bi");
        long dbId = jsonObj.getLong("d");
        News news = new News(name, image, dbId, date, sutitr);
        news.lead = lead;
        news.bigImage = bigImage;
        return news;
    }

    public static ArrayList<News> parseNewsFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<News> newsList = new ArrayList<>();
        News news;
        // An element equal by equals to one already collected is skipped, so the result keeps the
        // first of each in input order.
        for (int i = 0; i < jsonArr.length(); i++) {
            news = getFromJson(jsonArr.getJSONObject(i));
            if (!newsList.contains(news)) {
                newsList.add(news);
            }
        }
        return newsList;
    }

    public void handleHomeView(View row, HomeActivity act) {
        TextView name = (TextView) row.findViewById(R.id.name);
        // The name is wrapped in a bold tag and parsed as HTML, so any markup inside it is
        // interpreted too. sutitr is parsed the same way, while lead is shown as plain text.
        name.setText(Html.fromHtml("<b> " + this.name + "</b>"));
        TextView sutitr = (TextView) row.findViewById(R.id.sutitr);
        sutitr.setText(Html.fromHtml(this.sutitr));
        TextView lead = (TextView) row.findViewById(R.id.lead);
        lead.setText(this.lead);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // The image view may be absent from the row layout, and no load starts for a null or empty
        // URL.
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
                        Intent intent = new Intent(act, NewsDetailAct.class);
                        // The whole object, relatedItems included, is serialized into the extra,
                        // so every field type must stay Serializable.
                        intent.putExtra("news", News.this);
                        act.startActivity(intent);
                    }
                };
            }
        });

    }


    public static void handleView(News news, View row, HomeActivity act) {

        // A null item hides the row with GONE so it takes no space. Visibility is set explicitly
        // on the other branch so that a row hidden by an earlier null call shows again.
        if (news != null) {
            row.setVisibility(View.VISIBLE);
            news.handleHomeView(row, act);
        } else {
            row.setVisibility(View.GONE);
        }

    }

}

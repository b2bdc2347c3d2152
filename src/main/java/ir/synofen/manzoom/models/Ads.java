/*
 * Holds one banner with an image URL, a link string and a server id, parsed from JSON and stored
 * as a Sugar row. handleView is the entry point for a home screen slot: it shows or hides the
 * view. renderToView then loads the image and wires a click that plays a hover animation and hands
 * the link to LinkableModel.startIndent.
 */
package ir.synofen.manzoom.models;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;

import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends SugarRecord implements Serializable {
    public String image;
    public String link;
    public long dbId;

    // Sugar builds the rows it reads back with this constructor.
    public Ads() {
    }

    public Ads(String image, long dbId, String link) {
        this.image = image;
        this.link = link;
        this.dbId = dbId;
    }

    /**
     * An empty JSON object yields null instead of an Ads, and handleView turns that into a hidden
     * view. A non-empty object must carry "i", "l" and "d", or getString and getLong throw.
     */
    public static Ads getFromJson(JSONObject jsonObj) throws JSONException {
        Ads ads = null;
        if (jsonObj.length() > 0) {
            String image = jsonObj.getString("i");
            String link = jsonObj.getString("l");
            long dbId = jsonObj.getLong("d");
            ads = new Ads(image, dbId, link);
        }
        return ads;
    }

    public void renderToView(View imageView, final HomeActivity act) {
        if (imageView == null) return;
        // With a null or empty image the view gets neither an image nor a click listener, though
        // handleView has already made it visible.
        if (image != null && !image.equals("")) {
            ImageLoader.getInstance().displayImage(image , (ImageView) imageView, new FullWidthImageLoadingListener());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HoverAnimation(v) {
                        @Override
                        public void afterAnimate() {
                            LinkableModel.startIndent(act, Ads.this.link);
                        }
                    };
                }
            });
        }
    }

    public static void handleView(Ads ads, View view, HomeActivity act) {
        if (ads != null) {
            view.setVisibility(View.VISIBLE);
            ads.renderToView(view, act);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

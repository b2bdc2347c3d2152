/*
 * Common base for picture-bearing models such as BaseMovie. It holds the name, rating fields,
 * brief and media counts, and declares the title, favorite flag, page image and navigation that
 * each subclass supplies. Fields marked @Ignore are not written to the Sugar table: the two
 * picture lists and the news and review counts. They live only in memory and in serialized copies.
 */
package ir.synofen.manzoom.models;

import android.app.Activity;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BasePicModel extends SugarRecord implements Serializable {
    @Ignore
    public ArrayList<String> pics  = new ArrayList<>();
    @Ignore
    public ArrayList<String> smallPics  = new ArrayList<>();
    public String name = "";
    public String rate = "";
    public String rateCount = "";
    public String brief = "";
    /**
     * listBrief and listImage start as null, unlike the other strings, which start as "".
     */
    public String listBrief;
    public String listImage;
    public String userRate = "";
    public String metaType = "";
    public String rateColor = "";
    public int imagesCount = 0;
    public int videosCount = 0;
    @Ignore
    int newsCount = 0;
    @Ignore
    int reviewCount = 0;

    public abstract String getTitle();

    public abstract boolean isFav();

    public abstract String getPageImage();

    public abstract void goToPage(Activity act);

    public ArrayList<String> getPics() {
        return pics;
    }

    public ArrayList<String> getSmallPics() {
        return smallPics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setSmallPics(ArrayList<String> pics) {
        this.smallPics = pics;
    }

    public void setListBrief(String listBrief) {
        this.listBrief = listBrief;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

}

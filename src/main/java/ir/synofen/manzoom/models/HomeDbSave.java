/*
 * Replaces the cached home screen content in the local Sugar database off the main thread. The
 * constructor only captures already-parsed objects: the slider, videos, people, five package
 * lists, five ads, two news items, a review and a margin. doInBackground then empties every
 * related table and saves the new objects, so after a full run the tables hold just the latest
 * home page. It is started with execute() and returns nothing.
 */
package ir.synofen.manzoom.models;

import android.os.AsyncTask;

import java.util.List;

public class HomeDbSave extends AsyncTask <Void, Void, Void> {
    List<SliderItem> sliderItems;
    List<Video> videosItems;
    List<Person> todayBorns;
    PackageList firstPackageList;
    PackageList secondPackageList;
    PackageList thirdPackageList;
    PackageList fourthPackageList;
    PackageList fifthPackageList;
    Ads firstAds;
    Ads secondAds;
    Ads thirdAds;
    Ads fourthAds;
    Ads fifthAds;
    News firstNews;
    News secondNews;
    Review review;
    Margin margin;
    public HomeDbSave(List<SliderItem> sliderItems, List<Video> videosItems, List<Person> todayBorns, PackageList firstPackageList, PackageList secondPackageList, PackageList thirdPackageList, PackageList fourthPackageList, PackageList fifthPackageList, Ads firstAds, Ads secondAds, Ads thirdAds, Ads fourthAds, Ads fifthAds, News firstNews, News secondNews, Review review, Margin margin) {
        this.sliderItems = sliderItems;
        this.videosItems = videosItems;
        this.todayBorns = todayBorns;
        this.firstPackageList = firstPackageList;
        this.secondPackageList = secondPackageList;
        this.thirdPackageList = thirdPackageList;
        this.fourthPackageList = fourthPackageList;
        this.fifthPackageList = fifthPackageList;
        this.firstAds = firstAds;
        this.secondAds = secondAds;
        this.thirdAds = thirdAds;
        this.fourthAds = fourthAds;
        this.fifthAds = fifthAds;
        this.firstNews = firstNews;
        this.secondNews = secondNews;
        this.review = review;
        this.margin = margin;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Each table is cleared before any save, so rows from an earlier home page never mix
            // with the new ones.
            SliderItem.deleteAll(SliderItem.class);
            Video.deleteAll(Video.class);
            Person.deleteAll(Person.class);
            PackageList.deleteAll(PackageList.class);
            PackageListItem.deleteAll(PackageListItem.class);
            Ads.deleteAll(Ads.class);
            News.deleteAll(News.class);
            Review.deleteAll(Review.class);
            Margin.deleteAll(Margin.class);
            // The three lists must be non-null. A null one throws, and the catch below ends the
            // run with the later tables left empty.
            for (SliderItem item : sliderItems)
                item.save();
            for (Video item : videosItems)
                item.save();
            for (Person item : todayBorns)
                item.save();
            for (PackageList item : new PackageList[] {firstPackageList, secondPackageList, thirdPackageList, fourthPackageList, fifthPackageList}) {
                if (item != null) {
                    // The package list is saved before its items so that it has a row id when each
                    // item stores it as its pack.
                    item.save();
                    for (PackageListItem listItem : item.items) {
                        listItem.pack = item;
                        listItem.save();
                    }
                }
            }
            for (Ads item: new Ads[] {firstAds, secondAds, thirdAds, fourthAds, fifthAds})
                if (item != null)
                    item.save();
            if (firstNews != null)
                firstNews.save();
            if (secondNews != null)
                secondNews.save();
            if (review != null) {
                // The review's movie is saved first for the same reason, since the review row
                // refers to it.
                if (review.movie != null)
                    review.movie.save();
                review.save();
            }
            if (margin != null)
                margin.save();
        } catch (Exception e) {}
        return null;
    }
}

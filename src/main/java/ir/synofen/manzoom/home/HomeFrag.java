/*
 * Builds the home screen by wiring the header buttons and three sliders, then requesting
 * "home_data" through GetJsonTask with request code 0 and the parameter v=b. handleJSON parses the
 * reply into the list, banner, poll, news, review and margin fields, applies the server config and
 * calls rebuildFrag to bind those fields to their views. It also checks the version code "vu" and
 * passes a subset of the fields to HomeDbSave. When request 0 fails, onFailRequest reads that
 * subset back through the ORM Select queries and rebuilds only if slider items exist. A handler
 * reposts a runnable every 6000 ms to advance the sliders; it is started by rebuildFrag and
 * onResume and cancelled in onPause and onDestroy.
 */
package ir.synofen.manzoom.home;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.query.Select;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.auth.EditDialogHandler;
import ir.synofen.manzoom.auth.LoginListener;
import ir.synofen.manzoom.auth.SessionManager;
import ir.synofen.manzoom.dialog.ConfirmEmailAlertDialog;
import ir.synofen.manzoom.models.Ads;
import ir.synofen.manzoom.models.AppConfig;
import ir.synofen.manzoom.models.HomeDbSave;
import ir.synofen.manzoom.models.LinkableModel;
import ir.synofen.manzoom.models.Margin;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.models.PackageList;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Poll;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.models.SliderItem;
import ir.synofen.manzoom.models.Video;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.slider.library.Indicators.PagerIndicator;
import ir.synofen.manzoom.slider.library.SliderLayout;
import ir.synofen.manzoom.slider.library.SliderTypes.BaseSliderView;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.HoverAnimation;
import ir.synofen.manzoom.writing.WritingFrag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the task Callback, receiving handleJSON and onFailRequest, and as the LoginListener,
 * receiving afterResponse. The content fields below are filled only by handleJSON, from the
 * network, or by retrieveDataFromDb, from the local database.
 */
public class HomeFrag extends BaseFrag implements ir.synofen.manzoom.tasks.Callback, LoginListener {
    private SliderLayout bornSlider;
    private SliderLayout mSlider;
    private SliderLayout videoSlider;
    /**
     * These lists start empty so rebuildFrag and the cycling runnable can read their sizes before
     * any data arrives. Both loaders replace the lists wholesale instead of appending to them.
     */
    List<SliderItem> sliderItems = new ArrayList<SliderItem>();
    List<Video> videosItems = new ArrayList<Video>();
    List<Person> todayBorns = new ArrayList<Person>();

    /**
     * The twelve slots map one-to-one onto package_list1..10, package_list_fm and package_list_fp
     * in rebuildFrag. Only slots 1 to 5 are saved and restored, so offline the other slots keep
     * their earlier values, or null if no request ever succeeded.
     */
    PackageList packageList1, packageList2, packageList3, packageList4, packageList5,
            packageList6, packageList7, packageList8, packageList9, packageList10,
            packageListFp, packageListFm;
    /**
     * Ten banner slots map to ads1..ads10. Only adBanner1..5 are written by HomeDbSave and read
     * back by retrieveDataFromDb.
     */
    Ads adBanner1, adBanner2, adBanner3, adBanner4, adBanner5,
            adBanner6, adBanner7, adBanner8, adBanner9, adBanner10;
    /**
     * Poll slots are filled only from the network response. The offline path never assigns them.
     */
    Poll poll1, poll2, poll3, poll4, poll5,
            poll6, poll7, poll8, poll9, poll10;
    /**
     * Both news slots are persisted and restored from the first two News rows by id.
     */
    News lastNews1, lastNews2;
    /**
     * Only dayReview1 is persisted. Offline it is restored as the first Review row, while
     * dayReview2 keeps its last value.
     */
    Review dayReview1, dayReview2;
    /**
     * Read from key "m1", persisted, and restored offline as the first Margin row.
     */
    Margin homeMargin;

    /**
     * Both objects reach the fragment only through a WeakReference. Because updateData reposts
     * itself, every start must remove pending callbacks first, or a second chain of ticks would
     * run alongside the first.
     */
    MyInnerHandler handler = new MyInnerHandler(this);
    Runnable updateData = new MyInnerRunnable(this);

    protected AuthHandler auth;

    /**
     * The inflated layout is stored in rootView before any lookups are made, and the request in
     * initialData is started last, after the sliders and listeners exist for rebuildFrag to use.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        fragmentManager = getFragmentManager();

        // Applies whatever header settings are already stored. rebuildFrag runs this again after
        // the server config has been applied.
        applyConfigurations();

        // Request code 0 is the default here. The login button switches it to 11 so that
        // afterResponse can recognise a login started from this screen.
        auth = new AuthHandler(getActivity(), this, 0);

        // All three sliders use the same 6000 ms duration as the manual cycle in startAutoCycle.
        mSlider = (SliderLayout) findViewById(R.id.slider);
        mSlider.setDuration(6000);
        mSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        videoSlider = (SliderLayout) findViewById(R.id.video_slider);
        videoSlider.setDuration(6000);
        videoSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.video_custom_indicator));
        bornSlider = (SliderLayout) findViewById(R.id.born_slider);
        bornSlider.setDuration(6000);
        bornSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.born_custom_indicator));

        ((TextView) findViewById(R.id.home_video_slider).findViewById(R.id.title)).setText(Html.fromHtml("<b>داغ ترین ویدیوها</b>"));
        ((TextView) findViewById(R.id.home_reviews).findViewById(R.id.title)).setText(Html.fromHtml("<b>نقد روز</b>"));
        // Review and news header taps set a static tab index on WritingFrag, 1 here and 2 below,
        // before calling goToWriting, so the writing screen opens on that tab.
        findViewById(R.id.home_reviews).findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WritingFrag.position = 1;
                ((HomeActivity) getActivity()).goToWriting();
            }
        });
        ((TextView) findViewById(R.id.home_news).findViewById(R.id.title)).setText(Html.fromHtml("<b>آخرین اخبار</b>"));
        findViewById(R.id.home_news).findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WritingFrag.position = 2;
                ((HomeActivity) getActivity()).goToWriting();
            }
        });

        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToManzoomPage();
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToSettingsPage();
            }
        });

        // This button is visible only while logged in; rebuildAct keeps it in sync.
        findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToMyActionsPage();
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, this opens the login page with code 11, which afterResponse
                // answers by restarting the activity. When logged in, it opens the edit dialog and
                // refreshes the user button both immediately and when the dialog is dismissed.
                if (!auth.session.isLoggedIn()) {
                    auth.requestCode = 11;
                    auth.loginPage();
                } else {
                    EditDialogHandler editDialog = new EditDialogHandler(getActivity(), auth);
                    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            rebuildAct();
                        }
                    });
                    editDialog.show();
                    rebuildAct();
                }
            }
        });

        // Sets the user button's visibility before any content has loaded.
        rebuildAct();

        initialData();
        return rootView;
    }

    /**
     * Header colour falls back to "#00b37b" when nothing is stored. A blank logo path shows the
     * bundled drawable; any other path is loaded asynchronously by Universal Image Loader.
     */
    private void applyConfigurations() {
        String headerColor = Settings.getStringVal(getActivity(), "HEADER_COLOR_KEY", "#00b37b");

        // Color.parseColor throws IllegalArgumentException on a malformed value such as "green1".
        // The empty catch then leaves the header's previous background in place.
        try {
            findViewById(R.id.top_menu).setBackgroundColor(Color.parseColor(headerColor));
        } catch (Exception e) {
        }

        ImageView headerLogo = (ImageView) findViewById(R.id.logo_action_bar);
        String headerLogoPath = Settings.getStringVal(getActivity(), "HEADER_LOGO_KEY", "");
        // A value like "   " trims to "" and selects the bundled logo, the same as null.
        if (headerLogoPath == null || headerLogoPath.trim().equals("")) {
            headerLogo.setImageResource(R.drawable.logo_action);
        } else {
            ImageLoader.getInstance().displayImage(headerLogoPath, headerLogo);
        }
    }

    /**
     * Creates a new SessionManager on each call to read the current login state. The null checks
     * cover the case where the user view cannot be found.
     */
    protected void rebuildAct() {
        SessionManager sesMan = new SessionManager(getActivity());
        if (sesMan.isLoggedIn()) {
            if (findViewById(R.id.user) != null)
                findViewById(R.id.user).setVisibility(View.VISIBLE);
        } else {
            if (findViewById(R.id.user) != null)
                findViewById(R.id.user).setVisibility(View.GONE);
        }
    }

    /**
     * When the fragment is detached, getActivity() is null: no request is made and no waiting
     * indicator is shown. Request code 0 is the only code onFailRequest reacts to.
     */
    public void initialData() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("v", "b"));
        if (getActivity() != null) {
            WaitingHandler.handleStartWaiting(rootView);
            GetJsonTask task = new GetJsonTask(this, "home_data",
                    getActivity(), 0, "get", nameValuePairs);
            task.execute();
        }
    }

    /**
     * Parses only the text from the first "{" to the last "}", so "xx{\"s\":[]}yy" becomes
     * {"s":[]}. With no braces, indexOf returns -1 and substring throws the declared
     * StringIndexOutOfBoundsException. Each key is read with a getter that throws JSONException
     * when the key is missing, so one missing key stops parsing there: earlier fields are already
     * replaced and later ones keep their old values.
     */
    @Override
    public void handleJSON(String jsonResult, int requestCode)
            throws JSONException, StringIndexOutOfBoundsException {
        // The waiting UI is marked successful before parsing starts, so a parse exception after
        // this point does not restore it.
        WaitingHandler.handleSuccessRequest(rootView);

        JSONObject jsonObj = new JSONObject(jsonResult.substring(jsonResult.indexOf("{"),
                jsonResult.lastIndexOf("}") + 1));
        sliderItems = SliderItem.parseArrayFromJson(jsonObj.getJSONArray("s"));
        videosItems = Video.parseArrayFromJson(jsonObj.getJSONArray("v"));
        todayBorns = Person.parseArrayFromJson(jsonObj.getJSONArray("b"));

        packageList1 = PackageList.getFromJson(jsonObj.getJSONObject("l1"));
        packageList2 = PackageList.getFromJson(jsonObj.getJSONObject("l2"));
        packageList3 = PackageList.getFromJson(jsonObj.getJSONObject("l3"));
        packageList4 = PackageList.getFromJson(jsonObj.getJSONObject("l4"));
        packageList5 = PackageList.getFromJson(jsonObj.getJSONObject("l5"));
        packageList6 = PackageList.getFromJson(jsonObj.getJSONObject("l6"));
        packageList7 = PackageList.getFromJson(jsonObj.getJSONObject("l7"));
        packageList8 = PackageList.getFromJson(jsonObj.getJSONObject("l8"));
        packageList9 = PackageList.getFromJson(jsonObj.getJSONObject("l9"));
        packageList10 = PackageList.getFromJson(jsonObj.getJSONObject("l10"));
        packageListFm = PackageList.getFromJson(jsonObj.getJSONObject("fm"));
        packageListFp = PackageList.getFromJson(jsonObj.getJSONObject("fp"));

        adBanner1 = Ads.getFromJson(jsonObj.getJSONObject("a1"));
        adBanner2 = Ads.getFromJson(jsonObj.getJSONObject("a2"));
        adBanner3 = Ads.getFromJson(jsonObj.getJSONObject("a3"));
        adBanner4 = Ads.getFromJson(jsonObj.getJSONObject("a4"));
        adBanner5 = Ads.getFromJson(jsonObj.getJSONObject("a5"));
        adBanner6 = Ads.getFromJson(jsonObj.getJSONObject("a6"));
        adBanner7 = Ads.getFromJson(jsonObj.getJSONObject("a7"));
        adBanner8 = Ads.getFromJson(jsonObj.getJSONObject("a8"));
        adBanner9 = Ads.getFromJson(jsonObj.getJSONObject("a9"));
        adBanner10 = Ads.getFromJson(jsonObj.getJSONObject("a10"));

        poll1 = Poll.getFromJson(jsonObj.getJSONObject("p1"));
        poll2 = Poll.getFromJson(jsonObj.getJSONObject("p2"));
        poll3 = Poll.getFromJson(jsonObj.getJSONObject("p3"));
        poll4 = Poll.getFromJson(jsonObj.getJSONObject("p4"));
        poll5 = Poll.getFromJson(jsonObj.getJSONObject("p5"));
        poll6 = Poll.getFromJson(jsonObj.getJSONObject("p6"));
        poll7 = Poll.getFromJson(jsonObj.getJSONObject("p7"));
        poll8 = Poll.getFromJson(jsonObj.getJSONObject("p8"));
        poll9 = Poll.getFromJson(jsonObj.getJSONObject("p9"));
        poll10 = Poll.getFromJson(jsonObj.getJSONObject("p10"));

        lastNews1 = News.getMainFromJson(jsonObj.getJSONObject("n1"));
        lastNews2 = News.getMainFromJson(jsonObj.getJSONObject("n2"));
        dayReview1 = Review.getMainFromJson(jsonObj.getJSONObject("r1"));
        dayReview2 = Review.getMainFromJson(jsonObj.getJSONObject("r2"));

        homeMargin = Margin.getFromJson(jsonObj.getJSONObject("m1"));

        // The server config is applied before rebuildFrag, which calls applyConfigurations again.
        AppConfig.getFromJson(jsonObj.getJSONObject("co")).apply(getContext());
        rebuildFrag();

        // Compares the server version with the installed versionCode and stores it in
        // ManzoomFrag's static lastVersion.
        final int lastVersion = jsonObj.getInt("vu");
        checkNewVersion(lastVersion);
        ManzoomFrag.lastVersion = lastVersion;

        // Persists exactly the subset that retrieveDataFromDb reads back: the three lists, package
        // lists 1–5, banners 1–5, both news items, the first review and the margin.
        HomeDbSave dbSave = new HomeDbSave(sliderItems, videosItems, todayBorns, packageList1, packageList2, packageList3,
                packageList4, packageList5, adBanner1, adBanner2, adBanner3, adBanner4, adBanner5, lastNews1, lastNews2,
                dayReview1, homeMargin);
        dbSave.execute();

    }

    /**
     * Returns without doing anything when detached. Otherwise it makes main_content visible again,
     * because onFailRequest may have hidden it, and re-binds every field, so it can run
     * repeatedly: after a cache load and again after a network load.
     */
    public void rebuildFrag() {
        if (getActivity() == null)
            return;

        final View mainView = findViewById(R.id.main_content);
        mainView.setVisibility(View.VISIBLE);
        final HomeActivity act = ((HomeActivity) getActivity());

        applyConfigurations();

        // Clears the slider before refilling it; without this, every rebuild would append
        // duplicate pages.
        mSlider.removeAllSliders();
        for (final SliderItem sliderItem : sliderItems) {
            HomeSliderView textSliderView = new HomeSliderView(getActivity());
            textSliderView.description(sliderItem.name)
                    .image(sliderItem.image)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The tap plays a HoverAnimation on the page view and navigates only
                            // in afterAnimate, so navigation waits until the animation ends. Each
                            // listener captures its own final loop item.
                            new HoverAnimation(((HomeSliderView) slider).mainView) {
                                @Override
                                public void afterAnimate() {
                                    LinkableModel.startIndent(act, sliderItem.link);
                                }
                            };
                        }
                    });
            mSlider.addSlider(textSliderView);
        }
        // Steps the slider once after it has been filled.
        mSlider.movePrevPosition(true);

        View.OnClickListener goToVideoList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToMedia();
            }
        };
        findViewById(R.id.home_video_slider).findViewById(R.id.header).setOnClickListener(goToVideoList);
        videoSlider.removeAllSliders();
        // An empty video list hides the whole video section, including its header.
        if (videosItems.size() == 0)
            findViewById(R.id.home_video_slider).setVisibility(View.GONE);
        for (final Video videoItem : videosItems) {
            HomeVideoSliderView textSliderView = new HomeVideoSliderView(getActivity());
            textSliderView.description(videoItem.name)
                    .image(videoItem.image)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            new HoverAnimation(((HomeVideoSliderView) slider).mainView) {
                                @Override
                                public void afterAnimate() {
                                    videoItem.startIndent(act);
                                }
                            };
                        }
                    });
            videoSlider.addSlider(textSliderView);
        }
        videoSlider.movePrevPosition(true);

        bornSlider.removeAllSliders();
        // Zero people hides the section. Exactly one hides the indicator and disables swiping. Two
        // or more leave the layout unchanged, and the runnable advances the slider only in that
        // case.
        if (todayBorns.size() == 0)
            findViewById(R.id.home_born).setVisibility(View.GONE);
        else if (todayBorns.size() == 1) {
            findViewById(R.id.born_custom_indicator).setVisibility(View.GONE);
            bornSlider.setEnabled(false);
        }
        for (final Person personItem : todayBorns) {
            HomeSliderView textSliderView = new HomeSliderView(getActivity());
            textSliderView.description(personItem.name)
                    .image(personItem.bornImage)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            new HoverAnimation(((HomeSliderView) slider).mainView) {
                                @Override
                                public void afterAnimate() {
                                    personItem.startIndent(act);
                                }
                            };
                        }
                    });
            bornSlider.addSlider(textSliderView);
        }
        bornSlider.movePrevPosition(true);

        // Restarts the 6000 ms timer so the first automatic advance comes a full interval after
        // the rebuild.
        startAutoCycle();

        // Each slot is bound to its fixed view id. The static handleView receives whatever the
        // field holds, including null for a slot that has never been filled.
        PackageList.handleView(packageList1, findViewById(R.id.package_list1), act);
        PackageList.handleView(packageList2, findViewById(R.id.package_list2), act);
        PackageList.handleView(packageList3, findViewById(R.id.package_list3), act);
        PackageList.handleView(packageList4, findViewById(R.id.package_list4), act);
        PackageList.handleView(packageList5, findViewById(R.id.package_list5), act);
        PackageList.handleView(packageList6, findViewById(R.id.package_list6), act);
        PackageList.handleView(packageList7, findViewById(R.id.package_list7), act);
        PackageList.handleView(packageList8, findViewById(R.id.package_list8), act);
        PackageList.handleView(packageList9, findViewById(R.id.package_list9), act);
        PackageList.handleView(packageList10, findViewById(R.id.package_list10), act);
        PackageList.handleView(packageListFm, findViewById(R.id.package_list_fm), act);
        PackageList.handleView(packageListFp, findViewById(R.id.package_list_fp), act);

        Ads.handleView(adBanner1, findViewById(R.id.ads1), act);
        Ads.handleView(adBanner2, findViewById(R.id.ads2), act);
        Ads.handleView(adBanner3, findViewById(R.id.ads3), act);
        Ads.handleView(adBanner4, findViewById(R.id.ads4), act);
        Ads.handleView(adBanner5, findViewById(R.id.ads5), act);
        Ads.handleView(adBanner6, findViewById(R.id.ads6), act);
        Ads.handleView(adBanner7, findViewById(R.id.ads7), act);
        Ads.handleView(adBanner8, findViewById(R.id.ads8), act);
        Ads.handleView(adBanner9, findViewById(R.id.ads9), act);
        Ads.handleView(adBanner10, findViewById(R.id.ads10), act);

        Poll.handleView(poll1, findViewById(R.id.poll1), act, auth);
        Poll.handleView(poll2, findViewById(R.id.poll2), act, auth);
        Poll.handleView(poll3, findViewById(R.id.poll3), act, auth);
        Poll.handleView(poll4, findViewById(R.id.poll4), act, auth);
        Poll.handleView(poll5, findViewById(R.id.poll5), act, auth);
        Poll.handleView(poll6, findViewById(R.id.poll6), act, auth);
        Poll.handleView(poll7, findViewById(R.id.poll7), act, auth);
        Poll.handleView(poll8, findViewById(R.id.poll8), act, auth);
        Poll.handleView(poll9, findViewById(R.id.poll9), act, auth);
        Poll.handleView(poll10, findViewById(R.id.poll10), act, auth);

        News.handleView(lastNews1, findViewById(R.id.last_news1), act);
        News.handleView(lastNews2, findViewById(R.id.last_news2), act);
        Review.handleView(dayReview1, findViewById(R.id.day_review1), act);
        Review.handleView(dayReview2, findViewById(R.id.day_review2), act);

        Margin.handleView(homeMargin, findViewById(R.id.home_margin), act);
    }

    /**
     * Removing pending posts before posting leaves a single pending tick, even though both
     * rebuildFrag and onResume call this method. The first advance happens 6000 ms later.
     */
    public void startAutoCycle() {
        if (handler != null && updateData != null)
            handler.removeCallbacks(updateData);
        handler.postDelayed(updateData, 6000);
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Only the home_data request is handled. It hides the spinner, shows the failure UI and
        // loads cached content; any database exception is swallowed, leaving the fields partly
        // loaded.
        if (requestCode == 0) {
            findViewById(R.id.wait).setVisibility(View.GONE);
            WaitingHandler.handleFailRequest(getActivity(), rootView, task);
            try {
                retrieveDataFromDb();
            } catch (Exception e) {
            }
            // Whether to show cached content depends only on the slider items: a cache with 3
            // slider rows is rebuilt, while an empty one hides main_content completely.
            if (sliderItems.size() > 0) {
                rebuildFrag();
            } else
                findViewById(R.id.main_content).setVisibility(View.GONE);
        }
    }

    /**
     * Rows are ordered by id, and position decides the slot: the first Ads row becomes adBanner1,
     * and so on. With only 3 Ads rows, adBanner4 and adBanner5 keep their previous values. The
     * package, news and ads lists follow the same pattern.
     */
    private void retrieveDataFromDb() {
        sliderItems = Select.from(SliderItem.class).orderBy("id").list();
        videosItems = Select.from(Video.class).orderBy("id").list();
        todayBorns = Select.from(Person.class).orderBy("id").list();

        List<Ads> allAds = Select.from(Ads.class).orderBy("id").list();
        if (allAds.size() > 0)
            adBanner1 = allAds.get(0);
        if (allAds.size() > 1)
            adBanner2 = allAds.get(1);
        if (allAds.size() > 2)
            adBanner3 = allAds.get(2);
        if (allAds.size() > 3)
            adBanner4 = allAds.get(3);
        if (allAds.size() > 4)
            adBanner5 = allAds.get(4);

        List<News> allNews = Select.from(News.class).orderBy("id").list();
        if (allNews.size() > 0)
            lastNews1 = allNews.get(0);
        if (allNews.size() > 1)
            lastNews2 = allNews.get(1);

        dayReview1 = Select.from(Review.class).first();
        homeMargin = Select.from(Margin.class).first();

        List<PackageList> allPackages = Select.from(PackageList.class).orderBy("id").list();
        if (allPackages.size() > 0) {
            packageList1 = allPackages.get(0);
            // A package list read from the database must call loadItems to fill its items before
            // handleView renders it.
            packageList1.loadItems();
        }
        if (allPackages.size() > 1) {
            packageList2 = allPackages.get(1);
            packageList2.loadItems();
        }
        if (allPackages.size() > 2) {
            packageList3 = allPackages.get(2);
            packageList3.loadItems();
        }
        if (allPackages.size() > 3) {
            packageList4 = allPackages.get(3);
            packageList4.loadItems();
        }
        if (allPackages.size() > 4) {
            packageList5 = allPackages.get(4);
            packageList5.loadItems();
        }
    }

    @Override
    public void onResume() {
        // Restarts slider cycling whenever the fragment becomes visible again.
        startAutoCycle();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancels the pending tick so the sliders stop advancing while paused. Any exception
        // during removal is ignored.
        try {
            if (handler != null && updateData != null)
                handler.removeCallbacks(updateData);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the self-reposting tick so it cannot fire after the fragment is destroyed.
        try {
            if (handler != null && updateData != null)
                handler.removeCallbacks(updateData);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void afterResponse(boolean isLogin, int requestCode) {
        // The activity restarts in only two cases: a response with isLogin false for code 10, or a
        // successful login for code 11, the code set by the login button. Every other combination
        // is ignored.
        if (!isLogin && requestCode == 10) {
            refreshWhole();
        } else if (isLogin && requestCode == 11) {
            refreshWhole();
        }
    }

    /**
     * Restarts the home activity and finishes the current one.
     */
    public void refreshWhole() {
        // CLEAR_TOP reuses an existing HomeActivity at the top of the back stack, and finishing
        // the current activity closes the old screen.
        Intent i = new Intent(getActivity(), HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Check new version manually(not using Google Play Api)
     */
    private void checkNewVersion(int lastVersion) {
        // For example, with vu 42 and an installed versionCode of 40, the dialog appears. Choice 1
        // starts the download. Choice 2 records a postponement through setLastUpdate, which stops
        // later checks from showing the dialog. Other results do nothing.
        int currentVersion;
        try {
            currentVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0)
                    .versionCode;
            // The dialog appears only when the server's "vu" is greater than the installed
            // versionCode and the user has not chosen to download later.
            if (lastVersion > currentVersion && Settings.getLastUpdate(getActivity()) == null) {

                Spanned message = Html.fromHtml("نسخه جدید اپلیکیشن نمونه منتشر شده! همین الان دانلودش کن تا بتونی لذت بیشتری از نمونه ببری :)");
                String yesString = "دانلود نسخه جدید";
                String noString = "بعداً دانلود می\u200cکنم";

                // The generic confirm dialog is reused here with a title, message and two button
                // labels. onResult reports which button was chosen.
                ConfirmEmailAlertDialog confirmAlert = new ConfirmEmailAlertDialog(getActivity(), "به روز رسانی جدید", message, yesString, noString, "") {
                    @Override
                    public void onResult(int which) {
                        switch (which) {
                            case 1:
                                downloadLastVersion(HomeFrag.this.getActivity());
                                break;
                            case 2:
                                Settings.setLastUpdate(HomeFrag.this.getActivity());
                                break;
                        }
                    }
                };
                confirmAlert.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Any other exception during the check is silently ignored.
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Start downloading process.
     *
     * @param act activity used to start the installer once the download completes
     */
    public static void downloadLastVersion(final Activity act) {
        // Creates the public Downloads directory first, so the DownloadManager has a folder to
        // write into.
        Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).mkdirs();

        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);

        String fileName = "sample_app.apk";
        final Uri uri = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);

        String url = "http://sample.example/android/";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDescription(fileName)
                .setDestinationUri(uri);

        // The returned id is used to filter completion broadcasts, since ACTION_DOWNLOAD_COMPLETE
        // is sent for every download in the system.
        final long downloadId = dm.enqueue(request);

        // Registered on the application context so it outlives act. It unregisters itself after
        // its own download completes, whether the check fails or the installer is launched;
        // broadcasts for other ids leave it registered.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                    return;
                // The downloaded archive must have the same package name and signatures as the
                // installed app; otherwise no installer is started.
                if (!matchesAppSignature(act, uri.getPath())) {
                    App.getContext().unregisterReceiver(this);
                    return;
                }
                // ACTION_VIEW with the APK MIME type hands the file to the system package
                // installer.
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                act.startActivity(install);

                App.getContext().unregisterReceiver(this);
            }
        };
        App.getContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or names a different
     * package. Arrays.equals then requires both signature arrays to match in count and order; if
     * the installed package cannot be found, the result is false.
     */
    private static boolean matchesAppSignature(Context ctx, String archivePath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each tick advances only sliders with more than one page, so a single birthday page stays in
     * place. It then reposts itself, so it keeps running until removeCallbacks clears it. The
     * fragment is read back from the WeakReference on each run.
     */
    private static final class MyInnerRunnable implements Runnable {
        WeakReference<HomeFrag> mFrag;

        MyInnerRunnable(HomeFrag frag) {
            mFrag = new WeakReference<HomeFrag>(frag);
        }

        @Override
        public void run() {
            HomeFrag frag = mFrag.get();
            if (frag.sliderItems != null && frag.mSlider != null && frag.sliderItems.size() > 1)
                frag.mSlider.movePrevPosition(true);
            if (frag.videosItems != null && frag.videoSlider != null && frag.videosItems.size() > 1)
                frag.videoSlider.movePrevPosition(true);
            if (frag.bornSlider != null && frag.todayBorns != null && frag.todayBorns.size() > 1)
                frag.bornSlider.movePrevPosition(true);
            // Reposts through the fragment's own handler and runnable fields, which is what keeps
            // the 6000 ms loop going.
            frag.handler.postDelayed(frag.updateData, 6000);
        }
    }

    /**
     * A plain Handler with no message handling; it serves only as the post queue for updateData.
     * Its default constructor binds it to the looper of the thread that creates the fragment.
     */
    private static final class MyInnerHandler extends Handler {
        WeakReference<HomeFrag> mFrag;

        MyInnerHandler(HomeFrag frag) {
            mFrag = new WeakReference<HomeFrag>(frag);
        }
    }
}

/*
 * Builds the settings screen: ten notification toggles, each backed by an integer preference and a
 * push messaging topic of the same name, plus a block that shows whether the full version is
 * active. buildPage reads each stored value to pick the checked or unchecked icon, then attaches a
 * click handler that changes the preference, the icon and the topic subscription together.
 * checkPremium runs in onStart and whenever the fragment becomes visible to the user, so the
 * premium block is recomputed each time the screen is shown. The Callback methods are empty, so
 * request results sent here have no effect.
 */
package ir.synofen.manzoom.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.premium.EnterPhoneNumDialog;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.BaseFrag;

import org.json.JSONException;

public class SettingsFrag extends BaseFrag implements Callback {
    /**
     * Icon views for the ten toggles. Each field name matches both its preference key and its
     * messaging topic, which are written as separate string literals in every block.
     */
    ImageView main_news, all_news, new_tele, new_series, fajr_news, new_movies, all_reviews, main_reviews, faved_movie, person_faved;

    public SettingsFrag() {}

    /**
     * Empty, so JSON delivered to this fragment as a Callback is ignored and no exception is
     * thrown from here.
     */
    @Override public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
    }

    @Override public void onFailRequest(int requestCode, GetJsonTask task) {}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes the premium block whenever this fragment is marked visible, such as when the
        // user switches to it, not only when it starts.
        if (isVisibleToUser) {
            checkPremium();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        fragmentManager = getFragmentManager();

        return rootView;
    }

    @Override
    public void buildPage() {
        super.buildPage();

        // The back view also serves as a check that the settings layout is present; without it, no
        // title, icon or toggle below is set up and the rows do nothing.
        if (findViewById(R.id.back) != null) {
            // The cast requires the host activity to be HomeActivity; any other host makes this
            // click throw ClassCastException.
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity) getActivity()).goToHome();
                }
            });


            ((TextView) findViewById(R.id.top_title)).setText("تنظیمات");

            // init
            main_news = (ImageView) findViewById(R.id.main_news_image);
            // Each icon has its own _image id, while the clickable row around it uses the same id
            // without that suffix, which receives the click handler below.
            all_news = (ImageView) findViewById(R.id.all_news_image);
            new_tele = (ImageView) findViewById(R.id.new_tele_image);
            new_series = (ImageView) findViewById(R.id.new_series_image);
            new_movies = (ImageView) findViewById(R.id.new_movies_image);
            all_reviews = (ImageView) findViewById(R.id.all_reviews_image);
            main_reviews = (ImageView) findViewById(R.id.main_reviews_image);
            faved_movie = (ImageView) findViewById(R.id.faved_movie_image);
            person_faved = (ImageView) findViewById(R.id.person_faved_image);
            fajr_news = (ImageView) findViewById(R.id.fajr_news_image);

            // check and change
            if (Settings.getKeyVal(getContext(), "main_news") == 1) { main_news.setImageResource(R.drawable.settings_checked); }
            else { main_news.setImageResource(R.drawable.settings_uncheckd); }

            // Every key uses the same toggle pattern. The action on each click comes from the
            // value read fresh from Settings, not from the icon, so the preference holds the
            // state. For example, a stored 0 becomes 1, the icon changes to settings_checked and
            // the device subscribes to the main_news topic; the next click reverses all three.
            findViewById(R.id.main_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an exact 0 leads to enabling; any other stored value is treated as on
                    // and is reset to 0.
                    if (Settings.getKeyVal(getContext(), "main_news") == 0) {
                        main_news.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "main_news", 1);
                        // The topic string must stay identical to the preference key. The task
                        // returned by subscribeToTopic is not awaited, so the preference and icon
                        // change at once whatever its result.
                        FirebaseMessaging.getInstance().subscribeToTopic("main_news");
                    } else {
                        main_news.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "main_news", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("main_news");
                    }
                }
            });

            // all_news repeats the main_news pattern with its own key and topic; any change to the
            // toggle behaviour must be made in each of the ten blocks.
            if (Settings.getKeyVal(getContext(), "all_news") == 1) { all_news.setImageResource(R.drawable.settings_checked); }
            else { all_news.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.all_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "all_news") == 0) {
                        all_news.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "all_news", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("all_news");
                    } else {
                        all_news.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "all_news", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("all_news");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "new_tele") == 1) { new_tele.setImageResource(R.drawable.settings_checked); }
            else { new_tele.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.new_tele).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "new_tele") == 0) {
                        new_tele.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "new_tele", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("new_tele");
                    } else {
                        new_tele.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "new_tele", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("new_tele");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "new_series") == 1) { new_series.setImageResource(R.drawable.settings_checked); }
            else { new_series.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.new_series).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "new_series") == 0) {
                        new_series.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "new_series", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("new_series");
                    } else {
                        new_series.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "new_series", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("new_series");
                    }
                }
            });

            // fajr_news is wired like the others; its label text is set separately just below.
            if (Settings.getKeyVal(getContext(), "fajr_news") == 1) { fajr_news.setImageResource(R.drawable.settings_checked); }
            else { fajr_news.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.fajr_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "fajr_news") == 0) {
                        fajr_news.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "fajr_news", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("fajr_news");
                    } else {
                        fajr_news.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "fajr_news", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("fajr_news");
                    }
                }
            });

            TextView fajr_text = ((TextView) findViewById(R.id.fajr_text));
            // Html.fromHtml renders the font tag, so the trailing part of the label appears in
            // that tag's color after the plain text.
            fajr_text.setText(Html.fromHtml("همه اخبار جشنواره فجر <font color='#f5363e'> (جدید)</font>"));

            // The remaining toggles follow the same read, display and click sequence for
            // new_movies, all_reviews, main_reviews, faved_movie and person_faved.
            if (Settings.getKeyVal(getContext(), "new_movies") == 1) { new_movies.setImageResource(R.drawable.settings_checked); }
            else { new_movies.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.new_movies).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "new_movies") == 0) {
                        new_movies.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "new_movies", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("new_movies");
                    } else {
                        new_movies.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "new_movies", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("new_movies");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "all_reviews") == 1) { all_reviews.setImageResource(R.drawable.settings_checked); }
            else { all_reviews.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.all_reviews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "all_reviews") == 0) {
                        all_reviews.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "all_reviews", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("all_reviews");
                    } else {
                        all_reviews.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "all_reviews", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("all_reviews");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "main_reviews") == 1) { main_reviews.setImageResource(R.drawable.settings_checked); }
            else { main_reviews.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.main_reviews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "main_reviews") == 0) {
                        main_reviews.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "main_reviews", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("main_reviews");
                    } else {
                        main_reviews.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "main_reviews", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("main_reviews");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "faved_movie") == 1) { faved_movie.setImageResource(R.drawable.settings_checked); }
            else { faved_movie.setImageResource(R.drawable.settings_uncheckd); }

            findViewById(R.id.faved_movie).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "faved_movie") == 0) {
                        faved_movie.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "faved_movie", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("faved_movie");
                    } else {
                        faved_movie.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "faved_movie", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("faved_movie");
                    }
                }
            });

            if (Settings.getKeyVal(getContext(), "person_faved") == 1) { person_faved.setImageResource(R.drawable.settings_checked); }
            else { person_faved.setImageResource(R.drawable.settings_uncheckd); }

            // Last toggle; buildPage ends after it, and the premium block is left to checkPremium.
            findViewById(R.id.person_faved).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.getKeyVal(getContext(), "person_faved") == 0) {
                        person_faved.setImageResource(R.drawable.settings_checked);
                        Settings.setKeyVal(getContext(), "person_faved", 1);
                        FirebaseMessaging.getInstance().subscribeToTopic("person_faved");
                    } else {
                        person_faved.setImageResource(R.drawable.settings_uncheckd);
                        Settings.setKeyVal(getContext(), "person_faved", 0);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("person_faved");
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recomputes the premium block each time the fragment starts.
        checkPremium();
    }

    /**
     * Sets up the premium block in two steps. First, PremiumHandler.hasPremium() hides both hints
     * when it returns false. Then the IS_PREMIUM_KEY flag sets the text and color and decides
     * which of premiumHint2 and goPremium is shown. Nothing here makes premiumHint visible again,
     * so once hidden it stays hidden while its text still updates; premiumHint2 can be shown again
     * by the second step. For example, hasPremium false with the flag true leaves premiumHint
     * hidden, premiumHint2 visible and goPremium gone.
     */
    public void checkPremium() {
        TextView premiumHint = (TextView) findViewById(R.id.premiumHint);
        TextView premiumHint2 = (TextView) findViewById(R.id.premiumHint2);

        if (PremiumHandler.hasPremium() == false) {
            premiumHint.setVisibility(View.GONE);
            premiumHint2.setVisibility(View.GONE);
        }

        // A missing key defaults to false, so a user with no stored flag gets the free-version
        // branch.
        boolean isPremium = UserData.getDataBool(App.getContext(), "IS_PREMIUM_KEY", false);
        View goPremium = findViewById(R.id.goPremium);

        if (isPremium) {
            goPremium.setVisibility(View.GONE);

            // Bold full-version message in GREEN_APP; the free branch writes to the same view in
            // RED_ERROR_APP, so one TextView carries both states.
            premiumHint.setText(Html.fromHtml("<b>شما در حال استفاده از نسخه کامل و پیشرفته منظوم هستید.</b>"));
            premiumHint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.GREEN_APP));

            premiumHint2.setVisibility(View.VISIBLE);
        } else {
            premiumHint.setText(Html.fromHtml("<b>شما در حال استفاده از نسخه رایگان و ساده منظوم هستید.</b>"));
            premiumHint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.RED_ERROR_APP));

            premiumHint2.setVisibility(View.GONE);

            // Set visible explicitly because an earlier call through the premium branch may have
            // set it GONE; the listener is attached again on each call and replaces the earlier
            // one.
            goPremium.setVisibility(View.VISIBLE);
            goPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click creates and shows a new EnterPhoneNumDialog on the current
                    // activity.
                    new EnterPhoneNumDialog(getActivity(), false).show();
                }
            });
        }
    }
}

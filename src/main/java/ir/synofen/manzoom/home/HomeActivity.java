/*
 * Hosts the main screen: a bottom bar with five tabs bound to a view pager whose pages are indexed
 * 0 to 10. Pages 5 to 10 are reached only through the goTo methods, which leave the tab highlight
 * alone. On creation it subscribes push topics once, asks for new messages, checks login, runs the
 * premium welcome, builds the UI and then reacts to a message or intro flag in the launching
 * intent. Server replies arrive in handleJSON keyed by request code: 12 may open a confirmation
 * dialog that sends 13 or 14, and those replies show a message. Back presses return to page 4
 * first, then show a rating dialog or need a second press within two seconds to exit.
 */
package ir.synofen.manzoom.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigation;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigationItem;
import ir.synofen.manzoom.ahbottomnavigation.AHBottomNavigationViewPager;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.auth.EditDialogHandler;
import ir.synofen.manzoom.auth.LoginListener;
import ir.synofen.manzoom.dialog.ConfirmEmailAlertDialog;
import ir.synofen.manzoom.dialog.InputDialog;
import ir.synofen.manzoom.dialog.NewsletterDialog;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.dialog.StarDialog;
import ir.synofen.manzoom.messages.Message;
import ir.synofen.manzoom.messages.MessageHandler;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.PackageList;
import ir.synofen.manzoom.models.Poll;
import ir.synofen.manzoom.movie.MultiPackageFrag;
import ir.synofen.manzoom.movie.PackageListFrag;
import ir.synofen.manzoom.poll.PollFrag;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.premium.PremiumHelper;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.PublicUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for its GetJsonTask requests, which are told apart by the integer code
 * given at construction (12, 13, 14 and 22 here), and as the listener handed to AuthHandler.
 */
public class HomeActivity extends AppCompatActivity implements Callback, LoginListener {

    /**
     * Set in onCreate to the newest instance; dialogs and their anonymous callbacks use it as
     * context and as the task callback, and updateDataList checks it against null.
     */
    public static HomeActivity oInstance = null;

    /**
     * Built in onCreate with an empty afterSuccess; onActivityResult passes billing results to its
     * mHelper and onDestroy calls its onDestroy.
     */
    public PremiumHelper premiumHelper;

    private AHBottomNavigation bottomNavigation;
    /**
     * Insertion order fixes the tab positions 0 to 4, and each tab position is used directly as
     * the pager page index.
     */
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    private AHBottomNavigationViewPager viewPager;
    protected AuthHandler auth;

    private HomePagerAdapter adapter;
    /**
     * Refreshed from the adapter only when a different tab is chosen; reselecting the same tab
     * leaves it unchanged.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Assigned before anything else so that later steps, such as the newsletter dialog in
        // initUI, can reach this instance through oInstance.
        oInstance = this;

        premiumHelper = new PremiumHelper(this) {
            @Override
            public void afterSuccess() {

            }
        };

        // Guarded by a saved flag, so topic subscription happens only on the first successful run,
        // even though the registration broadcast calls it again.
        initTopics();

        // Asks the server for the messages newer than the last one seen; MessageHandler saves
        // them and shows their notifications.
        ArrayList<NameValuePair> lastMessage = new ArrayList<NameValuePair>();
        // The number is prefixed with an empty string only to turn it into the text value of the
        // "l" parameter.
        lastMessage.add(new BasicNameValuePair("l", "" + Settings.getLastMessageId(this)));
        new GetJsonTask(new MessageHandler(getApplicationContext()), "messages", this, 0, "get", lastMessage).execute();

        // The auth handler must exist before initUI runs, because initUI reads auth.session for
        // the intro check.
        auth = new AuthHandler(this, this, 0);
        auth.checkLogin();
        new PremiumHandler().handleWelcome(this);

        initUI();
    }

    /**
     * Builds the bar and the pager, links them, opens page 4, and then handles the extras of the
     * launching intent.
     */
    private void initUI() {
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);

        // The five items become tabs 0 to 4 in this order, and each tab position also names the
        // pager page it opens, so reordering them changes which page a tab shows.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("جستجو", this.getResources().getDrawable(R.drawable.search_menu), getResources().getColor(R.color.BOTTOM_NAV_BG));
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("عکس و فیلم", this.getResources().getDrawable(R.drawable.media_menu), getResources().getColor(R.color.BOTTOM_NAV_BG));
        AHBottomNavigationItem item3 = new AHBottomNavigationItem("آثار روز", this.getResources().getDrawable(R.drawable.my_action_menu), getResources().getColor(R.color.BOTTOM_NAV_BG));
        AHBottomNavigationItem item4 = new AHBottomNavigationItem("خبر و نقد", this.getResources().getDrawable(R.drawable.news_menu), getResources().getColor(R.color.BOTTOM_NAV_BG));
        AHBottomNavigationItem item5 = new AHBottomNavigationItem("صفحه اصلی", this.getResources().getDrawable(R.drawable.home_menu), getResources().getColor(R.color.BOTTOM_NAV_BG));

        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);
        bottomNavigationItems.add(item5);

        bottomNavigation.addItems(bottomNavigationItems);
        bottomNavigation.setAccentColor(getResources().getColor(R.color.BOTTOM_NAV_ITEM_ACTIVE));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.BOTTOM_NAV_ITEM_COLOR));
        bottomNavigation.setForceTitlesDisplay(true);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.BOTTOM_NAV_BG));

        // Selecting tab N always moves the pager to page N, so the tabs and pages 0 to 4 must stay
        // in step.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, final boolean wasSelected) {
                viewPager.setCurrentItem(position, true);

                if (!wasSelected) {
                    if (currentFragment != null) {

                    }

                    currentFragment = adapter.getCurrentFragment();

                    if (position == 1) {
                        // When tab 1 is newly selected, its notification text is set to empty.
                        bottomNavigation.setNotification("", 1);
                    }

                }

                return true;
            }
        });



        // With pages at indices 0 to 10, a limit of 11 on each side keeps every page retained
        // whatever page is shown. The goTo methods rely on this when they call updatePage on
        // fragments fetched from the adapter.
        viewPager.setOffscreenPageLimit(11);

        adapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Pages are built lazily: the first selection calls buildPage, and the builded
                // flag stops later selections from building again.
                BaseFrag frag = adapter.getItem(pos);
                if(!frag.builded)
                    frag.buildPage();

                // Only pages 0, 4, 5, 6 and 8 report a screen view; selecting any other page
                // tracks nothing.
                if (pos == 4)
                    App.getInstance().trackScreenView("خانه");
                else if (pos == 5)
                    App.getInstance().trackScreenView("صفحه منظوم");
                else if (pos == 6)
                    App.getInstance().trackScreenView("صفحه اعمال من");
                else if (pos == 8)
                    App.getInstance().trackScreenView("تنظیمات");
                else if (pos == 0)
                    App.getInstance().trackScreenView("جستجو");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // set current item
        bottomNavigation.setCurrentItem(4);
        // Page 4 is the home page; the bar and the pager are both set to it so they start in
        // agreement.
        viewPager.setCurrentItem(4);
        currentFragment = adapter.getCurrentFragment();


        // The intent may carry a serialized "message" extra. Any exception in this block is
        // swallowed, so a bad extra does not stop startup.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Message message = (Message) getIntent().getExtras().getSerializable("message");
                if (message.isNewsletterDialog()) {
                    new NewsletterDialog(oInstance).show();
                } else if (message != null && message.message != null && !message.message.equals("") && !message.message.equals("null") && !message.message.equals("None")) {
                    // Reached only when the text is non-empty and is neither the literal "null"
                    // nor "None", so those placeholder strings never reach a dialog.
                    OkDialog.getInstance(this, message.message).show();
                }
                if (message != null) {
                    // Runs after any dialog has been shown, whichever branch was taken.
                    message.startIndent(this);
                }
            }
        } catch (Exception ex) {
        }

        // A logged-in user arriving with isIntro true triggers the code 12 account-level check,
        // whose reply is handled in handleJSON.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isIntro")) {
            boolean isIntro = getIntent().getExtras().getBoolean("isIntro");
            if (auth.session.isLoggedIn() && isIntro) {
                GetJsonTask json = new GetJsonTask(this, "check_user_level", this.getApplication(), 12, "get");
                json.execute();
            }
        }
    }

    /**
     * Moves the bar and the pager together with animation; page 4 is also the target of
     * onBackPressed.
     */
    public void goToHome(){
        bottomNavigation.setCurrentItem(4, true);
        viewPager.setCurrentItem(4, true);
    }

    public void goToWriting(){
        bottomNavigation.setCurrentItem(3, true);
        viewPager.setCurrentItem(3, true);
    }

    public void goToMovies(){
        bottomNavigation.setCurrentItem(2, true);
        viewPager.setCurrentItem(2, true);
    }

    public void goToMedia(){
        bottomNavigation.setCurrentItem(1, true);
        viewPager.setCurrentItem(1, true);
    }

    public void goToSearch(){
        bottomNavigation.setCurrentItem(0, true);
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Pages 5 to 10 have no tab, so the bar keeps highlighting whichever tab was last chosen, and
     * the page switch is not animated.
     */
    public void goToManzoomPage(){
        // set current item without select bottom bar
        viewPager.setCurrentItem(5, false);
    }

    public void goToMyActionsPage(){
        // set current item without select bottom bar
        viewPager.setCurrentItem(6, false);
    }

    /**
     * The fragment gets its new list before the page is shown; the cast requires the adapter to
     * keep a PackageListFrag at index 7.
     */
    public void goToPackageListPage(PackageList packageList){
        // set current item without select bottom bar
        PackageListFrag packageListFrag =(PackageListFrag) adapter.getItem(7);
        packageListFrag.updatePage(packageList);
        viewPager.setCurrentItem(7, false);
    }

    public void goToSettingsPage(){
        // set current item without select bottom bar
        viewPager.setCurrentItem(8, false);
    }

    /**
     * Same pattern as the package list: the fragment at index 9 must be a MultiPackageFrag and is
     * updated with the url before it is shown.
     */
    public void goToMultiPackagePage(String url){
        // set current item without select bottom bar
        MultiPackageFrag multiPackageFrag =(MultiPackageFrag) adapter.getItem(9);
        multiPackageFrag.updatePage(url);
        viewPager.setCurrentItem(9, false);
    }

    /**
     * The fragment at index 10 must be a PollFrag; it gets the poll before the switch.
     */
    public void goToPollPage(Poll poll){
        // set current item without select bottom bar
        PollFrag pollFrag =(PollFrag) adapter.getItem(10);
        pollFrag.updatePage(poll);
        viewPager.setCurrentItem(10, false);
    }

    public static void updateDataList(BaseMovie item) {
        if (oInstance != null) {

        }
    }

    /**
     * Runs for every response, of any request code and whether or not it failed, and rebuilds the
     * home page, which must be a HomeFrag at index 4.
     */
    @Override
    public void afterResponse(boolean isErr, int requestCode) {
        ((HomeFrag) adapter.getItem(4)).rebuildAct();
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        if (requestCode == 12) {//check_user_level
            // Keeps the text from the first "{" to the last "}" inclusive, so surrounding text is
            // dropped: for example, x{"a":true}y becomes {"a":true}. With no brace, indexOf gives
            // -1 and substring throws the declared StringIndexOutOfBoundsException.
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
            boolean activated = jsonObj.getBoolean("a");
            boolean todayMessaged = jsonObj.getBoolean("m");
            int dayRemaining = jsonObj.getInt("r");
            // The dialog appears only for an unconfirmed account that has not yet been messaged
            // today; otherwise nothing happens.
            if (!activated && !todayMessaged) {
                String title, btn1, btn2, btn3;
                Spanned text;
                // Zero days remaining selects the first set of texts. Any other value, for example
                // 3, selects the second set, which puts the number inside a red font tag.
                if (dayRemaining == 0) {
                    title = "پیام تعلیق";
                    // Html.fromHtml turns the markup into styled text; the user's first name is
                    // inserted as-is.
                    text = Html.fromHtml(auth.session.getUser().firstName + " عزیز، " + "حساب کاربری شما به دلیل عدم تایید به حالت تعلیق درآمده است.");
                    btn1 = "ارسال دوباره لینک تایید به ایمیل من";
                    btn2 = "تغییر ایمیل من";
                    btn3 = "باشه فعلا تعلیق شود";

                } else {
                    title = "پیام مهم";
                    text = Html.fromHtml(auth.session.getUser().firstName + " عزیز، " + "شما تنها <font color='red'>" + dayRemaining + "</font> روز برای تایید حساب کاربری تان فرصت دارید. در صورت عدم تایید، حساب شما به حالت تعلیق درمی\u200cآید.");
                    btn1 = "ارسال دوباره لینک تایید به ایمیل من";
                    btn2 = "تغییر ایمیل من";
                    btn3 = "باشه تایید می کنم";
                }

                // The reply can arrive after the user has left the screen, and a dialog cannot be
                // shown on a finishing activity.
                if (!isFinishing()) {
                    new ConfirmEmailAlertDialog(this, title, text, btn1, btn2, btn3) {
                        @Override
                        public void onResult(int res) {
                            // Result 1 resends the link as request 13. Result 2 opens the email
                            // editor and resends as request 14 when it closes. Any other result
                            // does nothing.
                            switch (res) {
                                case 1:
                                    //ارسال دوباره لینک تایید به ایمیل من
                                    GetJsonTask json = new GetJsonTask(HomeActivity.this, "send_confirm_link", HomeActivity.this.getApplication(), 13, "get");
                                    json.execute();
                                    break;
                                case 2:
                                    //تغییر ایمیل من
                                    EditDialogHandler editDialog = new EditDialogHandler(oInstance, auth);
                                    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Runs on every dismissal of the edit dialog, whether
                                            // or not the email was changed.
                                            GetJsonTask json1 = new GetJsonTask(HomeActivity.this, "send_confirm_link", HomeActivity.this.getApplication(), 14, "get");
                                            json1.execute();
                                        }
                                    });
                                    editDialog.show();
                                    break;
                            }
                        }
                    }.show();
                }
            }
        } else if (requestCode == 13 || requestCode == 14) {//send_confirm_link
            // Replies to both 13 and 14 go through the same brace extraction, and the server's "m"
            // text is shown as-is.
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
            String message = jsonObj.getString("m");
            OkDialog.getInstance(oInstance, message).show();
        }
    }

    @Override
    public void onFailRequest(final int requestCode, final GetJsonTask task) {
    }

    @Override
    public void onBackPressed() {
        // Any page other than 4, including the tabless pages 5 to 10, goes back home first;
        // exiting is only offered from home.
        if (viewPager.getCurrentItem() != 4) {
            goToHome();
        } else {
            handleExitDialog();
        }
    }

    /**
     * Set by the first back press on the exit path and cleared by a runnable 2000 ms later, so the
     * second press must come within that window.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Decides between the rating dialog and the double-press exit, using the saved rate state, the
     * last rating date and the app use count.
     */
    public void handleExitDialog() {
        boolean skipRateDialog = false;
        // If reading the saved state throws, the exception is swallowed and skipRateDialog stays
        // false, which allows the dialog.
        try {
            int rateState = Settings.getRateState(oInstance);
            Calendar lastRate = Settings.getLastRate(oInstance);
            Calendar today = Calendar.getInstance();
            // A true skipRateDialog suppresses the star dialog. State 1 suppresses it for
            // 14 days after the last rating and state 2 for 49 days. For example, rated on day 0
            // at state 1: pressing back on day 10 skips the dialog, and pressing on day 15 shows
            // it. State 0 never suppresses here.
            if (rateState == 0) {

            } else if (rateState == 1) {
                lastRate.add(Calendar.DATE, 14);
                if (lastRate.after(today)) {
                    skipRateDialog = true;
                }
            } else if (rateState == 2) {
                lastRate.add(Calendar.DATE, 49);
                if (lastRate.after(today)) {
                    skipRateDialog = true;
                }
            }
        } catch (Exception ex) {
        }

        // Under three recorded uses, the rating dialog is suppressed whatever the rate state is.
        if (Settings.getAppUse(this) < 3) {
            skipRateDialog = true;
        }

        // The star dialog is shown only while no rating has been delivered and nothing suppresses
        // it; otherwise the back press goes to the double-press exit.
        if (!Settings.isRateDeliver(this) && !skipRateDialog) {
            final Dialog dialog = new StarDialog(this) {
                @Override
                public void onYesClick(final int rate) {
                    // A five-star rating marks the rating delivered, so the dialog never returns.
                    // It then opens the store page, and a failure there is swallowed, posts
                    // app_rate as request 22, and closes the activity.
                    if (rate == 5) {
                        Settings.setRateDeliver(oInstance);
                        try {
                            Uri uri = Uri.parse("market://details?id=ir.synofen.manzoom");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        } catch (Exception ex) {
                        }

                        ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(oInstance);
                        params.add(new BasicNameValuePair("ra", "" + rate));
                        GetJsonTask json = new GetJsonTask(oInstance, "app_rate", oInstance, 22, "post", params);
                        json.execute();
                        finish();
                    } else {
                        // A lower rating raises the state by one. For example, a state-0 user who
                        // rates 3 moves to state 1 and is asked again after 14 days; rating low
                        // again moves them to state 2, with a 49-day wait. A third low rating, at
                        // state 2, marks the rating delivered.
                        int rateState = Settings.getRateState(oInstance);
                        if (rateState == 2) {
                            Settings.setRateDeliver(oInstance);
                        }
                        Settings.setRateState(oInstance, rateState + 1);
                        Toast.makeText(act, "خیلی ممنون، امتیاز شما ثبت شد.", Toast.LENGTH_LONG).show();

                        // Both buttons post the rating as request 22 and close the activity; only
                        // the send button adds the typed text as "co".
                        InputDialog inputDialog = new InputDialog(oInstance, "چه پیشنهاد یا انتقادی برای بهبود نرم افزار منظوم داری؟", "ارسال", "بیخیال") {
                            @Override
                            public void onYesClick(String inputText) {
                                ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(oInstance);
                                params.add(new BasicNameValuePair("co", inputText));
                                params.add(new BasicNameValuePair("ra", "" + rate));
                                GetJsonTask json = new GetJsonTask(oInstance, "app_rate", oInstance, 22, "post", params);
                                json.execute();
                                finish();
                            }

                            @Override
                            public void onNoClick() {
                                ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(oInstance);
                                params.add(new BasicNameValuePair("ra", "" + rate));
                                GetJsonTask json = new GetJsonTask(oInstance, "app_rate", oInstance, 22, "post", params);
                                json.execute();
                                finish();
                            }
                        };
                        // The feedback dialog is shown only if the activity is not already
                        // finishing.
                        if (!oInstance.isFinishing()) {
                            inputDialog.show();
                        }
                    }
                }

                @Override
                public void onNoClick() {
                    // Declining the star dialog closes the activity without sending a rating or
                    // changing the rate state.
                    finish();
                }
            };
            dialog.show();
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "برای خروج یکبار دیگر بازگشت را لمس کنید", Toast.LENGTH_SHORT).show();
                // The Handler is created on the UI thread, so the reset runnable runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * On "registrationComplete" it logs the stored registration id and calls initTopics again,
     * which does nothing once the saved flag is set.
     */
    BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // checking for type intent filter
            if (intent.getAction().equals("registrationComplete")) {
                displayFirebaseRegId();
                initTopics();
            }
        }
    };

    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so broadcasts arrive only
        // while the activity is in the foreground.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // Fetches reg id from shared preferences
    // and writes it to the log

    private void displayFirebaseRegId() {
        // Reads "regId" from the "ah_firebase" preferences; if it is absent the value is null and
        // the log shows "null".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("FIREBASE LOG", "Firebase reg id: " + regId);


    }

    /**
     * Subscribes to each listed topic whose saved setting equals 1, then records INIT_TOPIC_KEY.
     * If anything throws before that save, the exception is swallowed and the flag stays false, so
     * the next call retries all subscriptions.
     */
    private void initTopics() {
        try {
            if (!(UserData.getDataBool(App.getContext(), "INIT_TOPIC_KEY", false))) {
                if (Settings.getKeyVal(App.getContext(), "main_news") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("main_news");
                }
                if (Settings.getKeyVal(App.getContext(), "all_news") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("all_news");
                }
                if (Settings.getKeyVal(App.getContext(), "new_tele") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("new_tele");
                }
                if (Settings.getKeyVal(App.getContext(), "new_series") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("new_series");
                }
                if (Settings.getKeyVal(App.getContext(), "new_movies") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("new_movies");
                }
                if (Settings.getKeyVal(App.getContext(), "all_reviews") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("all_reviews");
                }
                if (Settings.getKeyVal(App.getContext(), "main_reviews") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("main_reviews");
                }
                if (Settings.getKeyVal(App.getContext(), "faved_movie") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("faved_movie");
                }
                if (Settings.getKeyVal(App.getContext(), "person_faved") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("person_faved");
                }
                if (Settings.getKeyVal(App.getContext(), "fajr_news") == 1) {
                    FirebaseMessaging.getInstance().subscribeToTopic("fajr_news");
                }
                // Saved only after every subscription call, so the flag means the loop above ran
                // to the end.
                UserData.saveData(App.getContext(), "INIT_TOPIC_KEY", true);
            }
        } catch (Exception ex) {
        }
    }


    // IN APP BILLING
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MYMYMY", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only when mHelper exists is the result offered to it; any result it does not handle goes
        // to the default handling.
        if(premiumHelper.mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!premiumHelper.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so pass it on to the default handling
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d("MYMYMY", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper's cleanup runs after the activity's own onDestroy.
        premiumHelper.onDestroy();
    }
}

/*
 * Shows one person's detail screen, where a header moves with an observable scroll view above a
 * pager of three tabs. onCreate takes the person from the intent extras, from a link's id query
 * parameter or from saved state, and then requests the gallery with request code 5. handleJSON
 * fills the person from that answer and calls buildPage again. buildPage wires the action bar
 * buttons, the tab icons and the pager, and prepareActivePage keeps the icons in step with the
 * selected page. Scroll events go through updateViews and are passed on to the current page
 * fragment, which is found by its pager tag.
 */
package ir.synofen.manzoom.person;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.media.MediaAct;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.SimpleComment;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.ForHeightChange;
import ir.synofen.manzoom.utils.FragmentStatePagerAdapter;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;
import ir.synofen.manzoom.utils.ShareUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetail extends MainActivity implements ir.synofen.manzoom.tasks.Callback,
        View.OnClickListener,ObservableScrollViewCallbacks {

    ViewPager fragPager;
    PagerAdapter fragAdapter;
    View bio, person_movies,comments;
    /**
     * Set in onClick to the id of the clicked view, so it holds a view id rather than a page
     * index.
     */
    protected int currentPage = 0;
    AuthHandler auth;
    /**
     * Index of the first tab shown: 2 by default, the saved page after recreation, and 0 when the
     * intent carries GO_TO_COMMENTS.
     */
    int tabPos = 2;
    int rate = 0;
    ObservableScrollView scrollView;
    /**
     * Pixel height of the flexible image area, read in onCreate; the header translation and the
     * gap thresholds in updateViews are derived from it.
     */
    protected int mFlexibleSpaceImageHeight;

    /**
     * Registers this activity as the scroll callbacks, so every scroll position reaches
     * onScrollChanged.
     */
    protected ObservableScrollView createScrollable() {
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        return scrollView;
    }
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The header is moved first, and then the visible page fragment is told the position and
        // how much content is left below.
        updateViews(scrollY, true);
        final View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // For example, a last child with bottom 3000, a scroll view 1000 high and scrollY 1800
        // gives 200 pixels still below the visible area; at the very end it is 0.
        int diffFromBottom = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (fragPager != null) {
            // The fragment is looked up by the tag built from the pager id and the current item,
            // which is how FragmentStatePagerAdapter names its pages.
            final ForHeightChange page = (ForHeightChange) getSupportFragmentManager()
                    .findFragmentByTag(FragmentStatePagerAdapter.makeFragmentName(R.id.pager, fragPager.getCurrentItem()));
            page.onScrollChanged(scrollY, diffFromBottom);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
    private View hideHeader;
    protected View mHeader;
    protected int mActionBarSize = 0;
    protected void updateViews(int scrollY, boolean animated) {
        // Stays a no-op until the global layout listener from onCreate sets mReady, because header
        // heights read before layout are 0.
        if (mReady) {
            // The hidden header moves up at two thirds of the scroll speed; for example, scrollY
            // 300 gives a translation of -200.
            ViewHelper.setTranslationY(hideHeader, -scrollY / 1.5f);
            ViewHelper.setTranslationY(mHeader, getHeaderTranslationY(scrollY));
            int headerHeight = mHeader.getHeight();
            // Direction comes from comparing with the previous position, which is stored at the
            // end of this method for the next call.
            boolean scrollUp = mPrevScrollY < scrollY;
            if (scrollUp) {
                // With a flexible height of 600, a header of 100 and an action bar size of 0, the
                // threshold is 500, so scrolling up to 500 or beyond requests the gap to be
                // hidden.
                if (mFlexibleSpaceImageHeight - headerHeight - mActionBarSize <= scrollY) {
                    changeHeaderBackgroundHeightAnimated(false, animated);
                }
            } else {
                // Scrolling down to at or below the same threshold requests the gap to be shown.
                if (scrollY <= mFlexibleSpaceImageHeight - headerHeight - mActionBarSize) {
                    changeHeaderBackgroundHeightAnimated(true, animated);
                }
            }
            mPrevScrollY = scrollY;
        }
    }

    private int mPrevScrollY;
    private boolean mGapIsChanging;
    private boolean mGapHidden;
    /**
     * Clamped to 0 or more so the header stops at the top; with a flexible height of 600 and a
     * header of 100, scrollY 200 gives 300, and scrollY 600 gives -100, which is clamped to 0.
     */
    protected float getHeaderTranslationY(int scrollY) {
        return ScrollUtils.getFloat(-scrollY + mFlexibleSpaceImageHeight - mHeader.getHeight(), 0, Float.MAX_VALUE);
    }

    private boolean mReady;

    private void changeHeaderBackgroundHeightAnimated(final boolean shouldShowGap, boolean animated) {
        // While an animation is running, mGapIsChanging is true and new requests are ignored;
        // changeHeaderBackgroundHeight clears it on the frame that reaches the target.
        if (!mGapIsChanging) {
            final int heightOnGapShown = mHeader.getHeight(); // height when the gap is shown
            final int heightOnGapHidden = mHeader.getHeight(); // height when the gap is hidden
            final float from = mHeader.getLayoutParams().height;
            if (shouldShowGap) {
                if (mGapHidden) {
                    final float to = heightOnGapShown;
                    if (animated) {
                        ViewPropertyAnimator.animate(mHeader).cancel();
                        // Animates from the current layout height to the target over 100 ms, and
                        // each frame applies the animated height through
                        // changeHeaderBackgroundHeight.
                        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
                        animator.setDuration(100);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float height = (float) animation.getAnimatedValue();
                                changeHeaderBackgroundHeight(height, to, heightOnGapHidden);
                            }
                        });
                        animator.start();
                    } else {
                        // Without animation the target is applied in one step, which also ends the
                        // change at once, because height equals the target.
                        changeHeaderBackgroundHeight(to, to, heightOnGapHidden);
                    }
                }
            } else {
                if (mGapHidden) {
                }
            }
        }
    }

    private void changeHeaderBackgroundHeight(float height, float to, float heightOnGapHidden) {
        // The layout params are cast to FrameLayout.LayoutParams, so the header must sit directly
        // inside a FrameLayout.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
        lp.height = (int) height;
        // The top margin takes up the height that was removed; for example, a header 100 high set
        // to 80 gets a top margin of 20.
        lp.topMargin = (int) (mHeader.getHeight() - height);
        mHeader.requestLayout();
        // The change counts as finished only when the applied height equals the target, and only
        // then is the hidden state recorded.
        mGapIsChanging = (height != to);
        if (!mGapIsChanging) {
            mGapHidden = height == heightOnGapHidden;
        }
    }

    private Person person;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where these values override both the intent's person and the
        // default tab. Before buildPage has made the pager, the tab still to be shown is kept.
        outState.putInt("tab_pos", fragPager != null ? fragPager.getCurrentItem() : tabPos);
        // The whole person is stored, so a recreated screen keeps the fields already filled from
        // the code 5 answer.
        outState.putSerializable("person_key", person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_detail);
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        hideHeader = findViewById(R.id.hideHeader);
        mHeader = findViewById(R.id.header);
        scrollView = createScrollable();
        // Runs after layout, when mHeader has a real height; it enables updateViews and places the
        // views for the current scroll without animation.
        ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
            @Override
            public void run() {
                mReady = true;
                updateViews(scrollView.getCurrentScrollY(), false);
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setTitle("7 دُر");
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // The custom action bar layout holds the back button, the title, and the favourite and
        // share buttons used in buildPage.
        actionBarLayout = LayoutInflater.from(this).inflate(
                R.layout.movie_action_bar, null);
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        finish();
                    }
                });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.color.GREEN_APP));
        // The custom view's parent is cast to Toolbar, and its content insets are set to 0 so the
        // custom layout reaches both edges.
        Toolbar parent = (Toolbar) actionBarLayout.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        auth = new AuthHandler(this, this, 0);
        if (getIntent() != null && getIntent().getExtras() != null)
            person = (Person) getIntent().getExtras().getSerializable("person");
        if (person == null) {
            // When the extras hold no person, a data URI's id query parameter is used to build a
            // Person from the id alone.
            if (getIntent() != null && getIntent().getData() != null) {
                Uri uri = getIntent().getData();
                // A link with a missing or non-numeric id names no person, so the screen closes.
                try {
                    Long id = Long.valueOf(uri.getQueryParameter("id"));
                    person = new Person(id);
                } catch (NumberFormatException e) {
                    finish();
                    return;
                }

            }
        }
        // Saved state replaces the person taken from the intent and restores the tab that was
        // showing.
        if (savedInstanceState != null) {
            person = (Person) savedInstanceState.getSerializable("person_key");
            tabPos = savedInstanceState.getInt("tab_pos");
        }

        // The presence of the GO_TO_COMMENTS key alone, whatever its value, forces the comments
        // tab, even over a restored tab.
        if (getIntent() != null && getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("GO_TO_COMMENTS")) {

                tabPos = 0;
            }
        if (person != null) {
            TextView action_bar_title = ((TextView) actionBarLayout.findViewById(R.id.action_bar_title));
            action_bar_title.setSelected(true);
            // The request path uses dbId when code is null or empty and code otherwise; the answer
            // arrives in handleJSON as request code 5.
            if (person.code == null || person.code.isEmpty())
                new GetJsonTask(this, "person_gallery_pics/" + person.dbId,
                        this, 5, "get").execute();
            else {
                new GetJsonTask(this, "person_gallery_pics/" + person.code,
                        this, 5, "get").execute();
            }
        }

        setActionEvents();

        buildPage();

        PremiumHandler.handlePremiumPage(this);
    }

    /**
     * Called from onCreate and again after the code 5 answer. It does nothing until the person has
     * a non-zero dbId. Each full run sets a new adapter and replaces the page-change listener.
     */
    public void buildPage() {
        if (person == null)
            return;
        if (person.dbId == 0)
            return;

        ImageView image = (ImageView) findViewById(R.id.image);
        // The header image is loaded only when appImage is not empty, and only if the layout has
        // the image view.
        if(!person.appImage.equals("")) {
            if (image != null)
            {
                ImageLoader.getInstance().displayImage(person.appImage, image, new FullWidthImageLoadingListener());
            }
        }
        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(TextUtils.concat(" ", Html.fromHtml("<b>" + person.name + "</b>")));
        // Only the favourite state is set here; otherwise the icon keeps the drawable from the
        // layout.
        if (person.fav)
            ((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.add_fav_h));

        actionBarLayout.findViewById(R.id.add_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auth.requestCode = 3;
                // A logged-in user sends request code 6, whose answer sets the icon and
                // person.fav; otherwise auth asks for login, with its requestCode set to 3 first.
                if (auth.session.isLoggedIn()) {
                    // The waiting indicator is cleared in handleJSON for code 6 or in
                    // onFailRequest.
                    WaitingHandler.handleStartWaiting(getWindow().getDecorView());
                    new GetJsonTask(PersonDetail.this, "person_set_fav/" + person.code,
                            getApplication(), 6, "get").execute();
                } else
                    auth.loginRequired();
            }
        });
        actionBarLayout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = "صفحه " + person.name + " تو فیلمستان رو دیدی؟ کارنامه کامل سینمایی و تلویزیونی شو داره و تازه بیوگرافی و گالری عکسش هم هست. نظرات مردم رو هم راجع بهش میتونی بخونی!<br/>http://www.site.example/name/" + person.code + "/";
                // Html.fromHtml turns the text into plain text, so the break tag becomes a line
                // break in the shared message.
                String shared = Html.fromHtml(text).toString();
                ShareUtils.SendText(PersonDetail.this, shared);
            }
        });

        comments = findViewById(R.id.comments_tab);
        person_movies = findViewById(R.id.movies_tab);
        bio = findViewById(R.id.bio_tab);
        // Tabs, pager and gallery clicks are wired only when the layout has the bio tab; otherwise
        // fragPager stays null, and onScrollChanged and onSaveInstanceState skip it.
        if (bio != null) {
            bio.setOnClickListener(this);
            comments.setOnClickListener(this);
            person_movies.setOnClickListener(this);
            // A new adapter is made on each full run, so the pages are built from the person as it
            // is at that moment.
            fragAdapter = new PersonDetailFragAdapter(
                    getSupportFragmentManager(), person);

            fragPager = (ViewPager) findViewById(R.id.pager);
            fragPager.setAdapter(fragAdapter);
            // buildPage runs again after the code 5 answer, so the listener of the earlier run goes
            // first.
            fragPager.clearOnPageChangeListeners();
            fragPager
                    .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int pos) {
                            // Tab icons are updated before the selected fragment is told, through
                            // onSelectFrag, that it became visible.
                            prepareActivePage(pos);
                            ForHeightChange page = (ForHeightChange) getSupportFragmentManager()
                                    .findFragmentByTag(FragmentStatePagerAdapter.makeFragmentName(R.id.pager, fragPager.getCurrentItem()));
                            if(page != null)
                                page.onSelectFrag(fragPager);
                           // Indexes 0, 1 and 2 match the comments, movies and biography pages of
                           // PersonDetailFragAdapter, and each one is reported as its own screen
                           // view.
                           if (pos == 2) {
                                App.getInstance().trackScreenView("هنرمند ~ " + person.name + " ~ زندگی نامه");

                           } else if (pos == 0) {
                               App.getInstance().trackScreenView("هنرمند ~ " + person.name + " ~ نظرات");

                            } else if (pos == 1) {
                               App.getInstance().trackScreenView("هنرمند ~ " + person.name + " ~ آثار");

                            }
                        }

                        @Override
                        public void onPageScrolled(int position,
                                                   float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

            // The tab is selected 100 ms later, once the pager has been laid out and has made its
            // pages, so the selected page is found.
            fragPager.postDelayed(new Runnable() {
                @Override
                public void run() {

                    fragPager.setCurrentItem(tabPos);
                    // ViewPager does not call onPageSelected when tabPos is already the current
                    // item, so the first page is selected here directly.
                    ForHeightChange first = (ForHeightChange) getSupportFragmentManager()
                            .findFragmentByTag(FragmentStatePagerAdapter.makeFragmentName(R.id.pager, 0));
                    // With tabPos 1 or 2, setCurrentItem changes the item, so the listener handles
                    // the selection instead.
                    if (tabPos == 0 && first != null)
                        first.onSelectFrag(fragPager);
                }
            }, 100);
            // A limit of 3 covers both neighbours of any of the three pages, so every page stays
            // created and can be found by its tag.
            fragPager.setOffscreenPageLimit(3);
            // Icons are set at once for tabPos rather than waiting for the delayed selection.
            prepareActivePage(tabPos);

            View.OnClickListener goToGallery = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery screen gets the person, its dbId and type "p"; tapping the
                    // header image or the gallery button both open it.
                    Intent i = new Intent(PersonDetail.this, MediaAct.class);
                    i.putExtra("obj", person);
                    i.putExtra("id", person.dbId);
                    i.putExtra("type", "p");
                    startActivity(i);
                    App.getInstance().trackScreenView("هنرمند ~ " + person.name + " ~ گالری عکس");

                }
            };
            findViewById(R.id.image).setOnClickListener(goToGallery);
            findViewById(R.id.goGallery).setOnClickListener(goToGallery);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen directly and returns true, so the default key
            // handling does not run as well.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void update() {

    }

    @Override
    public void handleJSON(String jsonString, int requestCode)
            throws JSONException, StringIndexOutOfBoundsException {

            // The answer is cut from the first '[' to the last ']'; if either is missing,
            // substring throws the StringIndexOutOfBoundsException this method declares.
            if (requestCode == 3) {
                JSONArray jarr = new JSONArray(jsonString.substring(jsonString.indexOf("["), jsonString.lastIndexOf("]") + 1));
                if (jarr != null && jarr.length() > 0) {
                    JSONObject jObj = jarr.getJSONObject(0);
                    // getString throws JSONException when the first object has no "i" field, while
                    // the comment fields use optString and become "" when missing.
                    String image = jObj.getString("i");

                    ArrayList<SimpleComment> comments = new ArrayList<>();
                    if (jObj.has("co")) {
                        JSONArray co_arr = jObj.getJSONArray("co");
                        for (int i = 0; i < co_arr.length(); i++) {
                            JSONObject jCObj = co_arr.getJSONObject(i);
                            comments.add(new SimpleComment(
                                    jCObj.optString("t"), jCObj
                                    .optString("c"),
                                    jCObj.optString("d")));
                        }
                    }

                    ArrayList<String> gallery = new ArrayList<>();
                    gallery.add(image.replaceAll("127.0.0.1", "10.0.2.2"));

                    if (jObj.has("im")) {
                        JSONArray im_arr = jObj.getJSONArray("im");
                        for (int i = 0; i < im_arr.length(); i++) {
                            String im = im_arr.getString(i);
                            gallery.add(im.replaceAll("127.0.0.1", "10.0.2.2"));
                        }
                    }

                    update();
                }

            } else if (requestCode == 5) {
                // The object is cut from the first '{' to the last '}', and the "p" and "s" arrays
                // are required, since getJSONArray throws when either is missing.
                JSONObject obj = new JSONObject(jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1));
                JSONArray gall = obj.getJSONArray("p");
                ArrayList<String> pics = new ArrayList<>();
                for (int i = 0; i < gall.length(); i++)
                    pics.add(gall.getString(i).replaceAll("127.0.0.1", "10.0.2.2"));
                JSONArray small = obj.getJSONArray("s");
                ArrayList<String> smallPics = new ArrayList<>();

                for (int i = 0; i < small.length(); i++)
                    smallPics.add(small.getString(i).replaceAll("127.0.0.1", "10.0.2.2"));

                // The person is updated before buildPage, so the rebuilt page and its new adapter
                // get the new fields and pictures.
                person.refreshFields(obj);
                person.setPics(pics);
                person.setSmallPics(smallPics);
                buildPage();

               App.getInstance().trackScreenView("هنرمند ~ " + person.name );

            } else if (requestCode == 6) {
                // The waiting indicator is cleared before parsing, so a parse error does not leave
                // it showing.
                WaitingHandler.handleSuccessRequest(getWindow().getDecorView());
                JSONObject obj = new JSONObject(jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1));
                String message = obj.optString("m");
                String state = obj.optString("s");
                // A non-empty message from the server is shown in a dialog.
                if (!message.equals(""))
                    OkDialog.getInstance(this, message).show();
                // Only the state "on" marks a favourite; any other value, including a missing one,
                // clears it.
                if (state.equals("on")) {
                    ((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.add_fav_h));
                    person.setFav(true);
                } else {
                    ((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.add_fav_d));
                    person.setFav(false);
                }
            }

    }

    @Override
    public void onClick(View v) {
        currentPage = v.getId();
        switch (currentPage) {
            case R.id.comments_tab:
                // Moves with animation; the page-change listener then updates the icons and
                // tracking.
                fragPager.setCurrentItem(0, true);
                break;
            case R.id.movies_tab:
                fragPager.setCurrentItem(1, true);
                break;
            case R.id.bio_tab:
                fragPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }

    }

    /**
     * Exactly one of the three tab icons is highlighted; the tab views must have been assigned by
     * buildPage and must be ImageViews.
     */
    public void prepareActivePage(int current) {
        if (current == 2) {
            ((ImageView) bio).setImageResource(R.drawable.bio_h);
        } else {
            ((ImageView) bio).setImageResource(R.drawable.bio_d);
        }
        if (current == 1) {
            ((ImageView) person_movies).setImageResource(R.drawable.person_movie_h);
        } else {
            ((ImageView) person_movies).setImageResource(R.drawable.person_movie_d);
        }

        if (current == 0) {
            ((ImageView) comments).setImageResource(R.drawable.comments_tab_h);
        } else {
            ((ImageView) comments).setImageResource(R.drawable.comments_tab_d);
        }
    }

    @Override
    public void afterResponse(boolean isLogin, int requestCode) {
        super.afterResponse(isLogin, requestCode);
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Only codes 4 and 6 pass the failure to WaitingHandler; failures of other codes, such as
        // the code 5 gallery request, leave the screen unchanged.
        if (requestCode == 4 || requestCode == 6) {
            WaitingHandler.handleFailRequest(this, getWindow().getDecorView(), task);
        }
    }

}

/*
 * Shows the detail screen for one movie. The movie comes from the launching intent's extras, from
 * a deep link's id query parameter, or from saved state. onCreate asks the server for gallery
 * pictures and refreshed fields (request 5), and that reply runs buildPage again to fill the
 * header, rating controls and a three-page tab pager. Server replies come back through handleJSON,
 * keyed by request code; rating and favourite actions that need a login go through AuthHandler and
 * are sent again from afterResponse. Scrolling moves the header with a parallax offset and passes
 * the scroll position on to the current pager page.
 */
package ir.synofen.manzoom.movie_detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.media.MediaAct;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.SimpleComment;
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

/**
 * Receives the server replies (handleJSON, onFailRequest) and the login outcome (afterResponse),
 * handles tab clicks through onClick, and gets scroll events from the ObservableScrollView.
 */
public class MovieDetail extends MainActivity implements ir.synofen.manzoom.tasks.Callback, OnClickListener,
		ObservableScrollViewCallbacks {

	/**
	 * Stays null until it is set from the intent, a deep link or saved state; handleJSON and
	 * afterResponse do nothing while it is null, and onDestroy clears it so late replies are
	 * dropped.
	 */
	private BaseMovie movie;

	/**
	 * Holds the resource id of the last clicked tab view, not a pager position.
	 */
	protected int currentPage = 0;

	/**
	 * Tab icon views found in buildPage; prepareActivePage casts them to ImageView to swap their
	 * highlight images.
	 */
	View brief;
	View comments;
	View evaluate;
	View desc;

	/**
	 * Stays null until buildPage runs with a movie whose dbId is nonzero, so onScrollChanged and
	 * onSaveInstanceState check it first.
	 */
	ViewPager fragPager;
	MovieDetailFragAdapter fragAdapter;

	protected int mActionBarSize = 0;
	AuthHandler auth;

	ImageView rmRate;
	TextView pleaseRate;
	/**
	 * Last spinner position, which is the rating itself; afterResponse reuses it to resend
	 * new_rate after a login.
	 */
	int rate = 0;

	ImageView rateH;

	Spinner rateSelect;
	/**
	 * The index is the rating value, and index 0 is the empty "no rating" entry, so a userRate of
	 * "7" maps straight to setSelection(7) and position 0 means removing the rating.
	 */
	public static final String[] rateArr = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};


	ObservableScrollView scrollView;
	/**
	 * Height of the flexible image area in pixels, read from a dimension resource in onCreate.
	 */
	protected int mFlexibleSpaceImageHeight;
	protected View mHeader;
	private View hideHeader;
	/**
	 * Previous scroll offset, compared with the new one to tell the scroll direction.
	 */
	private int mPrevScrollY;
	/**
	 * Becomes true after the first global layout, when mHeader has a measured height; until then
	 * updateViews does nothing.
	 */
	private boolean mReady;
	/**
	 * True while a header height animation is still short of its target; it blocks new gap changes
	 * until the last frame.
	 */
	private boolean mGapIsChanging;

	/**
	 * Registering this activity as the callback is what routes scroll events to onScrollChanged.
	 */
	protected ObservableScrollView createScrollable() {
		ObservableScrollView scrollView;
		scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewCallbacks(this);
		return scrollView;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// The header is moved first; the page below then gets the raw scrollY.
		updateViews(scrollY, true);


		// distance between the bottom of the scroll content and the bottom of the visible area
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		// Example: content bottom 2000, view height 800, scrollY 1100 gives 100; the value reaches
		// 0 at the very bottom.
		int diffFromBottom = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		// The page is found by the tag FragmentStatePagerAdapter.makeFragmentName builds, so the
		// pager adapter has to add its fragments under that same name. Until buildPage has made the
		// pager and its pages there is no page to tell.
		if (fragPager == null)
			return;
		// With the offscreen limit set in buildPage, each page stays attached, so the tag lookup
		// normally finds a fragment; the cast needs each page to implement ForHeightChange.
		ForHeightChange page = (ForHeightChange) getSupportFragmentManager().findFragmentByTag(FragmentStatePagerAdapter
				.makeFragmentName(R.id.pager, fragPager.getCurrentItem()));

		if (page != null)
			page.onScrollChanged(scrollY, diffFromBottom);
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	protected void updateViews(int scrollY, boolean animated) {
		// Ignored until the first layout pass sets mReady, because header heights read as 0 before
		// that.
		if (mReady) {
			// Translate header and image
			ViewHelper.setTranslationY(hideHeader, -scrollY / 1.5f);
			ViewHelper.setTranslationY(mHeader, getHeaderTranslationY(scrollY));

			// Show/hide gap
			int headerHeight = mHeader.getHeight();

			// get is scrolling down or up
			boolean scrollingUp = mPrevScrollY < scrollY;

			if (scrollingUp) {
				// Hide gap once the header has reached the toolbar
				if ((mFlexibleSpaceImageHeight - headerHeight - mActionBarSize) <= scrollY) {
					changeHeaderBackgroundHeightAnimated(false, animated);
				}
			} else {
				// Show gap again when scrolled back above that point
				if (scrollY <= (mFlexibleSpaceImageHeight - headerHeight - mActionBarSize)) {
					changeHeaderBackgroundHeightAnimated(true, animated);
				}
			}

			// Saved after each pass so that the next call can compare against it.
			mPrevScrollY = scrollY;
		}
	}

	// keeps the header just below the flexible image, never above the top
	protected float getHeaderTranslationY(int scrollY) {
		// Example: image 400, header 100: scrollY 0 gives 300, scrollY 200 gives 100, and scrollY
		// 350 would give -50 but is clamped to 0.
		return ScrollUtils.getFloat(
				(-scrollY + mFlexibleSpaceImageHeight - mHeader.getHeight()), 0, Float.MAX_VALUE);
	}


	/**
	 * Updated only in changeHeaderBackgroundHeight, once a height change has reached its target.
	 */
	private boolean mGapHidden;

	private void changeHeaderBackgroundHeightAnimated(boolean shouldShowGap, boolean animated) {
		// A second call during a running animation is ignored, so two animators never fight over
		// the header's layout height.
		if (!mGapIsChanging) {
			int heightOnGapShown = mHeader.getHeight();
			final int heightOnGapHidden = mHeader.getHeight();
			// Starts from the layout height, which can differ from the measured height while an
			// earlier change is still being laid out.
			float from = mHeader.getLayoutParams().height;
			if (shouldShowGap) {
				if (mGapHidden) {
					final float to = heightOnGapShown;
					if (animated) {
						// Stops any property animation on the header before this value animator
						// takes over.
						ViewPropertyAnimator.animate(mHeader).cancel();
						ValueAnimator animator = ValueAnimator.ofFloat(from, to);
						animator.setDuration(100);
						animator.setInterpolator(new AccelerateDecelerateInterpolator());
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float height = (float) animation.getAnimatedValue();
								// Each frame sets the height and checks whether the target has
								// been reached.
								changeHeaderBackgroundHeight(height, to, heightOnGapHidden);
							}
						});
						animator.start();
					} else {
						// Without animation the target is applied in one step, which ends the
						// change at once.
						changeHeaderBackgroundHeight(to, to, heightOnGapHidden);
					}
				}
			} else {
				if (mGapHidden) {
				}
			}
		}
	}

	/**
	 * Sets the layout height and offsets the top margin by the difference from the measured
	 * height, so the bottom edge stays put: measured 100 and height 80 give topMargin 20.
	 */
	private void changeHeaderBackgroundHeight(float height, float to, float heightOnGapHidden) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = (int) height;
		lp.topMargin = (int) (mHeader.getHeight() - height);
		mHeader.requestLayout();

		// Stays true on every frame short of the target, which keeps
		// changeHeaderBackgroundHeightAnimated from starting another change.
		mGapIsChanging = (height != to);
		if (!mGapIsChanging) {
			mGapHidden = (height == heightOnGapHidden);
		}
	}


	/**
	 * Both keys are read back in onCreate. Before buildPage has made the pager, the tab still to
	 * be shown is kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("tab_pos", fragPager != null ? fragPager.getCurrentItem() : tabPos);
		outState.putSerializable("movie_key", movie);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, and the header fields before
		// createScrollable, since scroll callbacks use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);

		// init header and menu
		mFlexibleSpaceImageHeight = getApplicationContext().getResources().getDimensionPixelSize(R
                .dimen.flexible_space_image_height);
		hideHeader = findViewById(R.id.hideHeader);
		mHeader = findViewById(R.id.header);
		scrollView = createScrollable();

		// Runs after layout has measured the views, so the first updateViews call sees real header
		// heights.
		ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
			@Override
			public void run() {
				mReady = true;
				updateViews(scrollView.getCurrentScrollY(), false);
			}
		});
		// init action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle("سینمانگار");
		actionBar.setHomeButtonEnabled(false);

		actionBar.setDisplayUseLogoEnabled(false);
		// Inflated without a parent because the action bar takes it as its custom view below.
		actionBarLayout = LayoutInflater.from(this).inflate(R.layout.movie_action_bar, null);
		actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Home display is kept but its icon is a transparent drawable, so only the custom view is
		// visible.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(new ColorDrawable(getApplicationContext().getResources()
                .getColor(android.R.color.transparent)));

		actionBar.setBackgroundDrawable(getApplicationContext().getResources()
                .getDrawable(R.color.GREEN_APP));

		// Zero content insets on the action bar's Toolbar let the custom layout span the full
		// width; the cast needs the custom view's parent to be a Toolbar.
		Toolbar parent = (Toolbar) actionBarLayout.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		// One handler serves both login-gated actions; its requestCode is set just before
		// loginRequired so afterResponse knows which request to resend.
		auth = new AuthHandler(this, this, 0);

		if (getIntent() != null && getIntent().getExtras() != null)
			movie = (BaseMovie) getIntent().getExtras().getSerializable("movie");

		// Deep-link entry builds the movie from the "id" query parameter. A link with a missing or
		// non-numeric id names no movie, so the screen closes.
		if (movie == null && getIntent() != null && getIntent().getData() != null) {
			try {
				long movieId = Long.valueOf(getIntent().getData().getQueryParameter("id"));
				movie = new BaseMovie(movieId);
			} catch (NumberFormatException e) {
				finish();
				return;
			}
		}

		// Saved state is read after the intent and deep link, so a restored movie and tab replace
		// them.
		if (savedInstanceState != null) {
			movie = (BaseMovie) savedInstanceState.getSerializable("movie_key");
			tabPos = savedInstanceState.getInt("tab_pos");
		}

		// Only the key's presence counts; it forces the comments tab even over a restored tab
		// position.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent()
                .getExtras()
                .containsKey("GO_TO_COMMENTS")) {
			tabPos = 1;
		}

		// Request 5 fetches the gallery and refreshed fields; its reply calls buildPage again. The
		// path uses the movie's code when it is non-empty, otherwise its dbId.
		if (movie != null) {
			(actionBarLayout.findViewById(R.id.action_bar_title)).setSelected(true);
			if (movie.code != null && !movie.code.isEmpty()) {
				new GetJsonTask(this, "gallery_pics/" + movie.code, getApplication(), 5, "get")
                        .execute();
			} else {
				new GetJsonTask(this, "gallery_pics/" + movie.dbId, getApplication(), 5, "get")
                        .execute();
			}
		}
		setActionEvents();

		// Draws at once if the movie already has a dbId; otherwise the page is filled when the
		// request 5 reply arrives.
		buildPage();
	}

	public void buildPage() {

		// Without a movie that has a nonzero dbId, nothing is built and fragPager stays null.
		if (movie != null && movie.dbId != 0) {
			(((TextView) actionBarLayout.findViewById(R.id.action_bar_title))).setText(TextUtils.concat(" ", Html
                    .fromHtml("<b>" + movie.name + "</b>")));
			// Only the "on" image is set here; the "off" state is the image the layout starts
			// with.
			if (movie.fav) {
				((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable
                        (getApplicationContext().getResources().getDrawable(R.drawable.add_fav_h));
			}

			actionBarLayout.findViewById(R.id.add_fav).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 3 tells afterResponse to send set_fav again once the login finishes;
					// the reply itself uses code 6.
					auth.requestCode = 3;
					if (auth.session.isLoggedIn()) {
						WaitingHandler.handleStartWaiting(getWindow().getDecorView());
						new GetJsonTask(MovieDetail.this, "set_fav/" + movie.dbId,
                                getApplication(), 6, "get").execute();
					} else {
						auth.loginRequired();
					}
				}
			});

			actionBarLayout.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareText = "صفحه " + movie.metaType + " " + movie.name + " تو سینمانگار رو دیدی؟ " +
							"میدونی مردم بهش چه امتیازی دادن؟ لیست کامل بازیگران و عوامل" +
							"ش رو داره و تازه خلاصه داستان و گالری عکسش رو هم داره:" +
							"<br/>http://www.cinemanegar.example/title/" + movie.code + "/";
					// Html.fromHtml turns the <br/> into a line break and leaves plain text for
					// sharing.
					shareText = Html.fromHtml(shareText).toString();

					ShareUtils.SendText(MovieDetail.this, shareText);
				}
			});

			// An empty image address skips loading, leaving the layout's default image.
			if (!movie.image.equals(""))
				ImageLoader.getInstance().displayImage(movie.image, (ImageView) findViewById(R.id.image)
                        , new FullWidthImageLoadingListener());

			TextView rateTop = (TextView) findViewById(R.id.rateTop);
			rateTop.setText(movie.rate);
			if (!movie.rateColor.equals("")) {
				// mutate gives this view its own copy of the background, so the colour change does
				// not reach other views sharing that drawable.
				GradientDrawable rateBg = (GradientDrawable) rateTop.getBackground().mutate();
				rateBg.setColor(Color.parseColor(movie.rateColor));
			}
			// A click listener that does nothing makes the badge take taps without acting on them.
			rateTop.setOnClickListener(noClick);

			TextView rateCount = (TextView) findViewById(R.id.rate_count);
			rateCount.setText("بر اساس " + movie.rateCount + " رای");
			rateCount.setOnClickListener(noClick);


			rmRate = (ImageView) findViewById(R.id.rm_rate);
			rmRate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WaitingHandler.handleStartWaiting(getWindow().getDecorView());
					// Removing a rating uses code 7 and skips the login check.
					new GetJsonTask(MovieDetail.this, "rm_rate/" + movie.dbId, getApplication()
                            , 7, "get").execute();
				}
			});

			pleaseRate = (TextView) findViewById(R.id.please_rate);
			// The rating bar and spinner are set up only when a rate exists, since
			// Float.valueOf("") would throw.
			if (!movie.rate.equals("")) {
				rateH = (ImageView) findViewById(R.id.rate_h);

				ClipDrawable mImageDrawable = (ClipDrawable) rateH.getDrawable();
				// ClipDrawable levels run from 0 to 10000: a rate of "7.5" gives 7500, so three
				// quarters of the image shows.
				int rateAspect = (int) (Float.valueOf(movie.rate) * 1000f);
				mImageDrawable.setLevel(rateAspect);

				final ImageView rateD = (ImageView) findViewById(R.id.rate_d);
				final int[] viewCoords = new int[2];
				rateD.getLocationOnScreen(viewCoords);

				// A user rate above 0 means the user has already rated, so the remove button
				// replaces the prompt.
				if (Float.valueOf(movie.userRate) > 0) {
					pleaseRate.setVisibility(View.GONE);
					rmRate.setVisibility(View.VISIBLE);
				} else {
					pleaseRate.setVisibility(View.VISIBLE);
					rmRate.setVisibility(View.GONE);

				}

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int widthPixels = metrics.widthPixels;


				ArrayAdapter<String> rateAdapter = new ArrayAdapter<String>(getApplication(),
                        R.layout.spinner_item, rateArr);

				rateSelect = (Spinner) findViewById(R.id.rateSpinner);
				rateSelect.setAdapter(rateAdapter);
				// This programmatic selection also reaches onItemSelected, where it matches
				// userRate and sends nothing.
				rateSelect.setSelection(Integer.valueOf(movie.userRate));

				// A position equal to the current user rate does nothing; that covers the initial
				// selection and the resync after each reply.
				rateSelect.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						rate = position;
						if (rate != Integer.valueOf(movie.userRate)) {
							// A nonzero choice sends new_rate (code 4), or first asks for a login;
							// choosing position 0 sends rm_rate (code 7).
							if (rate > 0) {
								auth.requestCode = 2;
								if (auth.session.isLoggedIn()) {
									WaitingHandler.handleStartWaiting(getWindow().getDecorView());
									new GetJsonTask(MovieDetail.this, "new_rate/" + movie.dbId + "/" + rate,
                                            getApplication(), 4, "get").execute();
								} else {
									auth.loginRequired();
								}
							} else {
								WaitingHandler.handleStartWaiting(getWindow().getDecorView());
								new GetJsonTask(MovieDetail.this, "rm_rate/" + movie.dbId,
                                        getApplication(), 7, "get").execute();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			// Shared by the image and the gallery button; MediaAct gets the movie, its dbId and
			// type "m".
			final OnClickListener goToGallery = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MovieDetail.this, MediaAct.class);

					intent.putExtra("obj", movie);
					intent.putExtra("id", movie.dbId);
					intent.putExtra("type", "m");

					startActivity(intent);

					App.getInstance().trackScreenView("محصول ~ " + movie.metaType + " " + movie.name +
                            " ~ گالری عکس");
				}
			};

			findViewById(R.id.image).setOnClickListener(goToGallery);
			findViewById(R.id.goGallery).setOnClickListener(goToGallery);

			brief = findViewById(R.id.brief_tab);
			comments = findViewById(R.id.comments_tab);
			evaluate = findViewById(R.id.eval_tab);


			brief.setOnClickListener(this);
			comments.setOnClickListener(this);
			evaluate.setOnClickListener(this);

			// A fresh adapter is made on every buildPage run, so the pager shows the movie's
			// latest fields.
			fragAdapter = new MovieDetailFragAdapter(getSupportFragmentManager(), movie);
			fragPager = (ViewPager) findViewById(R.id.pager);
			fragPager.setAdapter(fragAdapter);
			// buildPage runs again after request 5, so the listener of the earlier run goes first.
			fragPager.clearOnPageChangeListeners();
			fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int pos) {
					// The tab icons change first; then the page now current gets the pager through
					// onSelectFrag.
					prepareActivePage(pos);

					ForHeightChange page = (ForHeightChange) getSupportFragmentManager().findFragmentByTag
                            (FragmentStatePagerAdapter.makeFragmentName(R.id.pager, fragPager
                                    .getCurrentItem()));
					if (page != null) {
						page.onSelectFrag(fragPager);
					}

					if (pos == 2) {
						App.getInstance().trackScreenView("محصول ~ " + movie.metaType + " " + movie.name +
                                " ~ جزئیات");
					} else if (pos == 1) {
						App.getInstance()
                                .trackScreenView("محصول ~ " + movie.metaType + " " + movie.name + " ~ نظرات");
					} else if (pos == 0) {
						App.getInstance()
                                .trackScreenView("محصول ~ " + movie.metaType + " " + movie.name + " ~ ارزیابی");
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// let the pager settle before switching tabs, so the page it selects has been made
			fragPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (fragPager != null) fragPager.setCurrentItem(tabPos);
				}
			}, 100);
			// A limit of 4 is more than the three pages, so every page stays alive and the tag
			// lookups can find it.
			fragPager.setOffscreenPageLimit(4);
			// Highlights the target tab at once, before the delayed switch happens.
			prepareActivePage(tabPos);
		}
	}

	OnClickListener noClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly and reports the event as handled.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void update() {
	}

	// request codes: 3 ware page, 4 new rate, 5 gallery pics, 6 favourite, 7 remove rate
	@Override

	public void handleJSON(String jsonStr, int requestCode) throws

            JSONException, StringIndexOutOfBoundsException {
		// Replies that arrive after onDestroy has cleared the movie are dropped.
		if (movie == null) return;
		if (requestCode == 3) {
			// Each branch keeps the text from the first bracket to the last one, so anything
			// around the JSON is ignored; a missing bracket makes substring throw
			// StringIndexOutOfBoundsException, which the method declares.
			JSONArray jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["),
                    jsonStr.lastIndexOf("]") + 1));

			if (jsonArr != null && jsonArr.length() > 0) {
				JSONObject wareObj = jsonArr.getJSONObject(0);

				String image = wareObj.getString("i");

				ArrayList<SimpleComment> comments = new ArrayList<>();
				if (wareObj.has("co")) {
					JSONArray comments_arr = wareObj.getJSONArray("co");
					for (int i = 0; i < comments_arr.length(); i++) {
						JSONObject commentObj = comments_arr.getJSONObject(i);
						comments.add(new SimpleComment(commentObj.optString("t"), commentObj.optString
								("c"), commentObj.optString("d")));
					}
				}

				ArrayList<String> pics = new ArrayList<String>();
				pics.add(image.replaceAll("127.0.0.1", "10.0.2.2"));

				if (wareObj.has("im")) {
					JSONArray pics_arr = wareObj.getJSONArray("im");
					for (int i = 0; i < pics_arr.length(); i++) {
						String pic = pics_arr.getString(i);
						pics.add(pic.replaceAll("127.0.0.1", "10.0.2.2"));
					}
				}

				update();
			}
		} else if (requestCode == 4 || requestCode == 7) {
			// Ends the waiting state that the rate and remove-rate clicks started.
			WaitingHandler.handleSuccessRequest(getWindow().getDecorView());

			JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));
			// optBoolean treats a missing "s" as false, so a reply without it changes nothing.
			boolean success = jsonObj.optBoolean("s");

			if (success) {
				// getString throws JSONException if any of these keys is missing, before the movie
				// has been changed.
				String rateNew = jsonObj.getString("r");
				String userRateNew = jsonObj.getString("ur");
				String rateCount = jsonObj.getString("rc");
				String rateColor = jsonObj.getString("rco");

				movie.setRateCount(rateCount);
				movie.setRate(rateNew);
				movie.setUserRate(userRateNew);
				movie.setRateColor(rateColor);


				((TextView) findViewById(R.id.rate_count)).setText("بر اساس " + movie.rateCount +
                        " رای");

				TextView rateTop = (TextView) findViewById(R.id.rateTop);
				rateTop.setText(movie.rate);
				if (!movie.rateColor.equals("")) {
					GradientDrawable rateBg = (GradientDrawable) rateTop.getBackground().mutate();
					rateBg.setColor(Color.parseColor(movie.rateColor));
				}

				if (rateH != null) {
					// Posted so the level is set after pending layout; the null check is repeated
					// because onDestroy may clear rateH before the runnable runs.
					rateH.post(new Runnable() {
						@Override
						public void run() {
							if (rateH != null) {
								ClipDrawable mImageDrawable = (ClipDrawable) rateH.getDrawable();
								int rateAspect = (int) (Float.valueOf(movie.rate) * 1000f);
								mImageDrawable.setLevel(rateAspect);
							}
						}
					});
				}

				// Tells the launching activity that the rating changed.
				setResult(RESULT_OK);
				if (jsonObj.has("m")) {
					Toast.makeText(MovieDetail.this, jsonObj.getString("m"), Toast.LENGTH_SHORT).show();
				}

				// Hands the updated movie to HomeActivity's list so that list shows the new rate.
				HomeActivity.updateDataList(movie);

				// Code 4 means a rating now exists, so the remove button shows; code 7 brings the
				// prompt back.
				if (requestCode == 4) {
					pleaseRate.setVisibility(View.GONE);
					rmRate.setVisibility(View.VISIBLE);
					App.getInstance().trackEvent("ستاره محصول", "ستاره به محصول ~ " + movie.metaType + " " +
                            movie.name, "ستاره به محصول ~ " + movie.metaType + " " + movie.name + " ~ " +
                            userRateNew);
				} else {
					pleaseRate.setVisibility(View.VISIBLE);
					rmRate.setVisibility(View.GONE);
				}

				// Resyncs the spinner with the server's user rate; the listener sees the same
				// value and sends nothing.
				rateSelect.setSelection(Integer.valueOf(movie.userRate));
			}
		} else if (requestCode == 5) {

			// "p" holds the full pictures and "s" the small ones; both get the same host rewrite.
			JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));
			JSONArray pics_arr = jsonObj.getJSONArray("p");
			ArrayList<String> pics = new ArrayList<String>();
			for (int i = 0; i < pics_arr.length(); i++) {
				String pic = pics_arr.getString(i);
				pics.add(pic.replaceAll("127.0.0.1", "10.0.2.2"));
			}

			JSONArray small_pics_arr = jsonObj.getJSONArray("s");
			ArrayList<String> small_pics = new ArrayList<String>();
			for (int i = 0; i < small_pics_arr.length(); i++) {
				String pic = small_pics_arr.getString(i);
				small_pics.add(pic.replaceAll("127.0.0.1", "10.0.2.2"));
			}

			// Fields are refreshed before buildPage so the page is drawn from the server's current
			// data.
			movie.refreshFields(jsonObj);

			movie.setPics(pics);
			movie.setSmallPics(small_pics);
			buildPage();

			App.getInstance().trackScreenView("محصول ~ " + movie.metaType + " " + movie.name);
		} else if (requestCode == 6) {
			// Ends the waiting state that the favourite click started.
			WaitingHandler.handleSuccessRequest(getWindow().getDecorView());

			JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));
			String message = jsonObj.optString("m");
			String state = jsonObj.optString("s");

			if (!message.equals("")) {
				OkDialog.getInstance(this, message).show();
			}
			// Any state other than "on" is treated as off.
			if (state.equals("on")) {
				((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable
                        (getApplicationContext().getResources().getDrawable(R.drawable.add_fav_h));
				movie.setFav(true);
			} else {//off
				((ImageView) actionBarLayout.findViewById(R.id.add_fav)).setImageDrawable
                        (getApplicationContext().getResources().getDrawable(R.drawable.add_fav_d));
				movie.setFav(false);
			}

		}
	}

	/**
	 * Defaults to 2, the brief tab; saved state or the GO_TO_COMMENTS extra change it in onCreate.
	 */
	int tabPos = 2;

	// pager positions: 0 evaluate, 1 comments, 2 brief
	@Override
	public void onClick(View view) {
		// Stores the clicked view's id, which the switch then maps to a pager position.
		currentPage = view.getId();

		switch (currentPage) {
			case R.id.eval_tab:
				fragPager.setCurrentItem(0, true);
				break;
			case R.id.comments_tab:
				fragPager.setCurrentItem(1, true);
				break;
			case R.id.brief_tab:
				fragPager.setCurrentItem(2, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Exactly one icon gets its highlighted image for positions 0 to 2; any other value leaves all
	 * three in their default images.
	 */
	public void prepareActivePage(int currentPage) {

		if (currentPage == 2) {
			((ImageView) brief).setImageResource(R.drawable.brief_tab_h);
		} else {
			((ImageView) brief).setImageResource(R.drawable.brief_tab_d);
		}

		if (currentPage == 1) {
			((ImageView) comments).setImageResource(R.drawable.comments_tab_h);
		} else {
			((ImageView) comments).setImageResource(R.drawable.comments_tab_d);
		}

		if (currentPage == 0) {
			((ImageView) evaluate).setImageResource(R.drawable.eval_tab_h);
		} else {
			((ImageView) evaluate).setImageResource(R.drawable.eval_tab_d);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The evaluate page sits at position 0, so its fragment is found under that tag; it
		// reloads only when it is visible, and the confirmation dialog shows only on RESULT_OK.
		if (requestCode == 1) {
			EvaluateFrag fragment = (EvaluateFrag) getSupportFragmentManager().findFragmentByTag
                    (FragmentStatePagerAdapter.makeFragmentName(R.id.pager, 0L));
			if (fragment != null && fragment.isVisible()) {
				fragment.getData();
				if (resultCode == RESULT_OK) {
					OkDialog.getInstance(this, "ارزیابی شما با موفقیت ثبت شد و 15 امتیاز گرفتید.").show();
				}
			}
		}
	}

	@Override
	public void afterResponse(boolean isLogin, int requestCode) {
		super.afterResponse(isLogin, requestCode);
		if (isLogin && movie != null) {
			if (requestCode == 2) {
				WaitingHandler.handleStartWaiting(getWindow().getDecorView());
				new GetJsonTask(MovieDetail.this, "new_rate/" + movie.dbId + "/" + rate, getApplication
                        (), 4, "get").execute();
			} else if (requestCode == 3) {
				WaitingHandler.handleStartWaiting(getWindow().getDecorView());
				new GetJsonTask(MovieDetail.this, "set_fav/" + movie.dbId, getApplication(), 6,
                        "get").execute();
			}
		}
		// The action bar is rebuilt and its events are set again whether or not the login
		// succeeded.
		rebuildAct();
		setActionEvents();
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		// Only these requests start the waiting state, so only they need it stopped on failure; a
		// failed gallery request (5) leaves the page as it is.
		if (requestCode == 4 || requestCode == 6 || requestCode == 7) {
			WaitingHandler.handleFailRequest(getApplication(), getWindow().getDecorView(), task);
		}
	}

	@Override
	public void onDestroy() {
		// Any exception while releasing views is swallowed, so super.onDestroy still runs.
		try {
			// Clearing the movie makes handleJSON ignore replies that arrive later.
			if (movie != null) movie = null;

			if (brief != null) brief.destroyDrawingCache();
			brief = null;

			if (comments != null) comments.destroyDrawingCache();
			comments = null;

			if (evaluate != null) evaluate.destroyDrawingCache();
			evaluate = null;

			if (desc != null) desc.destroyDrawingCache();
			desc = null;

			auth = null;

			if (mHeader != null) mHeader.destroyDrawingCache();
			mHeader = null;

			if (hideHeader != null) hideHeader.destroyDrawingCache();
			hideHeader = null;

			if (fragPager != null) fragPager.destroyDrawingCache();
			fragPager = null;

			if (fragAdapter != null) fragAdapter.destroy();
			fragAdapter = null;

			if (rmRate != null) rmRate.destroyDrawingCache();
			rmRate = null;

			if (pleaseRate != null) pleaseRate.destroyDrawingCache();
			pleaseRate = null;

			if (rateH != null) rateH.destroyDrawingCache();
			rateH = null;

			if (rateSelect != null) rateSelect.destroyDrawingCache();
			rateSelect = null;

		} catch (Exception e) {

		}
		super.onDestroy();
	}
}

/*
 * Shows one news item passed in the intent extra "news", then fetches its full details and renders
 * them. onCreate builds the action bar, shows the name and date already known, and requests the
 * details by code when one is set or by dbId otherwise, with request code 10. handleJSON merges
 * the reply into the same News object, then buildPage fills the views, loads the HTML body into a
 * hidden web view and wires share, copy and link actions, and handleComments starts a
 * CommentRenderer. The waiting indicator ends only when the web view reports it is shown.
 * onDestroy tears down the web view and the comment renderer.
 */
package ir.synofen.manzoom.news;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.comment.CommentListener;
import ir.synofen.manzoom.comment.CommentRenderer;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.models.PackageList;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.MyClipboardManager;
import ir.synofen.manzoom.utils.ShareUtils;
import ir.synofen.manzoom.widgets.CustomWebView;
import ir.synofen.manzoom.widgets.CustomWebView.OnWebViewShow;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailAct extends MainActivity implements Callback, Html.ImageGetter, CommentListener {

	/**
	 * Bound in initialViews, which onCreate calls before any request is fired.
	 */
	private TextView date, sutitr, titr, text, lead, source, absoluteDate, newsType;
	private View shareTelegram, toTelegram, toSite;
	LayoutInflater inflater;
	private ImageView pageImage;
	private CustomWebView mWebView;
	private View copyNews, shareNews;
	/**
	 * Deserialized from the intent and later filled in place by setDetailAttrs; every method reads
	 * detail fields from this object.
	 */
	private News news;

	/**
	 * Created only after details arrive, so it may still be null in onDestroy.
	 */
	CommentRenderer commentRenderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_act);

		inflater = LayoutInflater.from(this);

		if (getIntent() != null && getIntent().getExtras() != null)
			news = (News) getIntent().getExtras().getSerializable("news");
		actionBar = getSupportActionBar();
		actionBar.setTitle(news.name);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBarLayout = inflater.inflate(R.layout.movie_action_bar, null);
		actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetailAct.this.finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.GREEN_APP));
		Toolbar parent = (Toolbar) actionBarLayout.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setSelected(true);
		((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(news.name);
		actionBarLayout.findViewById(R.id.add_fav).setVisibility(View.GONE);
		// Fills the views before the request so the name and date show while waiting.
		initialViews();
		if (news != null) {
			WaitingHandler.handleStartWaiting(getWindow().getDecorView());
			// A non-empty code is preferred; a null or empty code falls back to the database id
			// path.
			if(news.code!=null && !news.code.isEmpty())
			new GetJsonTask(this, "news_detail_code/" + news.code, getApplicationContext(), 10, "get").execute();
			else
			new GetJsonTask(this, "news_detail/" + news.dbId, getApplicationContext(), 10, "get").execute();
		}
		setActionEvents();
	}

	private void initialViews() {
		sutitr = (TextView) findViewById(R.id.sutitr);
		titr = (TextView) findViewById(R.id.titr);
		date = (TextView) findViewById(R.id.time);
		absoluteDate = (TextView) findViewById(R.id.date);
		text = (TextView) findViewById(R.id.text);
		mWebView = (CustomWebView) findViewById(R.id.webview_content);
		lead = (TextView) findViewById(R.id.lead);
		newsType = (TextView) findViewById(R.id.news_type);
		source = (TextView) findViewById(R.id.source);

		pageImage = (ImageView) findViewById(R.id.page_image);

		toTelegram = findViewById(R.id.to_telegram);
		toSite = findViewById(R.id.news_to_site);
		shareTelegram = findViewById(R.id.share_telegram);
		shareNews = findViewById(R.id.share_news);
		copyNews = findViewById(R.id.copy_news);

		// Hides the header inside the related-items block; buildPage controls that block's
		// visibility.
		findViewById(R.id.related_lay).findViewById(R.id.header).setVisibility(View.GONE);

		if (news != null) {
			// Wraps the name in bold tags and renders it through Html.fromHtml.
			titr.setText(Html.fromHtml("<b>" + news.name + "</b>"));
			date.setText(news.date);

		}
	}

	@Override
	public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
		JSONObject jsonObj;
		// Only request code 10 is handled; other codes are ignored.
		if (requestCode == 10) {
			// Keeps the text from the first '{' to the last '}' inclusive; with no '{' the
			// substring call throws StringIndexOutOfBoundsException.
			jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

			// Must run before buildPage, which reads the detail fields this sets.
			news.setDetailAttrs(jsonObj);
			buildPage();

			handleComments();
			// Tracks the screen view only after the page has been built.
			App.getInstance().trackScreenView("خبر ~ " + news.name);
		}

	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		// Uses the application context here, while MyFavAct passes the activity.
		WaitingHandler.handleFailRequest(getApplicationContext(), getWindow().getDecorView(), task);
	}

	/**
	 * Fills every detail view from news and attaches all click listeners; called once per
	 * successful detail response.
	 */
	private void buildPage() {

		((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(news.name);
		titr.setText(Html.fromHtml("<b>" + news.name + "</b>"));
		date.setText(news.date);
		sutitr.setText(news.sutitr);
		date.setText(news.date);
		absoluteDate.setText(news.absoluteDate);
		if (news.pageImage != null && !news.pageImage.isEmpty())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(news.pageImage, pageImage,
					new FitImageLoadingListener());
		// The body loads hidden; it becomes visible in the onShow callback set inside
		// handleWebView.
		handleWebView();

		lead.setText(Html.fromHtml(news.lead));
		newsType.setText(news.newsType);
		// An empty source string hides the source view instead of showing blank text.
		if (!news.source.equals(""))
			source.setText(news.source);
		else
			source.setVisibility(View.GONE);
		// Joins name, text and page link with <br/> and then converts to plain text, so tags are
		// stripped and the parts end up on separate lines; final so every listener below can share
		// it.
		final String shareText = Html
				.fromHtml(news.name + "<br/>"+news.text+ "<br/>" + news.pageLink).toString();
		// The source view is clickable only when a source link exists.
		if (!news.sourceLink.equals(""))
			source.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(news.sourceLink);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		toSite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(news.pageLink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Opens a fixed channel page in whatever app handles the view intent.
		toTelegram.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://telegram.me/moviesite_channel");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		shareTelegram.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				// Limits the send to the Telegram app; if it is absent, startActivity throws
				// ActivityNotFoundException and a toast is shown instead.
				sendIntent.setPackage("org.telegram.messenger");
				try {
					startActivity(sendIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(NewsDetailAct.this, "تلگرام بر روی گوشی شما نصب نیست.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shareNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both share buttons, this one and the action bar's, send the same text.
				ShareUtils.SendText(getApplicationContext(), shareText);
			}
		});

		actionBarLayout.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.SendText(getApplicationContext(), shareText);
			}
		});

		copyNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				MyClipboardManager.copyToClipboard(NewsDetailAct.this, shareText);
				Toast.makeText(NewsDetailAct.this, "این خبر در کلیپبورد کپی شد.", Toast.LENGTH_SHORT).show();
			}
		});

		// The related block is shown only for a non-empty related list, rendered with the static
		// HomeActivity.oInstance; otherwise both it and its title are hidden.
		if (getApplicationContext() != null && news != null && news.relatedItems != null
				&& news.relatedItems.size() > 0) {
			findViewById(R.id.related_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.movies_lay_title).setVisibility(View.VISIBLE);
			PackageList.createFromList(news.relatedItems).renderToView(findViewById(R.id.related_lay), HomeActivity.oInstance);
		} else if (getApplicationContext() != null) {
			findViewById(R.id.related_lay).setVisibility(View.GONE);
			findViewById(R.id.movies_lay_title).setVisibility(View.GONE);
		}

	}

	/**
	 * Prepares and loads the news HTML into the web view, keeping the view hidden until it reports
	 * it is shown.
	 */
	@SuppressLint("NewApi")
	private void handleWebView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			// Each settings block has its own catch so a failure in one still lets the other run;
			// errors are ignored.
			try {
				mWebView.getSettings().setDefaultTextEncodingName("utf-8");
				mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} catch (Exception e) {
			}
			try {
				mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
			} catch (Exception e) {
			}
			String text = news.text;
			int fontPx = 14;
			// The font url 'sans.ttf' is relative, so it resolves against the asset base URL given
			// in loadDataWithBaseURL below.
			String style = "<style> @font-face {font-family: 'myfont';src: url('sans.ttf') format('truetype');}body, div, p,span {color:#3d3d3d !important;direction:rtl;font-family: 'myfont', Tahoma !important;font-size: "
					+ fontPx
					+ "px !important;text-align: justify !important;} img{margin:0 auto !important;display: block !important; width: 100% !important; height: auto !important;} a{color: #00AF7B !important}</style>";
			// With a head section, a UTF-8 meta tag and the style are inserted just before
			// </head>; otherwise the style is put in front of the whole body.
			if (text.contains("<head>"))
				text = text.replace("</head>",
						"<meta content='text/html; charset=utf-8' http-equiv='Content-Type' />" + style + "</head>");
			else
				text = style + text;
			// relative and file links point to the site
			text = text.replace("file:///", "http://www.moviesite.example/");
			// Relative sources starting with a dot get the site host prefixed, so src="./a.jpg"
			// becomes the host followed by "/./a.jpg".
			text = text.replace("src=\".", "src=\"http://www.moviesite.example/.");
			text = text.replace("src='.", "src='http://www.moviesite.example/.");
			mWebView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null) {
						if (url != null && url.startsWith("file"))
							url = url.replace("file:///", "http://www.moviesite.example/");
						try {
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
						}
						return true;
					} else
						return false;
				};

			});
			// This is the only place in this class where the waiting state ends on success; the
			// null check skips it after onDestroy has cleared mWebView.
			mWebView.setOnWebViewShow(new OnWebViewShow() {
				@Override
				public void onShow() {
					if (mWebView != null) {
						mWebView.setVisibility(View.VISIBLE);
						WaitingHandler.handleSuccessRequest(getWindow().getDecorView());
					}

				}
			});

		}

	}

	/**
	 * Both the load and send paths use dbId, even when the details were fetched by code.
	 */
	private void handleComments() {

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_comment_lay);
		commentRenderer = new CommentRenderer(this, getWindow().getDecorView(), mainLayout, inflater,
				"news_comments/" + news.dbId, "news_send_comment/" + news.dbId, this);
		commentRenderer.render();

	}

	@Override
	public void onDestroy() {
		// Clears, blanks and destroys the web view before the activity is torn down; nulling the
		// field makes a late onShow do nothing.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.loadUrl("about:blank");
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			mWebView = null;
		}
		super.onDestroy();
		// The renderer is destroyed after super.onDestroy, and any exception it throws is ignored.
		if (commentRenderer != null)
			try {
				commentRenderer.onDestroy();
			} catch (Exception e) {
			}
	}

	/**
	 * Returns the same placeholder drawable whatever the image source.
	 */
	@Override
	public Drawable getDrawable(String source) {
		return NewsDetailAct.this.getResources().getDrawable(R.drawable.emp);
	}

	@Override
	public void afterCommentsLoad() {
	}

	/**
	 * Records an analytics event, labelled with the news name, each time a comment is sent.
	 */
	@Override
	public void afterCommentSend() {
		App.getInstance().trackEvent("نظر", "نظر به خبر ~ " + news.name, "نظر به خبر ~ " + news.name);
	}
}

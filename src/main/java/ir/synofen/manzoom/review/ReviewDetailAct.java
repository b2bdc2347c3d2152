/*
 * Shows one film review in full. The Review passed in the launching intent fills the title at
 * once. A GetJsonTask request tagged 10 then fetches the detail JSON, which handleJSON merges into
 * that Review before buildPage fills the views and handleComments starts the comment list. The
 * review body is drawn as styled HTML in a CustomWebView that stays hidden until its onShow
 * callback, which also ends the waiting indicator started in onCreate. The share, share-to-app and
 * copy buttons all reuse one plain-text form of the review built in buildPage.
 */
package ir.synofen.manzoom.review;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.comment.CommentListener;
import ir.synofen.manzoom.comment.CommentRenderer;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.MyClipboardManager;
import ir.synofen.manzoom.utils.ShareUtils;
import ir.synofen.manzoom.widgets.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Callback for the detail request, as the Html.ImageGetter and as the
 * CommentListener handed to the CommentRenderer.
 */
public class ReviewDetailAct extends MainActivity implements Callback, Html.ImageGetter, CommentListener {


    private TextView titr, sutitr, lead, text, date, source, reviewType;
    LayoutInflater inflater;
    private CustomWebView mWebView;
    /**
     * Taken from the intent extra "review" and filled in place by handleJSON, so buildPage and the
     * comment endpoints read the merged object.
     */
    private Review review;
    private View shareReview, copyReview, toSite, toTelegram, shareTelegram;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_act);

        // ReviewListAdapter launches this screen with the tapped Review serialized under the key
        // "review".
        if (getIntent() != null && getIntent().getExtras() != null) {
            review = (Review) getIntent().getExtras().getSerializable("review");
        }

        actionBar = getSupportActionBar();
        actionBar.setTitle(review.name);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        inflater = LayoutInflater.from(ReviewDetailAct.this);
        // A custom action bar layout with its own back button takes the place of the default title
        // and home icon.
        actionBarLayout = inflater.inflate(R.layout.movie_action_bar, null);
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.GREEN_APP));

        // The custom view's parent is cast to the support Toolbar; zero insets let the layout span
        // the full bar width.
        Toolbar parent = (Toolbar) actionBarLayout.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setSelected(true);
        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(review.name);

        // The favourites button in the shared action bar layout is not offered for reviews.
        actionBarLayout.findViewById(R.id.add_fav).setVisibility(View.GONE);

        initialViews();

        if (review != null) {

            // The waiting indicator stays up until the web view reports it is shown and
            // handleSuccessRequest is called.
            WaitingHandler.handleStartWaiting(getWindow().getDecorView());
            // A non-empty code selects the code endpoint; otherwise the dbId is used, e.g. a dbId
            // of 42 requests review_detail/42. Both requests use identifier 10, the only one
            // handleJSON acts on.
            if (review.code != null && !review.code.isEmpty()) {

                new GetJsonTask(this,
                        "review_detail_code/" + review.code, getApplicationContext(), 10, "get").execute();

            } else {

                new GetJsonTask(this,
                        "review_detail/" + review.dbId, getApplicationContext(), 10, "get").execute();

            }

        }

        setActionEvents();
        PremiumHandler.handlePremiumPage(ReviewDetailAct.this);

    }

    /**
     * Looks up the shared news layout's views, hides its date and type parts, and relabels the
     * site and share captions. The title is filled from the intent data so it shows before the
     * detail request returns.
     */
    private void initialViews() {

        sutitr = (TextView) findViewById(R.id.sutitr);
        titr = (TextView) findViewById(R.id.titr);
        date = (TextView) findViewById(R.id.time);

        date.setVisibility(View.GONE);
        findViewById(R.id.time_image).setVisibility(View.GONE);
        text = (TextView) findViewById(R.id.text);
        mWebView = (CustomWebView) findViewById(R.id.webview_content);
        lead = (TextView) findViewById(R.id.lead);
        reviewType = (TextView) findViewById(R.id.news_type);
        reviewType.setVisibility(View.GONE);
        source = (TextView) findViewById(R.id.source);
        toTelegram = findViewById(R.id.to_telegram);
        toSite = findViewById(R.id.news_to_site);
        ((TextView) findViewById(R.id.to_site_text)).setText("مشاهده این نقد در سایت نمونه");
        ((TextView) findViewById(R.id.tmp4)).setText("این نقد را با دیگران به اشتراک بگذارید");

        shareTelegram = findViewById(R.id.share_telegram);
        shareReview = findViewById(R.id.share_news);
        copyReview = findViewById(R.id.copy_news);

        if (review != null) {
            titr.setText(Html.fromHtml("<b>" + review.name + "</b>"));
            date.setText(review.date);
        }
    }

    @Override
    public void handleJSON(String jsonStr, int pageIdentifier) throws JSONException, StringIndexOutOfBoundsException {

        // Only the text from the first "{" to the last "}" is parsed, so anything around the JSON
        // object is dropped. With no braces, indexOf and lastIndexOf both return -1, giving
        // substring(-1, 0), which throws the declared StringIndexOutOfBoundsException.
        if (pageIdentifier == 10) {
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
            // setDetailAttrs must run before buildPage, which reads the detail fields it fills.
            review.setDetailAttrs(jsonObj);
            buildPage();
            handleComments();

            App.getInstance().trackScreenView("نقد ~ " + review.name);

        }

    }

    @Override
    public void onFailRequest(int pageIdentifier, GetJsonTask task) {
        WaitingHandler.handleFailRequest(getApplicationContext(), getWindow().getDecorView(), task);

    }

    /**
     * Fills every detail view from the loaded review and wires the link, share and copy buttons.
     * It runs after each successful detail response.
     */
    private void buildPage() {

        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(review.name);

        titr.setText(Html.fromHtml("<b>" + review.name + "</b>"));

        date.setText(review.date);

        // The film name is styled as a link but opens MovieDetail only when the review carries a
        // movie object.
        sutitr.setText(Html.fromHtml("<b>" + review.movie_name + "</b>"));
        sutitr.setTextColor(getResources().getColor(R.color.LINK_BLUE));
        if (review.movie != null) {
            sutitr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(ReviewDetailAct.this, MovieDetail.class);
                    i.putExtra("movie", review.movie);
                    startActivity(i);

                }
            });
        }

        date.setText(review.date);

        // handleWebView keeps the body hidden until it has rendered.
        handleWebView();

        // Prefixes the lead with the reviewer in red: reviewer A and lead B give "A: B", with "A:
        // " coloured.
        lead.setText(Html.fromHtml("<font color='#f5363e'>" + review.reviewer + ": </font>" + review.lead));

        // An empty source hides the source view. Only a non-empty sourceLink makes the view open a
        // browser.
        if (!review.source.equals("")) {
            source.setText(review.source);
        } else {
            source.setVisibility(View.GONE);
        }

        // Name, body and page link are joined with line breaks and their HTML is stripped. The
        // result is final so that the share, share-to-app, action bar share and copy listeners can
        // all capture it.
        final String shareText = Html.fromHtml(review.name + "<br/>" +
                review.text + "<br/>" +
                review.pageLink
        ).toString();
        if (!review.sourceLink.equals("")) {
            source.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(review.sourceLink);
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentBrowser);
                }
            });
        }


        // to basic site
        toSite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(review.pageLink);
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentBrowser);
            }
        });

        toTelegram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://telegram.me/example_channel");
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentBrowser);
            }
        });

        // telegram share
        shareTelegram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The send intent is limited to one package. If that app is absent, startActivity
                // throws ActivityNotFoundException and a toast is shown instead.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("org.telegram.messenger");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ReviewDetailAct.this, "تلگرام بر روی گوشی شما نصب نیست.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        shareReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShareUtils.SendText(getApplicationContext(), shareText);
            }
        });
        // The action bar share button sends the same text as the in-page share button.
        actionBarLayout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.SendText(getApplicationContext(), shareText);
            }
        });


        copyReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyClipboardManager.copyToClipboard(getApplicationContext(), shareText);
                Toast.makeText(ReviewDetailAct.this, "این نقد در کلیپبورد کپی شد.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Lint's API-level check is suppressed for the settings calls. Each call is wrapped, so a
     * setting the device rejects is skipped and rendering still goes on.
     */
    @SuppressLint("NewApi")
    private void handleWebView() {


        if (mWebView != null) {
            // Hidden until CustomWebView reports that it has been shown, so a half-laid-out page
            // never appears.
            mWebView.setVisibility(View.GONE);


            try {
                mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } catch (Exception e) {
            }

            // Kept in its own try so a failure here cannot undo or skip the settings above.
            try {
                mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
            }

            String text = review.text;

            int fontPx = 14;
            // CSS forcing right-to-left, justified 14px text in a bundled font loaded relative to
            // the base URL. Images are centred at full width with automatic height.
            String style = "<style> @font-face {font-family: 'myfont';"
                    + "src: url('sans.ttf') format('truetype');}"
                    + "body, div, p,span {"
                    + "color:#3d3d3d !important;"
                    + "direction:rtl;"
                    + "font-family: 'myfont' !important;"
                    + "font-size: " + fontPx + "px !important;"
                    + "text-align: justify !important;"
                    + "} img{"
                    + "margin:0 auto !important;"
                    + "display: block !important; " +
                    "width: 100% !important; " +
                    "height: auto !important;} " +
                    "a{color: #00AF7B !important}</style>";
            // A full document gets a charset meta tag and the style inserted just before its
            // closing head tag. A fragment just gets the style put in front.
            if (text.contains("<head>")) {
                text = text.replace("</head>", "<meta content='text/html; charset=utf-8'" +
                        " http-equiv='Content-Type' />" + style + "</head>");
            } else {
                text = style + text;
            }
            // The base URL points at the app assets, so file links and "."-relative image sources
            // in either quote style are rewritten to absolute URLs on the site's host.
            text = text.replace("file:///", "http://www.site.example/");
            text = text.replace("src=\".", "src=\"http://www.site.example/.");

            text = text.replace("src='.", "src='http://www.site.example/.");

            // The asset base URL is what lets the stylesheet find sans.ttf among the app assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);


            mWebView.setBackgroundColor(Color.TRANSPARENT);


            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {


                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every non-null URL is handed to an external viewer, so the web view never
                    // navigates itself. File links are mapped to the site host first, and a
                    // missing handler is ignored. A null URL returns false and is left to the web
                    // view.
                    boolean overridePerform = false;
                    if (url != null) {
                        if (url.startsWith("file"))
                            url = url.replace("file:///", "http://www.site.example/");
                        try {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                        }
                        overridePerform = true;
                    }

                    return overridePerform;
                }


            });
            mWebView.setOnWebViewShow(new CustomWebView.OnWebViewShow() {

                @Override
                public void onShow() {
                    // The null check covers a show callback arriving after onDestroy has cleared
                    // the field.
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        WaitingHandler.handleSuccessRequest(getWindow().getDecorView());
                    }

                }
            });

        }
    }

    /**
     * review comments
     */
    CommentRenderer commentRenderer;

    /**
     * Builds a CommentRenderer over main_comment_lay with list and send endpoints keyed by dbId,
     * e.g. review_comments/42. The renderer's callbacks come back to this activity.
     */
    private void handleComments() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_comment_lay);
        commentRenderer = new CommentRenderer(this, getWindow().getDecorView(), mainLayout,
                inflater, "review_comments/" + review.dbId, "review_send_comment/" + review.dbId, this);

        commentRenderer.render();
    }

    @Override
    public void onDestroy() {

        // The web view is blanked and destroyed before super.onDestroy. The field is then nulled
        // so a late onShow does nothing.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView.destroyDrawingCache();
            mWebView = null;
        }

        super.onDestroy();
        // Errors from the renderer's cleanup are swallowed so they cannot break destruction.
        if (commentRenderer != null) {
            try {
                commentRenderer.onDestroy();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Drawable getDrawable(String arg0) {
        // Returns this one drawable for every image source that Html parsing asks for.
        return getResources().getDrawable(R.drawable.emp);
    }

    @Override
    public void afterCommentsLoad() {

    }

    @Override
    public void afterCommentSend() {
        // Records an analytics event named after the review each time a comment is sent.
        App.getInstance().trackEvent("نظر", "نظر به نقد ~ " + review.name, "نظر به نقد ~ " + review.name);

    }

}

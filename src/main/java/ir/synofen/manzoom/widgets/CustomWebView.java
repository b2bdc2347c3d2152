/*
 * A WebView that calls a listener when a load reaches full progress, so a screen can keep the view
 * hidden until its page is ready.
 */
package ir.synofen.manzoom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A web view that reports, through OnWebViewShow, when its page has fully loaded. It listens
 * with a WebChromeClient, so callers may hide it meanwhile and set their own WebViewClient.
 */
public class CustomWebView extends WebView {

    public static interface OnWebViewShow {
        void onShow();
    }

    private OnWebViewShow onWebViewShow;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress is watched through the chrome client, so the WebViewClient stays free for
        // callers. Setting another chrome client later stops onShow.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This fires on every load that reaches 100, not only the first, and does nothing
                // until a listener is set.
                if (newProgress == 100 && onWebViewShow != null)
                    onWebViewShow.onShow();
            }
        });
    }

    public void setOnWebViewShow(OnWebViewShow onWebViewShow) {
        this.onWebViewShow = onWebViewShow;
    }
}

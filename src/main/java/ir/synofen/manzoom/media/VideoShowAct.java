/*
 * Loads the embed URL of the Video from the "video" extra into a WebView on a black background,
 * which becomes the whole content view.
 */
package ir.synofen.manzoom.media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.synofen.manzoom.models.Video;

/**
 * Shows a video that has no file link: its embed page runs full screen in a WebView.
 */
public class VideoShowAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Video video = (Video) getIntent().getSerializableExtra("video");
        WebView webView = new WebView(this);
        // Scripts are allowed because embed pages run their players with JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebChromeClient lets the page use browser-level features such as dialogs and progress.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.BLACK);
        webView.loadUrl(video.embed);
        setContentView(webView);
    }
}

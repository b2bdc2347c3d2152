/*
 * Wraps a VideoView and a centred spinner in a black frame and passes the player's events to one
 * EasyVideoCallback. setSource shows the spinner and starts asynchronous preparation. When
 * preparation finishes, the spinner is hidden, buffering reports are hooked up, the callback is
 * told, and playback starts if autoPlay is set. The callback field is read each time an event
 * fires, so it can be set or replaced at any time. Set it before setSource if onPreparing should
 * reach it.
 */
package ir.synofen.manzoom.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * A video player view: the video with the platform's media controls (shown on a tap) and a
 * spinner until the video is ready. It reports to an EasyVideoCallback.
 */
public class EasyVideoPlayer extends FrameLayout {

    private final VideoView video;
    private final ProgressBar spinner;
    private EasyVideoCallback callback;
    private boolean autoPlay;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Subclassed inline so every start and pause, whether from the controls, autoPlay or
        // pause() below, passes through one place that notifies the callback.
        video = new VideoView(context) {
            // The media controls play and pause through these, so the callback hears of both.
            @Override
            public void start() {
                super.start();
                if (callback != null)
                    callback.onStarted(EasyVideoPlayer.this);
            }

            @Override
            public void pause() {
                super.pause();
                if (callback != null)
                    callback.onPaused(EasyVideoPlayer.this);
            }
        };
        video.setMediaController(new MediaController(context));
        // The spinner is used here even though it is assigned later in the constructor. That works
        // because the listener only runs after setSource, long after construction has finished.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                spinner.setVisibility(GONE);
                // Registered on the MediaPlayer that was just prepared; percent goes to the
                // callback unchanged (0 to 100).
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (callback != null)
                            callback.onBuffering(percent);
                    }
                });
                if (callback != null)
                    callback.onPrepared(EasyVideoPlayer.this);
                // Goes through the overridden start, so an autoplayed video also produces
                // onStarted right after onPrepared.
                if (autoPlay)
                    video.start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null)
                    callback.onCompletion(EasyVideoPlayer.this);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The spinner is hidden on error as well, so a failed load does not leave it
                // spinning.
                spinner.setVisibility(GONE);
                if (callback != null)
                    callback.onError(EasyVideoPlayer.this, new Exception("Media error " + what + ", " + extra));
                // Returning true marks the error as handled, so the completion listener is not
                // called after an error.
                return true;
            }
        });
        // Added first, so the spinner added next is drawn on top of the video.
        addView(video, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether the video starts by itself once it is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Starts preparing the video at source.
     */
    public void setSource(Uri source) {
        // Shown before preparing starts, and hidden again in onPrepared or onError.
        spinner.setVisibility(VISIBLE);
        if (callback != null)
            callback.onPreparing(this);
        // Preparation is asynchronous: this returns at once, and the results come through the
        // listeners set in the constructor.
        video.setVideoURI(source);
    }

    public void pause() {
        // Calls the overridden pause, so the callback also receives onPaused.
        video.pause();
    }
}

/*
 * Declares the events a video player reports to its listener: starting, pausing, preparing and
 * prepared, retry and submit with a source Uri, completion, buffering progress as a percent, and
 * errors.
 */
package ir.synofen.manzoom.easyvideoplayer;

import android.net.Uri;

/**
 * Written to be used with {@link EasyVideoPlayer}.
 *
 */
public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);

    void onCompletion(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);
}

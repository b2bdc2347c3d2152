/*
 * Fills the screen with an EasyVideoPlayer that autoplays the download link of the Video passed in
 * the "video" extra. Only errors reach the user, as a short toast; the other callbacks do nothing.
 */
package ir.synofen.manzoom.media;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import ir.synofen.manzoom.easyvideoplayer.EasyVideoCallback;
import ir.synofen.manzoom.easyvideoplayer.EasyVideoPlayer;
import ir.synofen.manzoom.models.Video;

/**
 * Plays a video's file link full screen with EasyVideoPlayer.
 */
public class NewVideoShowAct extends Activity implements EasyVideoCallback {

    private EasyVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "video" extra is required; without it, the parse below throws.
        Video video = (Video) getIntent().getSerializableExtra("video");
        player = new EasyVideoPlayer(this);
        setContentView(player);
        // Set before setSource so the callback also receives onPreparing.
        player.setCallback(this);
        player.setAutoPlay(true);
        player.setSource(Uri.parse(video.downloadLink));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; nothing restarts playback when it returns.
        player.pause();
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        // Player errors arrive through EasyVideoPlayer's error listener.
        Toast.makeText(this, "پخش ویدئو با اشکال مواجه شد", Toast.LENGTH_SHORT).show();
    }
}

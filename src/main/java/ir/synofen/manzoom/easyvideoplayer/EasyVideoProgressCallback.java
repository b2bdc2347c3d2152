package ir.synofen.manzoom.easyvideoplayer;

/**
 * Note the argument order: duration comes before position.
 */
public interface EasyVideoProgressCallback {

    /**
     * Called when the duration and position of the media player have changed.
     *
     * @param duration    The total duration of the media player.
     * @param position The current position of the media player.
     */
    void onVideoProgressUpdate(int duration, int position);
}

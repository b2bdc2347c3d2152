/*
 * Initialises the libraries the whole app shares when Android creates the application object.
 * Sugar's database context is set up first, then the ImageLoader singleton is given one default
 * configuration that caches in memory and on disk. The instance is kept in a static field, so any
 * class can reach it through getInstance or getContext without holding a Context. The two tracking
 * methods only write a line to the log, under one tag.
 */
package ir.synofen.manzoom;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;

/**
 * The application: sets up Universal Image Loader and Sugar, and reports screens and events.
 * The analytics service is not available here, so trackScreenView and trackEvent are a plain
 * stand-in that only logs what would be sent.
 */
public class App extends Application {
    private static final String TAG = "ManzoomTracker";
    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the libraries start, so getInstance and getContext work from then on;
        // before onCreate has run, mInstance is null and getContext would throw.
        mInstance = this;
        SugarContext.init(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // ImageLoader is a process-wide singleton, and the displayImage calls in the adapters and
        // slides depend on this init having run first.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        // Example: trackEvent("video", "play", "x") logs "event: video / play / x".
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}

/*
 * A shared base for Robolectric tests that drive the app against the stub server. Before each test
 * it starts the server if needed, resets the server's data through a test path, and makes
 * AsyncTask work run inline on the calling thread. Background requests are then complete when
 * settle() runs the main looper that delivers their results. The static helpers let tests read the
 * visible text, switch the network state, and query the server directly or through its request
 * log.
 */
package ir.synofen.manzoom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the job tests: the stand-in server runs, is back at its seed data before each test, and
 * each GetJsonTask runs its request at once, so that settle() delivers the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @Before
    public void startServer() throws IOException {
        StubServer.start();
        // Resetting before every test keeps each test independent of what earlier tests stored on
        // the server.
        call("_test/reset/");
        // With this executor, doInBackground runs synchronously when a task is executed, so only
        // the result posting is left waiting on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Runs what the main looper holds, and what that posts, until the requests are answered. */
    public static void settle() {
        // Eight passes is a fixed bound, not a wait for an empty queue. Each pass may run
        // callbacks that start further requests, so a chain deeper than eight rounds would still
        // be pending.
        for (int i = 0; i < 8; i++)
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under view, a line each. */
    public static String texts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder all = new StringBuilder();
        // The tree is walked depth first, so a view's own text comes before its children's texts.
        if (view instanceof TextView)
            all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Sets the active network (null: offline) and returns the one there was. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // The previous network is returned so a test can restore it with network(before).
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** GETs a path of the stand-in, e.g. "_test/log/?n=tracking", and returns its reply. */
    public static String call(String path) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(StubServer.start() + path).openStream(), "UTF-8"));
        StringBuilder body = new StringBuilder();
        for (String line; (line = in.readLine()) != null; )
            body.append(line);
        in.close();
        return body.toString();
    }

    /** What the stand-in recorded for the request name. */
    public static JSONArray log(String name) throws Exception {
        // The reply is a JSON object whose "log" array lists the recorded requests in order. The
        // tests read each entry's "q" object of parameters.
        return new JSONObject(call("_test/log/?n=" + name)).getJSONArray("log");
    }
}

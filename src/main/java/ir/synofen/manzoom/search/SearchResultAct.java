/*
 * Shows the movies found for a term and for optional advanced filters read from the starting
 * intent. onCreate builds the request parameters once, starts the waiting view and sends the first
 * request with code 0. handleJSON fills movies, and rebuildFrag binds them to an EndlessListView.
 * Each load-more then requests "search/" plus the last movie's dbId with the same parameters and
 * code 2. Results are appended until an empty page removes the load-more listener.
 */
package ir.synofen.manzoom.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.movie.MovieListAdapter;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.EndlessListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchResultAct extends MainActivity implements ir.synofen.manzoom.tasks.Callback {

    /**
     * Static, so every instance shares one value; rebuildFrag scrolls each new list to it.
     */
    public static int position = 0;
    String searchTerm;
    /**
     * Each filter starts at -1 and keeps that value unless the intent carries the matching extra;
     * all filters are always sent, so a missing one goes out as "-1".
     */
    int type, genre, fromYear, untilYear, nameCheck, briefCheck, directorCheck, actorCheck, otherCheck;
    /**
     * Kept as a field because every load-more request reuses the same parameters.
     */
    ArrayList<NameValuePair> params;
    private EndlessListView movieList;
    private MovieListAdapter movieAdapter;
    /**
     * Holds every movie loaded so far; its last element supplies the cursor for the next page.
     */
    public ArrayList<BaseMovie> movies;

    public SearchResultAct() {
        searchTerm = "";
        type = -1;
        genre = -1;
        fromYear = -1;
        untilYear = -1;
        nameCheck = -1;
        briefCheck = -1;
        directorCheck = -1;
        actorCheck = -1;
        otherCheck = -1;
        params = new ArrayList<>();
        movies = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the term is saved; the filters are read again from the intent extras in onCreate.
        outState.putString("search", searchTerm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle attrs = getIntent().getExtras();
            // If the extras have no "term" key, getString returns null and the term becomes null.
            searchTerm = attrs.getString("term");
            if (attrs.containsKey("type"))
                type = attrs.getInt("type");
            if (attrs.containsKey("genre"))
                genre = attrs.getInt("genre");
            if (attrs.containsKey("fromYear"))
                fromYear = attrs.getInt("fromYear");
            if (attrs.containsKey("untilYear"))
                untilYear = attrs.getInt("untilYear");
            if (attrs.containsKey("nameCheck"))
                nameCheck = attrs.getInt("nameCheck");
            if (attrs.containsKey("briefCheck"))
                briefCheck = attrs.getInt("briefCheck");
            if (attrs.containsKey("directorCheck"))
                directorCheck = attrs.getInt("directorCheck");
            if (attrs.containsKey("actorCheck"))
                actorCheck = attrs.getInt("actorCheck");
            if (attrs.containsKey("otherCheck"))
                otherCheck = attrs.getInt("otherCheck");
        }

        // Read after the extras, so a saved term takes precedence over the intent's term.
        if (savedInstanceState != null)
            searchTerm = savedInstanceState.getString("search");

        actionBar = getSupportActionBar();
        actionBar.setTitle(searchTerm);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBarLayout = LayoutInflater.from(SearchResultAct.this).inflate(R.layout.green_action_bar, null);
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The custom green layout replaces the default title, and its back button finishes the
        // activity.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.GREEN_APP));
        Toolbar parent = (Toolbar) actionBarLayout.getParent();
        // Zero insets on the hosting Toolbar let the custom view reach both edges.
        parent.setContentInsetsAbsolute(0, 0);

        ((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(searchTerm);

        // Every value is sent as a string, e.g. no genre extra gives g=-1 and a fromYear of 1990
        // gives f=1990.
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("s", searchTerm));
        params.add(new BasicNameValuePair("t", type + ""));
        params.add(new BasicNameValuePair("g", genre + ""));
        params.add(new BasicNameValuePair("f", fromYear + ""));
        params.add(new BasicNameValuePair("u", untilYear + ""));
        params.add(new BasicNameValuePair("in", nameCheck + ""));
        params.add(new BasicNameValuePair("ib", briefCheck + ""));
        params.add(new BasicNameValuePair("id", directorCheck + ""));
        params.add(new BasicNameValuePair("ia", actorCheck + ""));
        params.add(new BasicNameValuePair("io", otherCheck + ""));

        findViewById(R.id.wait).setBackgroundResource(R.color.GRAY_BG_APP);
        // The waiting view started here is closed by handleJSON on success or handed to
        // WaitingHandler on failure.
        WaitingHandler.handleStartWaiting(getWindow().getDecorView());
        new GetJsonTask(this, "search", this, 0, "get", params).execute();
        ((PullRefreshLayout) findViewById(R.id.movieRefreshLayout)).setEnabled(false);

        setActionEvents();

    }

    /**
     * Back is consumed and finishes the activity; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, evt);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void handleJSON(String output, int downloadCode) throws JSONException, StringIndexOutOfBoundsException {

        // The waiting view is closed before parsing, so it ends even if the reply cannot be
        // parsed.
        WaitingHandler.handleSuccessRequest(getWindow().getDecorView());

        // The array runs from the first '[' to the last ']' of the reply; a reply with no '['
        // makes substring throw the declared StringIndexOutOfBoundsException.
        JSONArray jsonArr = new JSONArray(output.substring(output.indexOf("["), output.lastIndexOf("]") + 1));

        // If the message view is not found, the reply is dropped before any list is touched.
        if (findViewById(R.id.message) == null)
            return;

        if (downloadCode == 0) {
            // A first-page reply replaces movies; the list is rebuilt only if it has movies, and
            // otherwise the no-result text shows.
            movies = BaseMovie.parseArrayFromJson(jsonArr);
            if (movies.size() > 0) {
                rebuildFrag();
                findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                findViewById(R.id.message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.message)).setText("جستجوی شما نتیجه‌ای در بر نداشت!");
            }
        } else if (downloadCode == 2) {
            ArrayList<BaseMovie> oldMovies = BaseMovie.parseArrayFromJson(jsonArr);
            // An empty later page shows a toast and removes the load-more listener, so no further
            // page is requested.
            if (oldMovies.size() == 0) {
                Toast.makeText(SearchResultAct.this, "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();
                movieList.setOnLoadMoreListener(null);
            } else {
                // Later pages go into the adapter and into movies, where the next cursor comes from.
                movieAdapter.addItems(oldMovies);
                movies.addAll(oldMovies);
            }
            // Called for every code 2 reply, empty or not, to end the list's loading state.
            movieList.loadMoreCompleat();
        }

    }

    public void rebuildFrag() {
        if (movies.size() > 0) {
            // The adapter is given a list typed as BasePicModel, which an ArrayList<BaseMovie>
            // cannot be passed as, so the movies are copied into one.
            ArrayList<BasePicModel> tmpData = new ArrayList<>();
            tmpData.addAll(movies);
            movieAdapter = new MovieListAdapter(SearchResultAct.this, R.layout.movie_list_item, tmpData, getSupportFragmentManager(), 4, "");
            movieList = (EndlessListView) findViewById(R.id.movie_list);
            // Each rebuild sets a new adapter, replacing any earlier one.
            if (movieList != null) {
                movieList.setAdapter(movieAdapter);
                movieList.smoothScrollToPosition(position);
                movieList.setSelection(position);
                movieList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // The next page starts after the last loaded movie: if its dbId is 512,
                        // the path is "search/512"; -1 is used only when movies is empty.
                        long lastId = -1;
                        if (movies.size() > 0)
                            lastId = movies.get(movies.size() - 1).dbId;
                        new GetJsonTask(SearchResultAct.this, "search/" + lastId, SearchResultAct.this, 2, "get", params).execute();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onFailRequest(int downLoadCode, GetJsonTask task) {
        // All failure handling, including the waiting view, is left to WaitingHandler along with
        // the failed task.
        WaitingHandler.handleFailRequest(SearchResultAct.this, getWindow().getDecorView(), task);
    }
}

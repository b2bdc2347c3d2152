/*
 * Fetches a list of movies from the server path held in url and shows it in a ListView on a screen
 * with a green custom action bar. onCreate builds the bar, starts the waiting indicator and fires
 * a GetJsonTask with request code 0. The response arrives in handleJSON, which ends the waiting
 * state, parses the JSON array into BaseMovie objects and passes them to rebuildFrag to bind an
 * adapter. A failed request goes to onFailRequest instead. Subclasses reuse all of this by
 * overwriting title and url in their constructors.
 */
package ir.synofen.manzoom.my_act;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.movie.MovieListAdapter;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFavAct extends MainActivity implements Callback {
	/**
	 * Default title and request path, which subclass constructors overwrite before onCreate reads
	 * them.
	 */
	String title = "نشان کرده ام", url = "my_fav";
	private ListView movieList;
	private MovieListAdapter movieAdapter;
	/**
	 * Static, so one scroll position is shared by this screen and every subclass; rebuildFrag
	 * scrolls the new list to it.
	 */
	public static int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
			actionBar = getSupportActionBar();
			actionBar.setTitle(title);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			// Inflated without a parent; setCustomView below attaches it to the action bar's
			// Toolbar.
			actionBarLayout = LayoutInflater.from(this).inflate(R.layout.green_action_bar, null);

			actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyFavAct.this.finish();
				}
			});

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(actionBarLayout);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.GREEN_APP));
			Toolbar parent = (Toolbar) actionBarLayout.getParent();
			parent.setContentInsetsAbsolute(0, 0);
			((TextView) actionBarLayout.findViewById(R.id.action_bar_title)).setText(title);
			((PullRefreshLayout) findViewById(R.id.movieRefreshLayout)).setEnabled(false);
			// The waiting state is ended in handleJSON on success or handed to WaitingHandler in
			// onFailRequest.
			WaitingHandler.handleStartWaiting(getWindow().getDecorView());
			// Request code 0 is what the callback methods receive; handleJSON does not check it.
			new GetJsonTask(this, url, this, 0, "get").execute();
			setActionEvents();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back finishes the screen directly; every other key goes to MainActivity's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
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
	public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
		WaitingHandler.handleSuccessRequest(getWindow().getDecorView());
		JSONArray jsonArr;
		// Keeps the text from the first '[' to the last ']' inclusive, so "x=[1,2];" becomes
		// "[1,2]"; with no '[' the substring call throws StringIndexOutOfBoundsException, which
		// the method declares.
		jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));

		ArrayList<BaseMovie> movies = BaseMovie.parseArrayFromJson(jsonArr);
		// An empty list leaves the ListView without an adapter, although the waiting state has
		// already ended.
		if (movies.size() > 0)
			rebuildFrag(movies);
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		WaitingHandler.handleFailRequest(this, getWindow().getDecorView(), task);
	}

	public void rebuildFrag(ArrayList<BaseMovie> movies) {

		if (movies.size() > 0) {

			ArrayList<BasePicModel> tmpData = new ArrayList<BasePicModel>();

			// The adapter takes BasePicModel items, and addAll compiles because BaseMovie is a
			// subtype of it.
			tmpData.addAll(movies);

			// A new adapter replaces any earlier one each time this runs.
			movieAdapter = new MovieListAdapter(this, R.layout.movie_list_item, tmpData, getSupportFragmentManager(), 4,
					"");
			movieList = (ListView) findViewById(R.id.movie_list);

			movieList.setAdapter(movieAdapter);
			// setSelection right after the smooth scroll jumps straight to the saved position.
			movieList.smoothScrollToPosition(position);
			movieList.setSelection(position);

		}
	}

}

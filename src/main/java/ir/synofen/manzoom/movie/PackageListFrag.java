/*
 * Loads one package's content into a ListView. initialData sends a GET request to url with this
 * fragment as callback and request code 0. handleJSON parses the response into movies or persons
 * and appends them to data, and rebuildFrag binds data to a new MovieListAdapter. onCreateView and
 * updatePage both lead to initialData, and the url is kept in the arguments so a recreated
 * fragment fetches it again.
 */
package ir.synofen.manzoom.movie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.models.PackageList;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListFrag extends BaseFrag implements Callback {

	public String url = "";
	public ArrayList<BasePicModel> data = new ArrayList<BasePicModel>();
	public MovieListAdapter moviesAdapter;
	public ListView objList;
	/**
	 * Set only by the PackageList factory and by updatePage, and it is not kept in the arguments,
	 * so a recreated fragment has it null.
	 */
	public PackageList pack;

	public static PackageListFrag newInstance(String url) {
		PackageListFrag frag = new PackageListFrag();
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}

	public static PackageListFrag newInstance(PackageList pack) {
		// Goes through the url factory so the url lands in the arguments, then keeps the pack
		// itself on the instance.
		PackageListFrag frag = newInstance(pack.getUrl());
		frag.pack = pack;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.movies_simple_page, container, false);
		fragmentManager = getFragmentManager();
		url = getArguments().getString("url");
		initialData();
		return rootView;
	}

	public void initialData() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (getActivity() != null && !url.equals("")) {
			rootView.findViewById(R.id.wait).setBackgroundResource(
					R.color.GRAY_BG_APP);
			WaitingHandler.handleStartWaiting(rootView);
			new GetJsonTask(PackageListFrag.this, url, getActivity(), 0, "get",
					params).execute();
			// data is swapped for an empty list whenever a request is sent, and handleJSON appends
			// to whichever list is current when it runs.
			this.data = new ArrayList<BasePicModel>();
		}

	}

	public void updatePage(PackageList pack) {
		this.pack = pack;
		this.url = pack.getUrl();
		getArguments().putString("url", url);
		initialData();
	}

	@Override
	public void handleJSON(String jsonStr, int requestCode)
			throws JSONException, StringIndexOutOfBoundsException {

		// Keeps the text from the first { to the last }, and a missing brace makes substring throw
		// StringIndexOutOfBoundsException. The object needs a string t and an array i, or
		// getString or getJSONArray throws JSONException.
		JSONObject jsonObj = new JSONObject(jsonStr.substring(
				jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
		String itemType = jsonObj.getString("t");
		JSONArray jsonArr = jsonObj.getJSONArray("i");
		if (requestCode == 0) {
			WaitingHandler.handleSuccessRequest(rootView);

			// A type of m parses the items as movies, and any other value parses them as persons.
			if (itemType.equals("m")) {
				this.data.addAll(BaseMovie.parseArrayFromJson(jsonArr));
			} else {
				this.data.addAll(Person.parseArrayFromJson(jsonArr));
			}
			rebuildFrag();
		}
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		if (requestCode == 0) {
			WaitingHandler.handleFailRequest(getActivity(), rootView, task);
		}
	}

	public void rebuildFrag() {
		if (getActivity() != null) {
			// A new adapter is made over data on each rebuild, and nothing is bound while the
			// fragment has no activity.
			this.moviesAdapter = new MovieListAdapter(getActivity(),
					R.layout.movie_list_item, this.data, fragmentManager, 4, "");
			this.objList = (ListView) rootView.findViewById(R.id.movie_list);
			this.objList.setAdapter(this.moviesAdapter);
		}

	}

}

/*
 * Shows a set of packages as tabs. It fetches a JSON array from url and turns it into
 * MultiPackageItem entries. It then builds a weighted top menu and a ViewPager whose pages come
 * from MultiPackageFragAdapter. onCreateView and updatePage both go through initialData, which
 * starts a GET request with this fragment as callback and request code 0; the answer comes back in
 * handleJSON or onFailRequest. handleJSON reverses the parsed list before rebuildFrag, and each
 * item's stored index ties its menu view to its pager page.
 */
package ir.synofen.manzoom.movie;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.MultiPackageItem;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MultiPackageFrag extends BaseFrag implements Callback {

	/**
	 * Empty until onCreateView or updatePage sets it, and initialData sends nothing while it stays
	 * empty.
	 */
	public String url = "";
	LinearLayout topMenu;
	ViewPager fragPager;
	MultiPackageFragAdapter fragAdapter;
	LayoutInflater inflater;
	/**
	 * The adapter built in rebuildFrag receives this same list reference, so both read the same
	 * entries.
	 */
	ArrayList<MultiPackageItem> items = new ArrayList<MultiPackageItem>();

	/**
	 * The url is kept in the arguments, so that a fragment the system recreates asks for it again.
	 * An empty url means initialData never sends a request.
	 */
	public static MultiPackageFrag newInstance(String url) {
		MultiPackageFrag frag = new MultiPackageFrag();
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_multi_package_frag,
				container, false);
		fragmentManager = getFragmentManager();
		this.inflater = inflater;
		// Reads the url stored by newInstance or updatePage; getArguments must be non-null here,
		// so the fragment has to be created through newInstance.
		url = getArguments().getString("url");
		initialData();
		return rootView;
	}

	public void updatePage(String url) {
		this.url = url;
		// The new url goes back into the arguments so that a fragment the system recreates loads
		// this url and not the first one.
		getArguments().putString("url", url);
		initialData();
	}

	public void initialData() {
		// Looked up on each call, before the request goes out, so that rebuildFrag has the menu
		// container when the answer arrives.
		topMenu = (LinearLayout) findViewById(R.id.top_menu);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// No request is made without an attached activity or with an empty url, and the wait view
		// is then left as it was.
		if (getActivity() != null && !url.equals("")) {
			rootView.findViewById(R.id.wait).setBackgroundResource(
					R.color.GRAY_BG_APP);
			WaitingHandler.handleStartWaiting(rootView);
			new GetJsonTask(MultiPackageFrag.this, url, getActivity(), 0,
					"get", params).execute();
		}

	}

	@Override
	public void handleJSON(String jsonStr, int requestCode)
			throws JSONException, StringIndexOutOfBoundsException {
		// Keeps only the text from the first [ to the last ] so anything around the array is
		// ignored. If either bracket is missing, substring throws StringIndexOutOfBoundsException,
		// which the method declares.
		JSONArray jsonArr = new JSONArray(jsonStr.substring(
				jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));
		WaitingHandler.handleSuccessRequest(rootView);

		if (requestCode == 0) {
			// The reverse moves the server's first entry to the last index. With 3 entries it ends
			// at index 2, the page rebuildFrag selects first.
			items = MultiPackageItem.parseArrayFromJson(jsonArr);
			Collections.reverse(items);
			rebuildFrag();
		}
	}

	private void rebuildFrag() {

		if (items != null && items.size() != 0) {
			// Each tab takes an equal share of the menu width through a zero width plus a weight;
			// for example, 4 items give each tab a weight of 0.25.
			float itemWeight = 1f / items.size();
			this.topMenu.removeAllViews();
			for (int i = 0; i < this.items.size(); i++) {
				final MultiPackageItem item = this.items.get(i);

				// The index set here is what the tab's click listener and the page-change listener
				// compare with pager positions.
				item.setIndex(i);
				final TextView menuItem = (TextView) inflater.inflate(
						R.layout.home_multi_top_item, this.topMenu, false);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT,
						itemWeight);
				menuItem.setLayoutParams(params);
				menuItem.setText(item.name);
				menuItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						fragPager.setCurrentItem(item.getIndex(), true);
					}
				});
				item.setMenuView(menuItem);
				this.topMenu.addView(menuItem);

			}

			// A new adapter is built over the current list on every rebuild, so the pages follow
			// the latest response.
			fragAdapter = new MultiPackageFragAdapter(getChildFragmentManager(),
					items);
			fragPager = (ViewPager) findViewById(R.id.pager);
			fragPager.setAdapter(fragAdapter);
			// A limit equal to the item count keeps every package page alive once created, instead
			// of letting the pager destroy off-screen ones.
			fragPager.setOffscreenPageLimit(items.size());

			fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int currentPage) {

					// Indices run from 0 to size minus 1 with no repeats, so exactly one tab gets
					// the highlighted background and all others get the plain one.
					for (MultiPackageItem item : items) {
						if (currentPage == item.getIndex()) {
							item.getMenuView().setBackgroundResource(
									R.drawable.top_menu_item_h);
						} else {
							item.getMenuView().setBackgroundResource(
									R.drawable.top_menu_item);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Opens on the last page, which after the reverse in handleJSON holds the first entry
			// of the response.
			fragPager.setCurrentItem(items.size() - 1, true);
		}
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		// Only request code 0 is handled, the only code initialData sends.
		if (requestCode == 0) {
			WaitingHandler.handleFailRequest(getActivity(), rootView, task);
		}
	}

}

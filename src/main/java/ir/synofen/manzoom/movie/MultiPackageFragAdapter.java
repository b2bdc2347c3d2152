/*
 * Supplies the pages of MultiPackageFrag's pager: one PackageListFrag per MultiPackageItem, made
 * from the item's packId, with the page count taken from the shared item list. getItemPosition
 * returns POSITION_NONE, so on notifyDataSetChanged the pager treats every existing page as gone
 * and creates it again.
 */
package ir.synofen.manzoom.movie;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.synofen.manzoom.models.MultiPackageItem;
import ir.synofen.manzoom.models.PackageList;

import java.util.ArrayList;

public class MultiPackageFragAdapter extends FragmentStatePagerAdapter {

	private ArrayList<MultiPackageItem> items;
	public ArrayList<Fragment> frags = new ArrayList<Fragment>();

	public MultiPackageFragAdapter(FragmentManager fm,
			ArrayList<MultiPackageItem> items) {

		super(fm);
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment result = null;
		if (position < items.size()) {
			MultiPackageItem item = items.get(position);
			result = PackageListFrag.newInstance(new PackageList(item.packId));
		} else{
			frags.add(result);
		}
		return result;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

}

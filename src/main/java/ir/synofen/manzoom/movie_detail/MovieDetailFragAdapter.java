/*
 * Holds three fixed pages for one movie: evaluation at 0, comments at 1 and brief at 2.
 * EvaluateFrag and CommentsFrag check these positions against fragPager.getCurrentItem() before
 * resizing.
 */
package ir.synofen.manzoom.movie_detail;

import android.support.v4.app.FragmentManager;

import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MovieDetailFragAdapter extends FragmentStatePagerAdapter {
	private ArrayList<BaseFrag> fragments = new ArrayList<BaseFrag>();

	public MovieDetailFragAdapter(FragmentManager fm, BaseMovie movie) {
		super(fm);

		fragments.clear();

		fragments.add(EvaluateFrag.newInstance(movie));
		fragments.add(CommentsFrag.newInstance(movie));
		fragments.add(BriefFrag.newInstance(movie));
	}

	@Override
	public BaseFrag getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as POSITION_NONE rather than kept at a fixed position.
		return POSITION_NONE;
	}

	public void destroy() {
		// After this, getCount returns 0 and getItem has nothing to return.
		fragments.clear();
	}
}

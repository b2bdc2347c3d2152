/*
 * Supplies the three pages of the person pager, comments at 0, movies at 1 and biography at 2,
 * each made from the same Person.
 */
package ir.synofen.manzoom.person;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.utils.FragmentStatePagerAdapter;

public class PersonDetailFragAdapter extends FragmentStatePagerAdapter {
	private Person person;

	public PersonDetailFragAdapter(FragmentManager fm,Person p) {
		super(fm);
		person = p;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment result = null;
		switch (position) {
		case 0:
			result = PersonCommentsFrag
					.newInstance(person);
			break;
		case 1:
			result = PersonMoviesFrag.newInstance(person);

			break;
		case 2:
			result = PersonBioFrag.newInstance(person);
			break;
		default:
			break;
		}
		// Null is returned for positions outside 0 to 2, which getCount keeps from being asked.
		return result;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page whenever the data set
		// changes.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 3;
	}

}

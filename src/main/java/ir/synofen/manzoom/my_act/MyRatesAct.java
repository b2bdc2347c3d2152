/*
 * Reuses the list screen of MyFavAct, changing only its title and request path.
 */
package ir.synofen.manzoom.my_act;

import ir.synofen.manzoom.tasks.Callback;

public class MyRatesAct extends MyFavAct implements Callback{
	/**
	 * Runs after MyFavAct's field initializers and before onCreate, so onCreate reads these
	 * values.
	 */
	public MyRatesAct() {
		title="امتیاز داده ام";
		url="my_rates";
	}
	

}

/*
 * Fragment base class that keeps its root view for view lookups. Subclasses must set rootView
 * first: until then findViewById returns null and buildPage leaves builded false.
 */
package ir.synofen.manzoom.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class BaseFrag extends Fragment {
    public FragmentManager fragmentManager;
    public View rootView;
    public  boolean builded = false;

    public View findViewById(int id){
        if(rootView == null)
            return null;
        return rootView.findViewById(id);
    }
    public void buildPage(){
        if(rootView == null) {
            builded = false;
            return;
        }
        builded = true;
    }
}

/*
 * Base for the inner screens. It holds the custom action bar and its layout, wires the bar's back
 * control, and receives login results through LoginListener. afterResponse does nothing here, so
 * each subclass overrides it to react.
 */
package ir.synofen.manzoom;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ir.synofen.manzoom.auth.LoginListener;

/**
 * Base of the inner screens. Subclasses put their custom bar into actionBar as actionBarLayout,
 * then call setActionEvents; those that hand themselves to AuthHandler get login results here.
 */
public class MainActivity extends AppCompatActivity implements LoginListener {

    protected ActionBar actionBar;
    protected View actionBarLayout;

    /**
     * Wires the controls the custom bars share: get_back closes the screen. Without a bar (e.g. a
     * screen restored after rotation) there is nothing to wire.
     */
    public void setActionEvents() {
        if (actionBarLayout == null)
            return;
        View back = actionBarLayout.findViewById(R.id.get_back);
        if (back != null)
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish closes only this screen, which uncovers the screen beneath it.
                    finish();
                }
            });
    }

    /**
     * Rebuilds the action bar after the login state changed.
     */
    public void rebuildAct() {
        // Makes the framework build the options menu again, so that menu code runs once more and
        // can show the new login state.
        supportInvalidateOptionsMenu();
    }

    /**
     * Empty by default, so screens that ignore login results need no override; requestCode tells a
     * subclass which of its requests led to the login.
     */
    @Override
    public void afterResponse(boolean isLogin, int requestCode) {
    }
}

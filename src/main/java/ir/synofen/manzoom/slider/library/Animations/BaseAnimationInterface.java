/*
 * Callbacks for a slide change: preparing the leaving and entering views, then reporting each
 * one's disappearance and appearance.
 */
package ir.synofen.manzoom.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    public void onPrepareCurrentItemLeaveScreen(View current);
    public void onPrepareNextItemShowInScreen(View next);
    public void onCurrentItemDisappear(View view);
    public void onNextItemAppear(View view);
}

/*
 * Each instance starts its animation in the constructor, so creating an anonymous subclass is the
 * whole call. afterAnimate runs from onAnimationEnd, once the fade is done.
 */
package ir.synofen.manzoom.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Press feedback: the view fades from 0.6 to full opacity over 200 ms, then afterAnimate runs.
 */
public abstract class HoverAnimation {

    public HoverAnimation(View v) {
        // The fade applies only while the animation runs and leaves the view's alpha property
        // unchanged.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6f, 1f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                afterAnimate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(fadeInAnimation);
    }

    public abstract void afterAnimate();
}

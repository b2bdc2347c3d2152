/*
 * Reuses the parent's slide and adds a centred play icon, so video slides share the same image,
 * caption and click handling.
 */
package ir.synofen.manzoom.home;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A home video slide: a HomeSliderView with a play mark in the middle.
 */
public class HomeVideoSliderView extends HomeSliderView {

    public HomeVideoSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // The cast relies on HomeSliderView.getView returning a FrameLayout. mainView was set to
        // this same root, so it also carries the play mark.
        FrameLayout root = (FrameLayout) super.getView();
        ImageView play = new ImageView(getContext());
        play.setImageResource(android.R.drawable.ic_media_play);
        // Added last, so the icon sits above both the image and the caption.
        root.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}

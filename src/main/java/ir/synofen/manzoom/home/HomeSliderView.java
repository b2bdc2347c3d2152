/*
 * Builds each slide in code as a FrameLayout: an image filling the slide, with a single-line,
 * right-aligned description over its bottom. The root and the image go to the base class's
 * bindEventAndShow. mainView is updated both when a view is built and when one is clicked.
 */
package ir.synofen.manzoom.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.synofen.manzoom.slider.library.SliderTypes.BaseSliderView;

/**
 * A home slide: the image with its description on a dark strip at the bottom. mainView is the
 * slide's view that was last built or clicked.
 */
public class HomeSliderView extends BaseSliderView {

    public View mainView;

    public HomeSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout root = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(getContext());
        // 8 dp in pixels: at density 1.5, pad is 12, giving 12 px side padding and 6 px top and
        // bottom.
        int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        description.setPadding(pad, pad / 2, pad, pad / 2);
        description.setBackgroundColor(0x99000000);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.RIGHT);
        description.setSingleLine(true);
        description.setText(getDescription());
        // Added after the image, so it is drawn over the image's lower edge.
        root.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bindEventAndShow(root, image);
        // Overwritten on each build, so it always points to the view built most recently.
        mainView = root;
        return root;
    }

    @Override
    protected void onViewClick(View view) {
        // Recorded before the base class handles the click, so code running from that handling
        // sees the clicked view.
        mainView = view;
        super.onViewClick(view);
    }
}

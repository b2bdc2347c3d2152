/*
 * Fragment form of the same photo/video tab pager, with no object filter: MediaFragAdapter gets
 * only the child fragment manager, so type, id and code keep their empty defaults. Building is
 * deferred: setMenuVisibility records whether the fragment is visible, and onCreateView builds at
 * once only if that flag is already set; otherwise building waits for a later buildPage call.
 * Selecting a page also reports a screen view to App's tracker under that page's own name.
 */
package ir.synofen.manzoom.media;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.utils.BaseFrag;

public class MediaFrag extends BaseFrag implements View.OnClickListener {

    MediaFragAdapter fragAdapter;
    ViewPager fragPager;
    View video,photo;

    /**
     * Written by setMenuVisibility and read in onCreateView to decide whether the page is built
     * immediately.
     */
    boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_frag, container, false);
        fragmentManager = getFragmentManager();
        if (isVisible) buildPage();

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        isVisible = visible;
    }

    @Override
    public void buildPage() {
        super.buildPage();

        // If the view is not inflated yet, builded is cleared so the page does not count as built.
        if (rootView == null) {
            builded = false;
            return;
        }

        video       = findViewById(R.id.video);
        photo       = findViewById(R.id.photo);
        video.setOnClickListener(this);
        photo.setOnClickListener(this);

        // The list pages live inside this fragment, so they must be managed by the child fragment
        // manager, not the outer one.
        fragAdapter = new MediaFragAdapter(getChildFragmentManager());
        fragPager = (ViewPager) findViewById(R.id.pager);
        fragPager.setAdapter(fragAdapter);
        fragPager.setOffscreenPageLimit(2);
        fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                prepareActivePage(pos);
                // Only pages 0 and 1 are tracked, each under its own screen name.
                if (pos == 1) {
                    App.getInstance().trackScreenView("آخرین ویدئوها");
                } else if (pos == 0) {
                    App.getInstance().trackScreenView("آخرین عکس ها");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Listener is attached first, so moving to page 1 fires onPageSelected, which sets the
        // highlight and sends the first tracking call.
        fragPager.setCurrentItem(1, true);
    }

    public void prepareActivePage(int currentPage) {
        if (currentPage == 1) {
            video.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            video.setBackgroundResource(R.drawable.top_menu_item);
        }
        if(currentPage == 0){
            photo.setBackgroundResource(R.drawable.top_menu_item_h);
        }else{
            photo.setBackgroundResource(R.drawable.top_menu_item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                fragPager.setCurrentItem(0, true);
                break;

            case R.id.video:
                fragPager.setCurrentItem(1, true);
                break;
        }
    }

}

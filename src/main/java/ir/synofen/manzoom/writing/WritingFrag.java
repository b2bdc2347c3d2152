/*
 * Shows three writing pages in a ViewPager: latest comments at 0, reviews at 1 and news at 2.
 * Three header buttons switch pages, and the active page's button is highlighted. onCreateView
 * calls buildPage only when setMenuVisibility has already marked the fragment visible. The static
 * position holds a pending start page (initially 2), which buildPage or setMenuVisibility applies
 * once and then resets to -1. Because it is static, every instance shares that request.
 */
package ir.synofen.manzoom.writing;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.utils.BaseFrag;

public class WritingFrag extends BaseFrag implements View.OnClickListener {

    /**
     * Page to open next; -1 means no request is pending. Set it before the fragment is shown to
     * choose the starting tab.
     */
    public static int position = 2;
    /**
     * Set by setMenuVisibility and read by onCreateView to decide whether to build at once.
     */
    boolean isVisible = false;
    ViewPager fragPager;
    WritingFragAdapter fragAdapter;
    View news, review, comments;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.writing_frag, container, false);

        fragmentManager = getFragmentManager();

        //load requested data
        if (isVisible)
            buildPage();

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isVisible = menuVisible;

        // If the pager already exists, the pending page is applied at once without animation and
        // cleared. Otherwise it is left for buildPage.
        if (position != -1) {
            if (fragPager != null) {
                fragPager.setCurrentItem(position, false);
                position = -1;
            }
        }
    }

    @Override
    public void buildPage() {
        super.buildPage();

        // With no view yet, builded is reset so the page is not treated as built.
        if (rootView == null) {
            builded = false;
            return;
        }

        news = findViewById(R.id.news);
        comments = findViewById(R.id.comments);
        review = findViewById(R.id.review);

        news.setOnClickListener(this);
        comments.setOnClickListener(this);
        review.setOnClickListener(this);

        fragAdapter = new WritingFragAdapter(getChildFragmentManager());
        fragPager = (ViewPager) findViewById(R.id.pager);
        fragPager.setAdapter(fragAdapter);
        // A limit of 3 with only three pages keeps every page alive while swiping.
        fragPager.setOffscreenPageLimit(3);
        fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Every selection refreshes the header highlight and records a screen view whose
                // name depends on the page.
                prepareActivePage(pos);
                if (pos == 0) {
                    App.getInstance().trackScreenView("آخرین نظرات");
                } else if (pos == 1) {
                    App.getInstance().trackScreenView("خانه نقد");
                } else if (pos == 2) {
                    App.getInstance().trackScreenView("خانه خبر");
                }
            }
        });

        if (position != -1)
            fragPager.setCurrentItem(position, false);

        // Cleared even when no request was pending, so a stale value is never applied later.
        position = -1;
    }

    /**
     * Highlights exactly one of the three buttons, using the same indices that onClick uses.
     */
    public void prepareActivePage(final int currentPage) {
        if (currentPage == 2) {
            news.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            news.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 1) {
            review.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            review.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 0) {
            comments.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            comments.setBackgroundResource(R.drawable.top_menu_item);
        }
    }

    @Override
    public void onClick(View v) {
        // Scrolls smoothly to the tapped tab's page; onPageSelected then updates the highlight.
        switch (v.getId()) {
            case R.id.comments:
                fragPager.setCurrentItem(0, true);
                break;
            case R.id.review:
                fragPager.setCurrentItem(1, true);
                break;
            case R.id.news:
                fragPager.setCurrentItem(2, true);
                break;
        }
    }

}

/*
 * Shows a three-tab top menu over a ViewPager of list pages and keeps the tab highlight, the
 * visible page and screen tracking in step. onCreateView only inflates the view. buildPage wires
 * the tabs, adapter and pager, and onCreateView runs it right away only when setMenuVisibility has
 * already marked the fragment visible. A tab click moves the pager, and each page change calls
 * prepareActivePage to highlight the matching tab and record a screen view.
 */
package ir.synofen.manzoom.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.utils.BaseFrag;

public class HomeMovieFrag extends BaseFrag implements View.OnClickListener {

    View series, movies, show;
    ViewPager fragPager;
    HomeMovieFragAdapter fragAdapter;
    /**
     * Mirrors the last value passed to setMenuVisibility, so a page that is not shown skips
     * building in onCreateView.
     */
    boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_movie_frag, container, false);
        fragmentManager = getFragmentManager();
        if (isVisible) {
            buildPage();
        }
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
        // If it is called before the view exists, it records through builded that the page is not
        // built and returns without touching any view.
        if (rootView == null) {
            builded = false;
            return;
        }

        series = findViewById(R.id.series);
        movies = findViewById(R.id.movies);
        show = findViewById(R.id.home_show);

        series.setOnClickListener(this);
        movies.setOnClickListener(this);
        show.setOnClickListener(this);

        fragAdapter = new HomeMovieFragAdapter(getChildFragmentManager());
        fragPager = (ViewPager) findViewById(R.id.pager);
        fragPager.setAdapter(fragAdapter);
        // With only three pages, a limit of 3 keeps every page alive once it is created, so
        // switching tabs does not rebuild them.
        fragPager.setOffscreenPageLimit(3);
        fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                prepareActivePage(pos);
                // track the selected screen
                if (pos == 1)
                    App.getInstance().trackScreenView("روی پرده");
                else if (pos == 2)
                    App.getInstance().trackScreenView("روی آنتن");
                else if (pos == 0)
                    App.getInstance().trackScreenView("نمایش خانگی");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on page 2, the series list. The listener is added first, so this change of page
        // also runs onPageSelected and highlights the series tab.
        fragPager.setCurrentItem(2, true);
    }

    /**
     * Page 0 maps to show, 1 to movies and 2 to series. Each tab gets the highlighted background
     * only when its page is current, so exactly one tab is lit for pages 0 to 2, and any other
     * value leaves all three plain.
     */
    public void prepareActivePage(int currentPage) {
        if (currentPage == 2) {
            series.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            series.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 1) {
            movies.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            movies.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 0) {
            show.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            show.setBackgroundResource(R.drawable.top_menu_item);
        }
    }

    @Override
    public void onClick(View view) {
        // The tab ids map onto the same page numbers that prepareActivePage highlights, and a
        // click on any other view does nothing.
        switch (view.getId()) {
            case R.id.home_show:
                fragPager.setCurrentItem(0, true);
                break;

            case R.id.movies:
                fragPager.setCurrentItem(1, true);
                break;
            case R.id.series:
                fragPager.setCurrentItem(2, true);
                break;
        }
    }

}

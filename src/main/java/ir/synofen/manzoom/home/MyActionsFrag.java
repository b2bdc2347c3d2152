/*
 * Shows a four-page ViewPager of movie lists under a row of four tab views and keeps the tab
 * highlight in step with the pager. buildPage wires the tabs and the pager once the layout exists.
 * A tab click moves the pager through onClick. Every page change, whether swiped or clicked, comes
 * back through onPageSelected into prepareActivePage, which repaints all four tabs.
 */
package ir.synofen.manzoom.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.utils.BaseFrag;

public class MyActionsFrag extends BaseFrag implements View.OnClickListener {

    ViewPager fragPager;
    MyActionsFragAdapter fragAdapter;

    /**
     * Tab views looked up in buildPage; prepareActivePage dereferences them, so it must not run
     * before buildPage has set them.
     */
    View commented, stared, faved, evaluated;


    public MyActionsFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_myactions_frag, container, false);

        fragmentManager = getFragmentManager();

        return rootView;
    }

    @Override
    public void buildPage() {
        super.buildPage();

        // Without an inflated layout the view lookups below have nothing to find, so the page is
        // flagged as not built and left for a later call.
        if (rootView == null) {
            builded = false;
            return;
        }


        commented = findViewById(R.id.commented);
        stared = findViewById(R.id.stared);
        faved = findViewById(R.id.faved);
        evaluated = findViewById(R.id.evaluated);

        commented.setOnClickListener(this);
        stared.setOnClickListener(this);
        faved.setOnClickListener(this);
        evaluated.setOnClickListener(this);


        // Uses the child fragment manager because the page fragments live inside this fragment
        // rather than directly in the activity.
        fragAdapter = new MyActionsFragAdapter(getChildFragmentManager());

        fragPager = (ViewPager) findViewById(R.id.pager);
        fragPager.setAdapter(fragAdapter);
        // With only four pages, a limit of four keeps every page created so far alive instead of
        // destroying pages far from the current one.
        fragPager.setOffscreenPageLimit(4);

        fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                prepareActivePage(position);
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        // Opens on page 3 (faved_list). The listener is added first, so this jump fires
        // onPageSelected and the faved tab is already highlighted on entry.
        fragPager.setCurrentItem(3, true);

    }

    /**
     * Highlights exactly one tab for indexes 0 to 3 and none otherwise, using the adapter's order:
     * 0 evaluated, 1 commented, 2 stared, 3 faved. For example, page 2 gives stared
     * top_menu_item_h and the other three top_menu_item.
     */
    public void prepareActivePage(int currentPage) {
        if (currentPage == 1) {
            commented.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            commented.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 3) {
            faved.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            faved.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 2) {
            stared.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            stared.setBackgroundResource(R.drawable.top_menu_item);
        }

        if (currentPage == 0) {
            evaluated.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            evaluated.setBackgroundResource(R.drawable.top_menu_item);
        }
    }

    @Override
    public void onClick(View view) {
        // Only moves the pager; the highlight follows from the page change listener, so clicking
        // the tab of the page already shown changes nothing.
        switch (view.getId()) {
            case R.id.evaluated: fragPager.setCurrentItem(0, true); break;
            case R.id.commented: fragPager.setCurrentItem(1, true); break;
            case R.id.stared: fragPager.setCurrentItem(2, true); break;
            case R.id.faved: fragPager.setCurrentItem(3, true); break;
        }
    }
}

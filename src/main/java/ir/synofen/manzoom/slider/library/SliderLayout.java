/*
 * Wraps a ViewPager whose adapter repeats the slide list TURNS times, so swiping seems endless,
 * together with an optional PagerIndicator. addSlider and removeAllSliders change the list, notify
 * the adapter and refresh the indicator. Every page selection also calls updateIndicator, which
 * maps the pager's item back to a slide by taking it modulo the slide count.
 */
package ir.synofen.manzoom.slider.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import ir.synofen.manzoom.slider.library.Indicators.PagerIndicator;
import ir.synofen.manzoom.slider.library.SliderTypes.BaseSliderView;

/**
 * A pager of slides that can be turned either way without end. It does not turn the pages by
 * itself: its owner calls movePrevPosition on a timer. While disabled it can't be swiped.
 */
public class SliderLayout extends FrameLayout {

    // Each slide is repeated this many times, and the pager starts in the middle.
    private static final int TURNS = 10000;

    private final ArrayList<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager pager;
    private PagerIndicator indicator;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both touch hooks return false while the layout is disabled, so the pager neither
        // intercepts nor handles swipes; movePrevPosition still turns it.
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return SliderLayout.this.isEnabled() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return SliderLayout.this.isEnabled() && super.onTouchEvent(ev);
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One slide gives a single page with nothing to swipe to, and none gives zero
                // pages. More slides repeat, e.g. 3 × 10000 = 30000 pages.
                return sliders.size() > 1 ? sliders.size() * TURNS : sliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page 30001 shows slide 30001 % 3 = 2, through that slider's getView.
                View v = sliders.get(position % sliders.size()).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page is rebuilt on notifyDataSetChanged, because a page number maps to a
                // different slide once the list size changes.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The owner turns the pages itself (HomeFrag every 6 s), so there is no own cycle for this
     * period to drive.
     */
    public void setDuration(long duration) {
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        pager.getAdapter().notifyDataSetChanged();
        // Jumps to the middle without animation. Since TURNS is even, size × 5000 is a multiple of
        // size, so this always lands on slide 0: with 3 slides it is item 15000. With one slide,
        // ViewPager clamps the item to 0.
        pager.setCurrentItem(sliders.size() * TURNS / 2, false);
        updateIndicator();
    }

    public void removeAllSliders() {
        sliders.clear();
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public void movePrevPosition(boolean smooth) {
        // Steps back one page to the previous slide; starting from the middle, there are size ×
        // 5000 pages behind.
        pager.setCurrentItem(pager.getCurrentItem() - 1, smooth);
    }

    private void updateIndicator() {
        if (indicator != null)
            indicator.setPosition(sliders.size(), sliders.isEmpty() ? 0 : pager.getCurrentItem() % sliders.size());
    }
}

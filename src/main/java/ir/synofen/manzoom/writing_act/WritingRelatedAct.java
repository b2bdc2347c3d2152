/*
 * Shows a movie's or a person's reviews and news as two pages, each with its own tab. onCreate
 * reads id, type and the serialized obj from the intent, labels the tabs, builds the pager and
 * picks the first page. Page changes and tab clicks both end in prepareActivePage, which keeps the
 * highlighted tab in step with the pager.
 */
package ir.synofen.manzoom.writing_act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.news.NewsListFrag;
import ir.synofen.manzoom.review.ReviewListFrag;

/**
 * News and reviews related to one movie (type "m") or person (type "p"): page 0 lists the
 * reviews, page 1 the news. The tabs show the counts the obj extra carries.
 */
public class WritingRelatedAct extends AppCompatActivity implements View.OnClickListener {

    ViewPager fragPager;
    TextView news, review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writing_related_act);

        // A missing id reads as 0 and a missing type as null. obj has no default and its counts
        // are read right away, so callers must always pass it.
        final long id = getIntent().getLongExtra("id", 0);
        final String type = getIntent().getStringExtra("type");
        BasePicModel obj = (BasePicModel) getIntent().getSerializableExtra("obj");

        news = (TextView) findViewById(R.id.news);
        review = (TextView) findViewById(R.id.review);
        // The news count is always shown, whatever the type.
        news.setText("اخبار (" + obj.getNewsCount() + ")");
        // A person's bio sends no review count, so that tab keeps the layout's label.
        if (!"p".equals(type))
            review.setText("نقد (" + obj.getReviewCount() + ")");
        news.setOnClickListener(this);
        review.setOnClickListener(this);

        fragPager = (ViewPager) findViewById(R.id.pager);
        // Both pages get the same type and id and an empty third argument; only the fragment class
        // differs by position.
        fragPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return ReviewListFrag.newInstance(type, id, "");
                return NewsListFrag.newInstance(type, id, "");
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        fragPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                prepareActivePage(position);
            }
        });
        // Opens on the news unless there are only reviews.
        int page = obj.getNewsCount() > 0 || obj.getReviewCount() == 0 ? 1 : 0;
        // For example, 0 news and 3 reviews opens page 0, while 0 news and 0 reviews still opens
        // page 1.
        fragPager.setCurrentItem(page);
        // Called directly so the tab highlight is right even if the pager reports no page change
        // for this first selection.
        prepareActivePage(page);
    }

    /**
     * Page 1 highlights the news tab and page 0 the review tab; the other tab gets the plain
     * background.
     */
    public void prepareActivePage(int currentPage) {
        news.setBackgroundResource(currentPage == 1 ? R.drawable.top_menu_item_h : R.drawable.top_menu_item);
        review.setBackgroundResource(currentPage == 0 ? R.drawable.top_menu_item_h : R.drawable.top_menu_item);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on news, meaning the review tab, goes to page 0. The smooth scroll
        // then reaches onPageSelected, which moves the highlight.
        fragPager.setCurrentItem(v == news ? 1 : 0, true);
    }
}

/*
 * Extends ListView and listens to its own scrolling. When the last row is visible and no load is
 * pending, onScroll asks the OnLoadMoreListener. If it returns true, the list marks itself loading
 * and shows the footer bar, and it asks again only after loadMoreCompleat clears the flag.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that asks its listener for the next page once its last row comes into view, and shows a
 * progress footer until loadMoreCompleat. A null listener stops the paging.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        boolean onLoadMore();
    }

    private OnLoadMoreListener listener;
    private boolean loading = false;
    private ProgressBar progress;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added before any adapter, and only the bar inside it is shown or hidden,
        // so a hidden footer takes no height.
        FrameLayout footer = new FrameLayout(context);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        footer.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        addFooterView(footer, null, false);
        // The list is its own scroll listener; a later setOnScrollListener call replaces it and
        // stops the paging.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void loadMoreCompleat() {
        loading = false;
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row, so a list with only the footer asks for nothing.
        if (listener != null && !loading && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: 20 rows plus the footer make 21, so first row 12 with 9 visible gives 21
            // and triggers a request. A false return means nothing started: the bar stays hidden
            // and the next scroll asks again.
            loading = listener.onLoadMore();
            if (loading)
                progress.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Maps the library's listener and colour calls onto SwipeRefreshLayout, wrapping each listener in
 * the support class's own.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the PullRefreshLayout library: the support library's SwipeRefreshLayout does the
 * pull-to-refresh work; only its material style exists, so setRefreshStyle changes nothing.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public static final int STYLE_MATERIAL = 0;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setRefreshStyle(int type) {
    }

    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}

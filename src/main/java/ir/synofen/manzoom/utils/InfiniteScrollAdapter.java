/*
 * Wraps a ListAdapter and forwards its data changes through a DataSetObserver registered in the
 * constructor. getCount adds one progress cell at position adapter.getCount() while canReadMore is
 * true and the inner list is not empty. All other positions go to the inner adapter. Building that
 * cell signals the listeners, and the notified flag limits this to once until handledRefresh is
 * called.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Wraps an adapter and adds a progress cell after its items while more can be read. The first
 * time that cell is shown, the listeners are told once; handledRefresh allows the next call.
 */
public class InfiniteScrollAdapter<T extends ListAdapter> extends BaseAdapter {

    public interface InfiniteScrollListener {
        void onInfiniteScrolled();
    }

    private Context context;
    private T adapter;
    private int progressWidth, progressHeight;
    private ArrayList<InfiniteScrollListener> listeners = new ArrayList<>();
    private boolean canReadMore = true;
    private boolean notified = false;

    public InfiniteScrollAdapter(Context context, T adapter, int progressWidth, int progressHeight) {
        this.context = context;
        this.adapter = adapter;
        this.progressWidth = progressWidth;
        this.progressHeight = progressHeight;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void addListener(InfiniteScrollListener listener) {
        listeners.add(listener);
    }

    public void canReadMore(boolean canReadMore) {
        this.canReadMore = canReadMore;
        // Notifies so the list adds or drops the progress cell at once.
        notifyDataSetChanged();
    }

    public void handledRefresh() {
        notified = false;
    }

    private boolean isProgress(int position) {
        return position == adapter.getCount();
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty list gets no progress cell, so it never asks for more; 10 items give 11 rows,
        // with row 10 as the progress cell.
        return canReadMore && count > 0 ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return isProgress(position) ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isProgress(position) ? -1 : adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // The progress cell takes the type index equal to the inner type count. For example it is
        // type 1 when the inner adapter has one type, so ListView recycles only progress bars into
        // it.
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isProgress(position) ? adapter.getViewTypeCount() : adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isProgress(position))
            return adapter.getView(position, convertView, parent);

        if (!notified) {
            notified = true;
            for (InfiniteScrollListener listener : listeners)
                listener.onInfiniteScrolled();
        }
        // Built only once per view; a recycled progress view already carries its size.
        if (convertView == null) {
            convertView = new ProgressBar(context);
            convertView.setLayoutParams(new AbsListView.LayoutParams(progressWidth, progressHeight));
        }
        return convertView;
    }
}

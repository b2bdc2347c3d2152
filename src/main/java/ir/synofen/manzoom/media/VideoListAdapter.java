/*
 * Inflates one row layout per video and lets each Video fill its own row. Rows come from the data
 * field, which setData replaces before asking the list to redraw.
 */
package ir.synofen.manzoom.media;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Video;

import java.util.ArrayList;

/**
 * Video rows; Video.handleItemView fills each one and wires its play and download buttons.
 */
public class VideoListAdapter extends ArrayAdapter<Video> {

    private Activity context;
    private int layoutResourceId;
    public ArrayList<Video> data;

    /**
     * The rows use layoutResourceId, which must contain a downloadLay view, because getView looks
     * it up in every row.
     */
    public VideoListAdapter(Activity context, int layoutResourceId, ArrayList<Video> data, FragmentManager fragmentManager) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null)
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        // handleItemView only ever hides the download area, so a recycled row gets it back first.
        row.findViewById(R.id.downloadLay).setVisibility(View.VISIBLE);
        // Called after the reset above, so the row starts with the download area visible, and
        // handleItemView can then hide it.
        data.get(position).handleItemView(row, context);
        return row;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of throwing.
        return data == null ? 0 : data.size();
    }

    public void setData(ArrayList<Video> data) {
        // getView and getCount read this field, so the new list is what gets drawn after
        // notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }
}

/*
 * Grid adapter that shows each Photo as an image cell and opens a full-screen gallery on tap. Each
 * cell is a GridViewItem used directly as the ImageView and filled by Universal Image Loader from
 * the photo's image field. The same list is handed to the base ArrayAdapter, and addFirstItems and
 * addItems grow it at either end, then refresh the grid.
 */
package ir.synofen.manzoom.media;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.gallery.FullScreenGalleryAct;
import ir.synofen.manzoom.models.Photo;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoListAdapter extends ArrayAdapter<Photo> {

    private Context context;

    FragmentManager fragmentManager;

    public ArrayList<Photo> data = new ArrayList<Photo>();

    private int layoutResourceId;

    public PhotoListAdapter(Context context, int layoutResourceId, ArrayList<Photo> data, FragmentManager fragmentManager) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;

        if (row == null) {
            // The holder is empty and is kept only as the row's tag; the row is cast to ImageView
            // below, so GridViewItem must be an ImageView.
            row = new GridViewItem(context);
            holder = new ViewHolder();

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Photo obj = data.get(position);

        ImageView img = (ImageView) row;

        try {
            // Mirrors the cell by rotating it 180 degrees around the Y axis; any exception is
            // swallowed, so a failure only skips the rotation.
            ViewHelper.setRotationY(img, 180);
        } catch (Exception e ) {

        }

        img.setPadding(1, 1, 1, 1);
        img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        img.setAdjustViewBounds(true);

        // Runs on every bind, recycled rows included, so a reused cell is given the image for its
        // current position.
        ImageLoader.getInstance().displayImage(obj.image, img, new FitImageLoadingListener());

        // A new listener is set on every bind so it captures this row's current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HoverAnimation(v) {
                    @Override
                    public void afterAnimate() {
                        // The gallery gets a reversed copy and the index is flipped to match: with
                        // 5 photos, tapping position 1 opens index 5 - 1 - 1 = 3 of the reversed
                        // list, which is the same photo. Working on the copy leaves the adapter's
                        // own order untouched.
                        ArrayList<Photo> pics = (ArrayList<Photo>) data.clone();
                        Collections.reverse(pics);
                        Intent intent = new Intent(context, FullScreenGalleryAct.class);
                        intent.putExtra("pics", pics);
                        intent.putExtra("position", data.size() - position - 1);
                        context.startActivity(intent);
                    }
                };
            }
        });

        return row;
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    /**
     * Prepends the items from a pull-to-refresh response; null or empty input changes nothing and
     * triggers no redraw.
     */
    public void addFirstItems(ArrayList<Photo> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (data == null) {
            data = new ArrayList<Photo>();
        }
        data.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends the items from a load-more response, with the same null and empty handling as
     * addFirstItems.
     */
    public void addItems(ArrayList<Photo> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (data == null) {
            data = new ArrayList<Photo>();
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

    static class ViewHolder {

    }
}

/*
 * Adapts suggestion models to rows that show a title, a brief and a list image. HomeSearchFrag
 * replaces the whole row set with update after each suggestion reply and empties it with init.
 */
package ir.synofen.manzoom.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.utils.FitImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from items, not ArrayAdapter's own storage. getCount and getItem are overridden to
 * match, and the constructor passes no objects.
 */
public class SearchSuggestionAdapter extends ArrayAdapter<BasePicModel> {

    public List<BasePicModel> items = new ArrayList<>();

    public SearchSuggestionAdapter(Context context) {
        super(context, R.layout.search_sug_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled convertView is reused as it is; only a new row is inflated.
        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.search_sug_item, parent, false);

        }

        BasePicModel obj = items.get(position);

        // A null item leaves a recycled row showing its previous contents.
        if (obj != null) {

            TextView title = (TextView) v.findViewById(R.id.text_title);
            title.setText(obj.getTitle());

            TextView brief = (TextView) v.findViewById(R.id.brief);
            brief.setText(obj.listBrief);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            // Images load only for a non-empty URL; otherwise a recycled row's earlier image is
            // cleared.
            if (image != null && obj.listImage != null && !obj.listImage.equals("")) {
                ImageLoader.getInstance().displayImage(obj.listImage, image, new FitImageLoadingListener());
            } else if (image != null) {
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageDrawable(null);
            }

        }

        return v;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BasePicModel getItem(int position) {
        // Like getView, this indexes items directly, so a position past its end throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    public void update(List<BasePicModel> suggestions) {
        // The given list is stored as it is, not copied, so later changes to it show on the next
        // redraw.
        items = suggestions;
        notifyDataSetChanged();
    }

    public void init() {
        // A fresh empty list makes getCount return 0, which clears every row.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

}

/*
 * Shows a RecyclerView strip of package cards from a list of PackageListItem. ViewHolder looks up
 * the image, name and caption views once, when a card is inflated. onBindViewHolder fills those
 * views from the item at that position. It also sets a tap listener that plays HoverAnimation and
 * then passes the item's link and the HomeActivity to LinkableModel.startIndent.
 */
package ir.synofen.manzoom.models;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.util.List;

/**
 * One card per item of a PackageList strip: image, name and caption. A tap follows the item's
 * link.
 */
public class PackageItemAdapter extends RecyclerView.Adapter<PackageItemAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy. getItemCount reads its size on every call, so
     * the caller's changes appear once the adapter is notified.
     */
    private List<PackageListItem> items;
    private HomeActivity act;

    public PackageItemAdapter(List<PackageListItem> items, HomeActivity act) {
        this.items = items;
        this.act = act;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the card to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener captures this position's item. Each bind replaces the
        // listener, so a recycled card never opens the item it showed before.
        final PackageListItem item = items.get(position);
        holder.name.setText(item.name);
        holder.caption.setText(item.caption);
        ImageLoader.getInstance().displayImage(item.image, holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HoverAnimation(v) {
                    @Override
                    public void afterAnimate() {
                        LinkableModel.startIndent(act, item.link);
                    }
                };
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, caption;

        ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            caption = (TextView) v.findViewById(R.id.caption);
        }
    }
}

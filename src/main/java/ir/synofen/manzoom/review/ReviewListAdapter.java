/*
 * Turns a list of Review objects into list rows, with an optional featured review, mainObj, shown
 * first in its own larger layout. When mainObj is set, the count is one higher and every later
 * position is shifted down by one to index data, e.g. position 3 shows data.get(2).
 * getViewTypeCount and getItemViewType keep the two row kinds in separate recycling pools, so
 * getView can assume a recycled row already has the layout it needs. Tapping either kind of row
 * plays a short fade and then opens ReviewDetailAct with that review as the "review" extra.
 */
package ir.synofen.manzoom.review;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;

import java.util.ArrayList;

public class ReviewListAdapter extends ArrayAdapter<Review> {
    private int layoutResourceId;
    private Activity context;
    /**
     * getCount and getView read this field, and addItems and setData change it.
     */
    private ArrayList<Review> data = new ArrayList<>();
    FragmentManager fragmentManager;
    /**
     * When null, the adapter is a plain list with one row type.
     */
    private Review mainObj;

    public ReviewListAdapter(Activity context, int layoutResourceId,
                             ArrayList<Review> data, FragmentManager fragmentManager, Review mainObj) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fragmentManager = fragmentManager;
        this.mainObj = mainObj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View row = convertView;
        // Position 0 is the featured row only when mainObj exists. Its view type is 0, so any
        // recycled row here already has the featured layout.
        if (position == 0 && mainObj != null) {
            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.news_main_list_item, parent, false);
            }

            TextView titleView = (TextView) row.findViewById(R.id.name);
            titleView.setText(mainObj.name);

            TextView description = (TextView) row.findViewById(R.id.desc);
            description.setText(mainObj.lead);

            ImageView imageView = (ImageView) row.findViewById(R.id.image);
            // The featured image is loaded at full width, unlike the fitted thumbnails of the
            // other rows.
            ImageLoader.getInstance().displayImage(mainObj.bigImage, imageView, new FullWidthImageLoadingListener());

            /** ---------- on item click ---------- */
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Fades the tapped row from 60% to full opacity over 200 ms and starts the
                    // detail screen only once the fade ends.
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6F, 1.0F);
                    fadeInAnimation.setDuration(200);

                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(context, ReviewDetailAct.class);
                            intent.putExtra("review", mainObj);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });

                    arg0.startAnimation(fadeInAnimation);

                }
            });

        } else {

            // Undoes the one-row shift caused by the featured row, so the first ordinary row reads
            // data.get(0).
            if (mainObj != null)
                position--;
            // The holder caches only the image view; the text views are looked up on every bind.
            ViewHolder viewHolder;
            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // Final so that the click listener set below opens the review bound in this call.
            final Review review = data.get(position);

            TextView name = (TextView) row.findViewById(R.id.name);
            name.setText(Html.fromHtml("<b> " + review.name + "</b>"));

            TextView sutitr = (TextView) row.findViewById(R.id.sutitr);
            sutitr.setText(Html.fromHtml(review.movie_name));
            TextView reviewer = (TextView) row.findViewById(R.id.reviewer);
            reviewer.setText(review.reviewer);


            // A null or empty image URL skips loading and clears the recycled row's picture.
            if (viewHolder.image != null && review.image != null && !review.image.equals("")) {
                ImageLoader.getInstance().displayImage(review.image, viewHolder.image, new FitImageLoadingListener());
            } else if (viewHolder.image != null) {
                // Cancelling stops a pending load for the row's previous review from landing in it
                // after recycling.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
            }

            /** ---------- on item click ---------- */
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6F, 1.0F);
                    fadeInAnimation.setDuration(200);

                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(context, ReviewDetailAct.class);
                            intent.putExtra("review", review);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });

                    arg0.startAnimation(fadeInAnimation);

                }
            });

        }

        return row;
    }

    @Override
    public int getViewTypeCount() {

        // Two row kinds exist only when there is a featured review.
        return mainObj != null ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is the featured row, or every row when there is no featured review; type 1 is
        // each ordinary row when one exists.
        return mainObj != null && position != 0 ? 1 : 0;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty, even when there is a featured review.
        return data == null ? 0 : (mainObj != null ? data.size() + 1 : data.size());
    }

    /* add new values */
    public void addItems(ArrayList<Review> items) {
        // Null or empty batches change nothing and trigger no refresh. A null data list is
        // replaced before the items are appended.
        if (items == null) {
            return;
        }

        if (items.size() > 0) {
            if (data == null) {
                data = new ArrayList<>();

            }
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setData(ArrayList<Review> objs) {
        // Keeps the caller's list itself, not a copy. Passing null makes getCount return 0.
        data = objs;
        notifyDataSetChanged();

    }

    static class ViewHolder {
        ImageView image;

    }

}

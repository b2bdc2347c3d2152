/*
 * Feeds a list view with picture models, optionally preceded by one title row. When title is
 * non-empty, position 0 shows the title layout and every later position maps to data at position
 * minus one. getCount, getViewTypeCount and getItemViewType apply the same rule, so recycled views
 * always match their row kind. Each item row shows the name, brief, rate badge, a clipped star
 * image and a favourite mark, and a tap fades the row before opening the item's page. addItems
 * appends to the backing list and setData replaces it, and both refresh the view.
 */
package ir.synofen.manzoom.movie;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;

import java.util.ArrayList;

public class MovieListAdapter extends ArrayAdapter<BasePicModel> {
    private Activity context;
    private int layoutResourceId;
    /**
     * getView and getCount read this list. setData swaps it for a fresh list, after which it is no
     * longer the list handed to the ArrayAdapter superclass.
     */
    private ArrayList<BasePicModel> data = new ArrayList<>();
    int backId;
    FragmentManager fragmentManager;
    private String title;

    public MovieListAdapter(Activity act, int layoutResourceId,
                            ArrayList<BasePicModel> data, FragmentManager fragmentManager, int backId, String title) {
        super(act, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = act;
        this.data = data;
        this.backId = backId;
        this.fragmentManager = fragmentManager;
        this.title = title;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // getItemViewType gives position 0 its own type when there is a title, so convertView here
        // can only be a recycled title row, never an item row.
        if (position == 0 && !title.equals("")) {
            if (row == null) {


                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.title_list_item, parent, false);

            }
            TextView titleView = (TextView) row.findViewById(R.id.title);
            titleView.setText(title);
            return row;
        } else {
            // Shifts past the title row, for example position 3 with a title shows data.get(2).
            if (!title.equals(""))
                position--;
            ViewHolder holder;
            if (row == null) {

                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                // Only the image is cached in the holder, and the other views are looked up again
                // on each bind.
                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.image);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final BasePicModel movie = data.get(position);
            TextView name = (TextView) row.findViewById(R.id.name);
            name.setText(Html.fromHtml("<b> " + movie.name + "</b>"));

            TextView desc = (TextView) row.findViewById(R.id.desc);
            desc.setText(movie.brief);

            TextView rate = (TextView) row.findViewById(R.id.rate);
            if (!movie.rate.equals("")) {
                rate.setText(movie.rate);
                rate.setVisibility(View.VISIBLE);
            } else
                rate.setVisibility(View.GONE);
            if (!movie.rateColor.equals("")) {
                // mutate gives this row its own background state, so recolouring it does not
                // change the drawable shared with other rows.
                GradientDrawable rateBg = (GradientDrawable) rate.getBackground().mutate();
                rateBg.setColor(Color.parseColor(movie.rateColor));

            }
            ImageView img = (ImageView) row.findViewById(R.id.rate_h);
            // An empty userRate hides both star views. A userRate of 0 shows the item's overall
            // rate with rate_clip, and any other value shows the user's own rate with
            // rate_clip_user. userRate must parse as an integer and the chosen rate as a float, or
            // getView throws NumberFormatException.
            if (!movie.userRate.equals("")) {
                img.setVisibility(View.VISIBLE);
                row.findViewById(R.id.rate_d).setVisibility(View.VISIBLE);

                if (Integer.valueOf(movie.userRate) == 0)
                    img.setImageResource(R.drawable.rate_clip);
                else
                    img.setImageResource(R.drawable.rate_clip_user);
                // ClipDrawable levels run up to 10000, so multiplying by 1000 sets how much of the
                // star image shows. For example, a rate of "7.5" gives level 7500, which is three
                // quarters, and the int cast truncates "6.25" to 6250.
                ClipDrawable mImageDrawable = (ClipDrawable) img.getDrawable();
                int rateAspect;
                if (Integer.valueOf(movie.userRate) == 0)
                    rateAspect = (int) (Float.valueOf(movie.rate) * 1000);
                else
                    rateAspect = (int) (Float.valueOf(movie.userRate) * 1000);
                mImageDrawable.setLevel(rateAspect);
            } else {


                img.setVisibility(View.GONE);
                row.findViewById(R.id.rate_d).setVisibility(View.GONE);


            }

            String imageUrl = movie.getPageImage();

            // An empty page image is replaced by the site's root address, so the image loader
            // never gets an empty URL.
            if (imageUrl.equals("")) {
                imageUrl = "http://www.manzoom.ir";
            }

                if (holder.image != null)
                    ImageLoader.getInstance().displayImage(imageUrl, holder.image, new FullWidthImageLoadingListener());

            ImageView isFav = (ImageView) row.findViewById(R.id.is_fav);

            // Both branches set a drawable because a recycled row would otherwise keep the
            // previous item's favourite mark.
            if (movie.isFav()) {

                isFav.setImageDrawable(context.getResources().getDrawable(R.drawable.is_fav));

            } else {
                isFav.setImageDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            }
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The page opens only when the 200 ms fade from 0.6 to full opacity ends, so
                    // the tap gets visible feedback first.
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6f, 1.0f);
                    fadeInAnimation.setDuration(200);
                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {


                            movie.goToPage(context);
                        }
                    });
                    view.startAnimation(fadeInAnimation);

                }
            });
            return row;
        }

    }

    static class ViewHolder {

        ImageView image;
    }

    @Override
    public int getViewTypeCount() {
        // There are two kinds of row with a title (title and item) and one without. This must
        // agree with getItemViewType, which returns only 0 or 1.
        if (!title.equals(""))
            return 2;
        else
            return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (title.equals("") || position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and a title adds one row on top of the data size.
        if (data == null)
            return 0;
        if (!title.equals(""))
            return data.size() + 1;
        else
            return data.size();
    }

    /**
     * Null or empty input is ignored with no refresh. Otherwise the items are appended after the
     * current ones.
     */
    public void addItems(ArrayList<BaseMovie> newData) {
        if (newData != null && newData.size() > 0) {
            if (data == null)
                data = new ArrayList<>();
            data.addAll(newData);
            this.notifyDataSetChanged();

        }
    }

    /**
     * Copies newData into a new list, so later changes to the caller's list don't show until the
     * next setData or addItems. Unlike addItems, a null newData throws here.
     */
    public void setData(ArrayList<? extends BasePicModel> newData) {
        data = new ArrayList<>();
        data.addAll(newData);
        this.notifyDataSetChanged();
    }


}

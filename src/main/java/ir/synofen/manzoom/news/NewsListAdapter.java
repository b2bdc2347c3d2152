/*
 * Binds News items to list rows, with an optional featured item shown first in its own larger
 * layout. When a featured item is given, position 0 shows it and every later position is shifted
 * back by one to index the list. Tapping either kind of row fades it from 60% to full opacity over
 * 200 ms, then opens NewsDetailAct with the tapped item under the "news" extra. Callers can append
 * rows with addItems or swap the whole list with setData; each calls notifyDataSetChanged so the
 * list redraws.
 */
package ir.synofen.manzoom.news;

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
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<News> {

    private int layoutResourceId;
    private Activity context;
    private ArrayList<News> data = new ArrayList<News>();
    /**
     * Optional featured item; when non-null it takes position 0, adds one to getCount and adds a
     * second view type.
     */
    private News mainObj;

    FragmentManager fragmentManager;

    public NewsListAdapter(Activity context, int layoutResourceId,
                           ArrayList<News> data, FragmentManager fragmentManager, News mainObj) {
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

        // Header branch; getItemViewType returns 0 here, so a recycled convertView for this
        // position is always a header layout.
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
            // The featured image uses the full-width listener, while ordinary rows use the fit
            // listener.
            ImageLoader.getInstance().displayImage(mainObj.bigImage, imageView, new FullWidthImageLoadingListener());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The detail screen opens only in onAnimationEnd, so the 200 ms fade runs to
                    // completion before the activity starts.
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6f, 1f);
                    fadeInAnimation.setDuration(200);


                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(context, NewsDetailAct.class);
                            intent.putExtra("news", mainObj);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    view.startAnimation(fadeInAnimation);
                }
            });
        } else {
            // Skips the header slot; for example, with a featured item, list position 3 reads data
            // index 2.
            if (mainObj != null)
                position -= 1;

            ViewHolder holder;
            // The holder caches only the image view; the text views are looked up on every bind.
            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.image);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Final so the click listener below opens the item bound at this moment, even after
            // the row is recycled.
            final News news = data.get(position);


            // set news name
            TextView name = (TextView) row.findViewById(R.id.name);
            // The name is wrapped in bold tags and parsed as HTML; the subtitle is also parsed as
            // HTML, but the date is set as plain text.
            name.setText(Html.fromHtml("<b> " + news.name + "</b>"));

            // set subtitle
            TextView sutitr = (TextView) row.findViewById(R.id.sutitr);
            sutitr.setText(Html.fromHtml(news.sutitr));

            // set date
            TextView date = (TextView) row.findViewById(R.id.time);
            date.setText(news.date);

            // set image
            if (holder.image != null && news.image != null && !news.image.equals("")) {
                ImageLoader.getInstance().displayImage(news.image, holder.image, new FitImageLoadingListener());
            } else if (holder.image != null) {
                // A recycled row may still have a pending load or an old picture, so the task is
                // cancelled and the drawable cleared to keep the previous item's image from
                // showing.
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
                holder.image.setImageDrawable(null);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.6f, 1f);
                    fadeInAnimation.setDuration(200);


                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent(context, NewsDetailAct.class);
                            intent.putExtra("news", news);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    view.startAnimation(fadeInAnimation);

                }
            });
        }


        return row;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are in use only when a featured item exists.
        return mainObj != null ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0 (or every row when there is no featured item), and
        // type 1 is a normal row.
        return mainObj != null && position != 0 ? 1 : 0;
    }

    @Override
    public int getCount() {
        // A null list gives 0; for example, 10 items plus a featured item give 11.
        return data == null ? 0 : mainObj != null ? data.size() + 1 : data.size();
    }

    static class ViewHolder {
        ImageView image;
    }

    // manual add item
    public void addItems(ArrayList<News> items) {
        // A null or empty batch is ignored and triggers no redraw; a null list is replaced by a
        // new one before appending.
        if (items != null && items.size() > 0) {
            if (data == null)
                data = new ArrayList<News>();
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference, so getCount and getView read the new list; passing null makes
     * getCount return 0.
     */
    public void setData(ArrayList<News> items) {
        data = items;
        notifyDataSetChanged();
    }
}

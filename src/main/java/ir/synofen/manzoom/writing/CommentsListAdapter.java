/*
 * Binds SimpleComment items into list rows and opens a comment's link when its row is tapped.
 * getView fills each row with the author in bold, the date and the text, all passed through
 * Html.fromHtml. It also shows an optional rate with its star, a two-coloured title line built
 * from objTitle and objName, and an avatar loaded asynchronously by the universal image loader. A
 * tap plays a short fade and, once it ends, passes the comment's link and the activity to
 * LinkableModel.startIndent. getCount and getView both read the data field, and setData swaps that
 * field and notifies the list, so the owning fragment can replace or extend the shown comments.
 */
package ir.synofen.manzoom.writing;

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
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.LinkableModel;
import ir.synofen.manzoom.models.SimpleComment;
import ir.synofen.manzoom.utils.FitImageLoadingListener;

import java.util.ArrayList;

public class CommentsListAdapter extends ArrayAdapter<SimpleComment> {

    /**
     * Layout inflated for each new row when no recycled row is available.
     */
    private int layoutResourceId;
    private HomeActivity context;
    /**
     * Rows are read from this field, not from the list given to ArrayAdapter, so only setData
     * changes what is shown after construction.
     */
    private ArrayList<SimpleComment> data = new ArrayList<SimpleComment>();
    FragmentManager fragmentManager;

    public CommentsListAdapter(HomeActivity context, int layoutResourceId,
                               ArrayList<SimpleComment> data, FragmentManager fragmentManager) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes a recycled row when it has one; a new row is inflated and tagged only
        // when convertView is null.
        View row = convertView;
        ViewHolder holder = null;


        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // position comes from the list and is below getCount, which is data.size().
        final SimpleComment comment = data.get(position);

        // Views are looked up on every bind because the holder keeps no references.
        TextView name = (TextView) row.findViewById(R.id.name);
        name.setText(Html.fromHtml("<b> " + comment.name + "</b>"));
        TextView time = (TextView) row.findViewById(R.id.time);
        time.setText(Html.fromHtml(comment.date));
        TextView text = (TextView) row.findViewById(R.id.text);
        text.setText(Html.fromHtml(comment.text));
        TextView rate = (TextView) row.findViewById(R.id.star);
        ImageView starImage = (ImageView) row.findViewById(R.id.star_image);
        // An empty rate hides both the number and the star. rate must not be null, since equals is
        // called on it.
        if (comment.rate.equals("")) {
            rate.setVisibility(View.GONE);
            starImage.setVisibility(View.GONE);
        } else {
            // a recycled row may have had its rate hidden
            rate.setVisibility(View.VISIBLE);
            starImage.setVisibility(View.VISIBLE);
            rate.setText(comment.rate);
        }
        TextView title = (TextView) row.findViewById(R.id.title);
        // objTitle is shown in grey and objName in green inside a single HTML string.
        title.setText(Html.fromHtml("<font color='#9e9e9e'> برای " + comment.objTitle + "</font><font color='#00b37b'> " + comment.objName + "</font>"));
        ImageView userImage = (ImageView) row.findViewById(R.id.user_image);
        // The image is loaded asynchronously into this row's ImageView, with
        // FitImageLoadingListener as the loading listener.
        ImageLoader.getInstance().displayImage(comment.avatarPath, userImage, new FitImageLoadingListener());

        // The listener is replaced on every bind, so a recycled row always opens the comment it
        // currently shows, which is captured as final.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Alpha goes from 0.6 to 1.0 over 200 ms. Navigation waits for onAnimationEnd so
                // the tap feedback plays before the link is opened.
                AlphaAnimation animation = new AlphaAnimation(0.6f, 1.0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        LinkableModel.startIndent(context, comment.link);
                    }
                });
                v.startAnimation(animation);

            }
        });

        return row;
    }

    static class ViewHolder {
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    /**
     * CommentsListFrag passes the same list after changing it in place, which simply redraws.
     * Passing a new list switches the adapter to it.
     */
    public void setData(ArrayList<SimpleComment> items) {
        data = items;
        this.notifyDataSetChanged();
    }
}

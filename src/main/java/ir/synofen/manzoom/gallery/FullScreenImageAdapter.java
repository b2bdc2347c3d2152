/*
 * Builds each full-screen photo page. It inflates the page layout, registers it with the
 * JazzyViewPager at its position, and loads the large image through ImageLoader. It then fills the
 * caption panel: a title, a movie link, the image type, and a comma-separated list of artist
 * links. Links use the app's own URI scheme with the movie or person id, and each link range gets
 * a span that turns underlining off. Tapping the image shows or hides the caption panel.
 */
package ir.synofen.manzoom.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Photo;
import ir.synofen.manzoom.pager.JazzyViewPager;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Context _activity;
    private ArrayList<Photo> pics;
    private JazzyViewPager mJazzy;
    private LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(Activity activity, ArrayList<Photo> pics, JazzyViewPager mJazzy) {
        this._activity = activity;
        this.pics = pics;
        this.mJazzy = mJazzy;
    }

    @Override
    public int getCount() {
        return this.pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem. The cast, and the one in
        // destroyItem, need the page layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        // Registers the page view with the pager under its position.
        mJazzy.setObjectForPosition(viewLayout, position);

        final Photo pic = pics.get(position);

        PhotoView imgDisplay = (PhotoView) viewLayout.findViewById(R.id.imgDisplay);

        ImageLoader.getInstance().displayImage(pic.bigImage, imgDisplay);

        final View extraPanel = viewLayout.findViewById(R.id.extraPanel);

        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the caption panel between VISIBLE and GONE.
                if(extraPanel.getVisibility() == View.VISIBLE){
                    extraPanel.setVisibility(View.GONE);
                }else{
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView title = (TextView) viewLayout.findViewById(R.id.title);
        TextView movie_name = (TextView) viewLayout.findViewById(R.id.movie_name);
        TextView image_type = (TextView) viewLayout.findViewById(R.id.image_type);
        TextView persons = (TextView) viewLayout.findViewById(R.id.persons);

        // An empty name hides the title. name must not be null, or equals on it throws.
        if(!pic.name.equals("")){
            title.setText(pic.name);
        }else{
            title.setVisibility(View.GONE);
        }

        // movieId 0 means no movie. In that case movie_name is left as the layout defines it and
        // is not hidden.
        if(pic.movieId != 0){
            // Builds a bold label and a link to the movie id, followed by non-breaking spaces. The
            // cast holds because fromHtml returns a Spannable builder.
            Spannable s = (Spannable) Html.fromHtml("<b>"+pic.movieTitle + ":</b> <a href='ir.synofen.manzoom://ManzoomMovie?id="+pic.movieId+"'> "+pic.movieName+" </a>"+ "   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            // Each link's range is covered by a span that turns underlining off.
            for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }

            movie_name.setText(s);
            // LinkMovementMethod makes the links tappable. The transparent highlight hides the
            // colour shown while a link is pressed.
            movie_name.setMovementMethod(LinkMovementMethod.getInstance());
            movie_name.setHighlightColor(Color.TRANSPARENT);
        }

        // An empty imageType leaves image_type unchanged rather than hidden.
        if(!pic.imageType.equals("")){
            image_type.setText(Html.fromHtml("<b>نوع عکس:</b> "+pic.imageType));
        }

        // A separator goes between links but not after the last one, so two people give link1،
        // link2.
        if(pic.persons.size() != 0){
            String res = "<b>هنرمندان:</b> ";
            for(int i=0; i<pic.persons.size(); i++){
                Person person = pic.persons.get(i);
                res+= "<a href='ir.synofen.manzoom://ManzoomPerson?id="+person.dbId+"'> "+person.name+" </a>";
                if(i != pic.persons.size() - 1)
                    res+="، ";
            }

            Spannable s = (Spannable) Html.fromHtml(res);

            for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }
            persons.setText(s);
            persons.setMovementMethod(LinkMovementMethod.getInstance());
            persons.setHighlightColor(Color.TRANSPARENT);
        }else{
            persons.setVisibility(View.GONE);
        }


        ((ViewPager) container).addView(viewLayout);

        // This view is the page key that isViewFromObject and destroyItem later receive.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}

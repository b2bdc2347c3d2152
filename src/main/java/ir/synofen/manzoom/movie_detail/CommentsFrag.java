/*
 * Shows and posts comments for one movie as a pager page, handing list loading, paging and sending
 * to a CommentRenderer built with the "comments/<dbId>" and "send_comment/<dbId>" paths. The host
 * calls onSelectFrag when the page is shown, which renders and then resizes the pager to fit.
 * Scrolling near the end asks for more once rendering has happened. The renderer reports back
 * through afterCommentsLoad, which resizes again while page 1 is current, and through
 * afterCommentSend, which logs an analytics event.
 */
package ir.synofen.manzoom.movie_detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.comment.CommentListener;
import ir.synofen.manzoom.comment.CommentRenderer;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.ForHeightChange;

public class CommentsFrag extends BaseFrag implements ForHeightChange, CommentListener {
    /**
     * Set only by newInstance; when it is null no renderer is built, and the later methods guard
     * on movie or commentRenderer.
     */
    BaseMovie movie;

    LinearLayout mainLayout;
    LayoutInflater inflater;
    CommentRenderer commentRenderer;


    public static CommentsFrag newInstance(BaseMovie movie) {
        CommentsFrag frag = new CommentsFrag();
        frag.movie = movie;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comments_page, container, false);
        this.inflater = inflater;
        fragmentManager = getFragmentManager();
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);

        if(movie != null) {
            // The renderer exists only when a movie was given, so every later use must check movie
            // or commentRenderer first.
            commentRenderer = new CommentRenderer(getActivity(), rootView, mainLayout, inflater, "comments/" + movie.dbId, "send_comment/" + movie.dbId, this);
            EditText commentText = (EditText) findViewById(R.id.comment_text);
            if(movie != null) {
                // Only two literal metaType labels replace the layout's default hint; any other
                // type keeps it.
                if(movie.metaType.equals("سریال"))
                    commentText.setHint("نظر شما درباره\u200c این سریال چیست؟ اینجا بنویسید...");
                else if(movie.metaType.equals("برنامه"))
                    commentText.setHint("نظر شما درباره\u200c این برنامه چیست؟ اینجا بنویسید...");
            }
        }

        return rootView;
    }


    @Override
    public void onSelectFrag(final ViewPager viewPager) {
        // A non-null movie means onCreateView built the renderer, so render is not reached with a
        // null renderer once the view exists.
        if(getActivity() != null && movie != null)
            commentRenderer.render();
        // Resizes to the current content at once; afterCommentsLoad resizes again when the
        // comments actually arrive.
        afterLoad(viewPager);
    }

    @Override
    public void onScrollChanged(int newScroll, int diff) {
        // A diff under 50 loads the next page, but only after the renderer has rendered, so early
        // scrolls request nothing.
        if(diff < 50 && commentRenderer != null && commentRenderer.rendered)
            commentRenderer.loadMoreComments();
    }

    public void afterLoad(final ViewPager viewPager) {
        if(mainLayout != null && viewPager != null)
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mainLayout != null && viewPager != null) {
                        // Content height plus 220 with a floor of 700: measured 300 gives 520,
                        // raised to 700; measured 900 gives 1120. The cast needs the pager to sit
                        // in a RelativeLayout.
                        int newHeight = mainLayout.getMeasuredHeight() + 220;
                        if(newHeight < 700) newHeight = 700;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                        params.height = newHeight;
                        viewPager.setLayoutParams(params);
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Swallowing the exception also covers a null renderer when no movie was given.
        try { commentRenderer.onDestroy(); }
        catch (Exception e) {}
    }

    @Override
    public void afterCommentsLoad() {
        // Index 1 is this page's slot in MovieDetailFragAdapter, so a load finishing while another
        // page is shown does not change the pager height.
        if(getActivity() != null && ((MovieDetail) getActivity()).fragPager != null &&
                ((MovieDetail) getActivity()).fragPager.getCurrentItem() == 1)
            afterLoad(((MovieDetail) getActivity()).fragPager);
    }

    @Override
    public void afterCommentSend() {
        // Category, action and label are built from metaType and name, so movie must be set when a
        // send completes.
        App.getInstance().trackEvent("نظر", "نظر به محصول ~ " + movie.metaType + " " + movie.name, "نظر به محصول ~ " + movie.metaType + " " + movie.name);
    }
}

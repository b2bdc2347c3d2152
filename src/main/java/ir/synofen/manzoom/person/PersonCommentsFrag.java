/*
 * Fragment that shows and sends comments about one person, as a page of a ViewPager. onCreateView
 * takes the person from the field set by newInstance, or else from the arguments, and builds a
 * CommentRenderer only when a person is found. onSelectFrag renders the comments and resizes the
 * pager. The renderer then calls back afterCommentsLoad, which resizes the pager again, while
 * onScrollChanged asks the renderer for more comments near the bottom of the page.
 */
package ir.synofen.manzoom.person;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.utils.ForHeightChange;

public class PersonCommentsFrag extends Fragment implements ForHeightChange,CommentListener{

    LinearLayout mainLayout;
    Person person;
    CommentRenderer commentRenderer;
    View rootView;
    public static PersonCommentsFrag newInstance(Person person){
        PersonCommentsFrag frag =  new PersonCommentsFrag();
        frag.person=person;
        // kept in the arguments too, so a fragment the system recreates still has its person
        Bundle args = new Bundle();
        args.putSerializable("person", person);
        frag.setArguments(args);
        return frag;
    }

    FragmentManager fragmentManager;

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.comments_page, container, false);
        if (person==null)
            person = (Person) getArguments().getSerializable("person");

        this.inflater = inflater;
        fragmentManager = getFragmentManager();
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        if (person!=null) {
            // Both endpoint paths end in the person's dbId, so a dbId of 42 gives
            // "person_comments/42" and "person_send_comment/42". Without a person commentRenderer
            // stays null, which is why later callers check person or the renderer first.
            commentRenderer = new CommentRenderer(getActivity(),rootView,mainLayout,inflater,"person_comments/"+person.dbId,"person_send_comment/"+person.dbId,this);
            ((EditText)findViewById(R.id.comment_text)).setHint("\u0646\u0638\u0631 \u0634\u0645\u0627 \u062f\u0631\u0628\u0627\u0631\u0647\u200c \u0627\u06cc\u0646 \u0647\u0646\u0631\u0645\u0646\u062f \u0686\u06cc\u0633\u062a\u061f \u0627\u06cc\u0646\u062c\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f...");
        }

        return rootView;
    }



    @Override
    public void onSelectFrag(ViewPager viewPager) {
        // The person check also means onCreateView found a person and built the renderer.
        if (getActivity()!=null && person!=null)
            commentRenderer.render();

        afterLoad(viewPager);
    }

    public void afterLoad(final ViewPager viewPager) {
        if (mainLayout!=null && viewPager!=null) {
            // Posting defers the measurement until after the next layout pass, so
            // getMeasuredHeight includes any newly added comment views.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mainLayout == null || viewPager==null) {
                        return;
                    }
                    // keep the pager tall enough for the comments plus some margin
                    int height = mainLayout.getMeasuredHeight()+220;
                    // The height has a floor: a measured 300 becomes 520 and is raised to 700,
                    // while a measured 900 gives 1120.
                    if (height < 700)
                        height = 700;

                    // This cast requires the pager's parent to be a RelativeLayout and throws
                    // ClassCastException otherwise.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    params.height = height;
                    viewPager.setLayoutParams(params);
                }
            });
        }
    }



    Handler handler = new Handler();
    Runnable updateData = null;
    boolean isReply =false;
    LayoutInflater inflater;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception here is dropped, including the NullPointerException thrown when no
            // renderer was ever built.
            commentRenderer.onDestroy();
        }catch (Exception ex) {}
    }





    boolean idle=false;

    @Override
    public void afterCommentsLoad() {

        // The activity is cast to PersonDetail, and the pager is resized only while its current
        // item is 0.
        if (getActivity()!=null && ((PersonDetail )getActivity()).fragPager!=null && ((PersonDetail )getActivity()).fragPager.getCurrentItem()==0)
                    afterLoad(((PersonDetail )getActivity()).fragPager);

    }

    @Override
    public void afterCommentSend() {
        App.getInstance().trackEvent("نظر" , "نظر به هنرمند ~ "+person.name ,"نظر به هنرمند ~ "+person.name);
    }

    @Override
    public void onScrollChanged(int scrollY,int diffFromBottom) {
        // More comments are requested only within 50 pixels of the bottom, and only after the
        // renderer has rendered once.
        if (diffFromBottom < 50 && commentRenderer!=null && commentRenderer.rendered) {
            commentRenderer.loadMoreComments();
        }
    }
}

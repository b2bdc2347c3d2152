/*
 * Shows a person's biography and side notes on a page of PersonDetail's pager, loading them from
 * the server on demand. The first onSelectFrag call starts the waiting indicator and a GET for the
 * bio; every call then has afterLoad fit the pager height to this page's content. The reply
 * arrives in handleJSON, which stores the bio on the shared Person and has rebuildFrag fill in the
 * text and notes. It then adds link boxes at the top and either refits the pager or moves it to
 * another page.
 */
package ir.synofen.manzoom.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.ForHeightChange;
import ir.synofen.manzoom.writing_act.WritingRelatedAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonBioFrag extends Fragment implements Callback,ForHeightChange {

    /**
     * Set only through newInstance, so an instance made by the default constructor has a null
     * person, and rebuildFrag and onSelectFrag then skip their work.
     */
    Person person;

    // for this frag
    LayoutInflater inflater;
    FragmentManager fragmentManager;

    // whether the bio request has already been sent
    boolean requestSent = false;


    public static PersonBioFrag newInstance(Person p) {
        PersonBioFrag frag = new PersonBioFrag();
        frag.person = p;

        return frag;
    }

    LinearLayout mainLayout;
    View rootView;

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    TextView bioText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.person_bio_page,container, false);

        this.inflater = inflater;
        fragmentManager = getFragmentManager();

        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        bioText = (TextView) findViewById(R.id.bio);




        return rootView;

    }




    @Override
    public void handleJSON(String response,int requestCode) throws JSONException, StringIndexOutOfBoundsException {


        // hide waiting
        WaitingHandler.handleSuccessRequest(rootView);


        // Parses the text from the first '{' through the last '}'; with no '{' the substring call
        // throws.
        JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
        // An empty object {} skips every update below, though the waiting indicator is already
        // hidden.
        if (jsonObj != null && jsonObj.length() > 0) { // check json validity

            int newsCount = jsonObj.optInt("nc");


            // getString throws JSONException when b is missing, so the bio key is required, while
            // nc (default 0) and m are optional.
            String bio = jsonObj.getString("b");
            person.bio = bio;

            JSONArray marginArr = new JSONArray();
            if(jsonObj.has("m"))
                marginArr = jsonObj.getJSONArray("m");


            // rebuildFrag appends the notes at the end, and the boxes below go in at index 0, so
            // the boxes end up before the notes.
            rebuildFrag(marginArr);


            // add go news box
            if(person!=null && newsCount>0){
                person.setNewsCount(newsCount);

                View goNews = inflater.inflate(R.layout.movie_gonews_box,mainLayout,false);

                TextView goCritiText = (TextView) goNews.findViewById(R.id.go_criti_text);
                goCritiText.setText("اخبار مرتبط را اینجا بخوانید!");

                goNews.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        // open related writings
                        Intent intent = new Intent(getActivity(), WritingRelatedAct.class);

                        intent.putExtra("obj", person);
                        intent.putExtra("id",person.dbId);
                        intent.putExtra("type","p");

                        startActivity(intent);
                        App.getInstance().trackScreenView("هنرمند ~ "+person.name+" ~ تحریریه");

                    }
                });
                
                // The pro box added next also goes to index 0, so it ends up first and this news
                // box second.
                mainLayout.addView(goNews,0);

            }


            // add go pro box
            View goPro = inflater.inflate(R.layout.person_gopro_box,mainLayout,false);

            goPro.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    Uri uri = Uri.parse("http://web.service.example/pro/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });


            mainLayout.addView(goPro,0);


            // in case this page (index 2) is already shown
            if(this.getActivity() != null && ((PersonDetail)this.getActivity()).fragPager!=null){
                if(((PersonDetail)this.getActivity()).fragPager.getCurrentItem()==2) {
                    afterLoad(((PersonDetail) this.getActivity()).fragPager);
                    ViewTreeObserver vto = mainLayout.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            // Any exception, such as a null activity after detaching, is ignored
                            // so that the listener can still remove itself.
                            try {
                                afterLoad(((PersonDetail) PersonBioFrag.this.getActivity()).fragPager);
                            } catch (Exception e) {

                            }
                            // The listener removes itself after its first pass; below API 16 only
                            // the older method name exists.
                            if (Build.VERSION.SDK_INT >= 16)
                                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }

                // with no bio, move from this page to page index 1
                try{
                    // A missing bio, including the literal string "null", moves the pager from
                    // this page to page 1; errors here are ignored.
                    if ((person.bio == null || person.bio.equals("") || person.bio.equals("null")) &&
                            ((PersonDetail) this.getActivity()).fragPager.getCurrentItem() == 2) {

                        ((PersonDetail) this.getActivity()).fragPager.setCurrentItem(1);

                    }
                }
                catch (Exception e){
                }




            }


        }



    }



    public void rebuildFrag(JSONArray marginArr) throws JSONException {



        // Without a person or an attached activity there is nothing to show, so nothing changes.
        if (person == null || this.getActivity() == null)
            return;

         // insert bio and margin


        if(person.bio == null || person.bio.equals("") || person.bio.equals("null"))
            bioText.setText("زندگینامه\u200cی این شخص هنوز وارد نشده است.");


        else
            bioText.setText(person.bio);


        // The size is in scaled pixels, so it follows the user's font scale.
        bioText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Only a non-empty array adds the heading row plus one row per note, all appended after
        // the existing children.
        if (marginArr.length() > 0) {
            View marginTitleLay = inflater.inflate(R.layout.page_text_item, mainLayout, false);

            TextView marginTitle = (TextView) marginTitleLay.findViewById(R.id.title_text);
            marginTitle.setText(Html.fromHtml("<b> حواشی </b>"));

            TextView emptyText = (TextView) marginTitleLay.findViewById(R.id.body_text);
            emptyText.setVisibility(View.GONE);

            // The cast requires title_text's parent in page_text_item to be a RelativeLayout; full
            // width lets the heading span the row.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marginTitle.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            marginTitle.setLayoutParams(lp);

            mainLayout.addView(marginTitleLay);

            for (int i = 0; i < marginArr.length(); i++) {
                String margin = marginArr.getString(i);

                View row = inflater.inflate(R.layout.page_text_item, mainLayout, false);

                TextView titleText = (TextView) row.findViewById(R.id.title_text);
                titleText.setVisibility(View.GONE);

                TextView bodyText = (TextView) row.findViewById(R.id.body_text);
                // Each note is wrapped in bold tags and parsed as HTML, so markup in it is kept,
                // and LinkMovementMethod makes any links tappable.
                bodyText.setText(Html.fromHtml("<b>" + margin + "</b>"));
                bodyText.setMovementMethod(LinkMovementMethod.getInstance());

                mainLayout.addView(row);

            }
        }

        // end insert bio and margin


    }



    public void onSelectFrag(final ViewPager viewPager) {

        // request the bio only once
        if (this.getActivity() != null && person != null && !requestSent) {

            //handle start waiting
            WaitingHandler.handleStartWaiting(rootView);


            // A GET with request code 0 for this person's id; the result arrives in handleJSON or
            // onFailRequest.
            GetJsonTask getJsonTask = new GetJsonTask(this, "person_bio/" + person.dbId, this.getActivity(),0, "get");
            getJsonTask.execute();
            requestSent = true; // no need to get again and again

        }


        // Runs on every call, even when no request is sent, so reselecting the page refits the
        // pager to content already loaded.
        afterLoad(viewPager);

        
    }




    @Override
    public void onFailRequest(int requestCode, GetJsonTask getJsonTask) {


        //handle error waiting
        WaitingHandler.handleFailRequest(this.getActivity(),rootView,getJsonTask);


    }



    @Override
    public void onScrollChanged(int scrollY , int diffFromBottom) {


    }

    /**
     * Sets the pager height from this page's measured content, and does nothing before
     * onCreateView or without a pager.
     */
    public void afterLoad(final ViewPager viewPager){

        if(mainLayout==null || viewPager==null)
            return;


        // Posting runs the measurement later on the UI thread, after newly added views have had a
        // chance to be laid out.
        mainLayout.post(new Runnable() {
            public void run() {

                // Adds 40 px with a floor of 700 px: measured 500 gives 700, and measured 900
                // gives 940. The cast below requires the pager's parent to be a RelativeLayout.
                int newHeight = mainLayout.getMeasuredHeight() + 40;

                if(newHeight <700)
                    newHeight = 700;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                params.height = newHeight;

                viewPager.setLayoutParams(params);

            }
        });

    }

}

package ir.synofen.manzoom.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.ForHeightChange;
import ir.synofen.manzoom.utils.HoverAnimation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a person's movies grouped by role. Data is fetched when the page is selected
 * (onSelectFrag), not when the view is created.
 */
public class PersonMoviesFrag extends Fragment implements Callback, ForHeightChange {

    /**
     * person is kept in a field and in the arguments, so a fragment recreated by the system reads
     * it back in onCreateView.
     */
    public static PersonMoviesFrag newInstance(Person person) {
        PersonMoviesFrag frag           = new PersonMoviesFrag();

        frag.person                     = person;

        Bundle args                     = new Bundle();
        args.putSerializable("person", person);
        frag.setArguments(args);

        return frag;
    }

    Person person;
    View rootView;
    LayoutInflater inflater;
    FragmentManager fragmentManager;
    LinearLayout mainLayout;

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView                        = inflater.inflate(R.layout.brief_page, container ,false);

        this.inflater                   = inflater;

        fragmentManager                 = getFragmentManager();

        mainLayout                      = (LinearLayout) findViewById(R.id.main_lay);

        if (person == null)
            person                      = (Person) getArguments().getSerializable("person");

        return rootView;

    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        WaitingHandler.handleSuccessRequest(rootView);

        // Parses only the text from the first "[" to the last "]". A missing bracket throws
        // StringIndexOutOfBoundsException.
        JSONArray jsonArr           = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));

        // An empty array leaves the current rows in place and does not resize the pager.
        if (jsonArr != null && jsonArr.length() > 0) {

            rebuildFrag(jsonArr);

            // Resizes only when this fragment is the pager's current page (index 1). The cast
            // requires the host activity to be PersonDetail.
            if (getActivity() != null && ((PersonDetail) getActivity()).fragPager != null && ((PersonDetail) getActivity()).fragPager.getCurrentItem() == 1)
                afterLoad(((PersonDetail) getActivity()).fragPager);
        }

    }

    public void rebuildFrag(JSONArray jsonArr) throws JSONException {

        if (person != null && getActivity() != null) {

            // Cleared first so a repeated load replaces the rows instead of appending to them.
            mainLayout.removeAllViews();

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject roleItem     = jsonArr.getJSONObject(i);

                View row                = inflater.inflate(R.layout.person_movie_item, mainLayout, false);

                // Each role object carries "n" (role name) and "m" (its movies), and each movie
                // carries "na". Html.fromHtml interprets any markup inside the names.
                String name             = roleItem.getString("n");
                ((TextView) row.findViewById(R.id.title_text)).setText(Html.fromHtml("<b>" + name + "</b>"));

                // movies of this role
                JSONArray movieList     = roleItem.getJSONArray("m");
                LinearLayout movieListLay   = (LinearLayout) row.findViewById(R.id.movie_list);
                for (int j = 0; j < movieList.length(); j++) {
                    JSONObject movieItem    = movieList.getJSONObject(j);

                    String movieName        = movieItem.getString("na");
                    // Declared final so the click listener can capture it. putExtra accepts it
                    // only as a Serializable or Parcelable.
                    final BaseMovie movie   = BaseMovie.getFromJson(movieItem);

                    TextView movieRow       = (TextView) inflater.inflate(R.layout.person_movie_movie_item, mainLayout, false);
                    movieRow.setText(Html.fromHtml("<b>" + movieName + "</b>"));

                    movieRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // MovieDetail opens in afterAnimate, after the press animation.
                            new HoverAnimation(v) {
                                @Override
                                public void afterAnimate() {
                                    Intent intent   = new Intent(getActivity(), MovieDetail.class);
                                    intent.putExtra("movie", movie);
                                    startActivity(intent);
                                }
                            };


                        }
                    });

                    movieListLay.addView(movieRow);

                }

                mainLayout.addView(row);

            }

        }

    }

    @Override
    public void onSelectFrag(final ViewPager viewPager) {

        if (getActivity() != null && person != null) {
            WaitingHandler.handleStartWaiting(rootView);
            new GetJsonTask(this, "person_movies/" + person.dbId, getActivity(), 0, "get").execute();
        }

        // Sizes the pager right away to the current content. handleJSON sizes it again once rows
        // arrive.
        afterLoad(viewPager);

    }

    public void afterLoad(final ViewPager viewPager) {
        if (mainLayout != null && viewPager != null)
            mainLayout.post(new Runnable() {
                @Override
                public void run() {

                    // Adds 40 px with a floor of 700 px, in raw pixels. For example, a measured
                    // 500 gives 700 and a measured 900 gives 940.
                    int newHeight       = mainLayout.getMeasuredHeight() + 40;

                    if (newHeight < 700) newHeight = 700;

                    // Assumes the pager sits in a RelativeLayout; any other parent throws
                    // ClassCastException.
                    RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    layoutParams.height = newHeight;
                    viewPager.setLayoutParams(layoutParams);
                }
            });
    }

    @Override
    public void onScrollChanged(int diffFromTop, int diffFromBottom) {

    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        WaitingHandler.handleFailRequest(getActivity(), rootView, task);
    }
}

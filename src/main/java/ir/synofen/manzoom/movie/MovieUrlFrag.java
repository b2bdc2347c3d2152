/*
 * Shows a pull-to-refresh, endlessly scrolling list of movies fetched from one URL. Request code 0
 * is the first load, 1 is a refresh and 2 is the next page. onCreateView inflates the page and
 * starts request 0, and handleJSON parses each reply. On code 0, rebuildFrag creates the adapter
 * and wires the refresh and load-more listeners that send codes 1 and 2. The fragment keeps its
 * own data list, separate from the adapter's copy, and uses its first and last server ids to ask
 * for newer or older items.
 */
package ir.synofen.manzoom.movie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.EndlessListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MovieUrlFrag extends BaseFrag implements Callback {
    private PullRefreshLayout refreshLayout;
    public String url;
    public EndlessListView objList;
    public ArrayList<BaseMovie> data;

    public MovieListAdapter moviesAdapter;

    public static MovieUrlFrag newInstance(String url) {
        // Instantiate a new fragment
        MovieUrlFrag frag = new MovieUrlFrag();

        // url is set only on this instance and not in an arguments Bundle. With the empty url the
        // no-argument constructor leaves, initialData sends nothing.
        frag.url = url;


        // Return the fragment
        return frag;
    }

    public MovieUrlFrag() {
        url = "";
        data = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.movies_page, container, false);
        fragmentManager = getFragmentManager();
        initialData();
        return rootView;

    }


    public void initialData() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Does nothing when the fragment is detached or url is empty. Otherwise it shows the
        // waiting view and sends request 0, whose reply reaches handleJSON or onFailRequest.
        if (getActivity() != null && !url.equals("")) {
            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.GRAY_BG_APP);
            WaitingHandler.handleStartWaiting(rootView);
            GetJsonTask task = new GetJsonTask(this, url, getActivity(), 0, "get", params);
            task.execute();
            data = new ArrayList<>();

        }
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Keeps only the text from the first '[' to the last ']', so any wrapper around the array
        // is dropped. A reply with no '[' makes substring throw StringIndexOutOfBoundsException.
        JSONArray jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));
        if (requestCode == 0) {

            WaitingHandler.handleSuccessRequest(rootView);

            // The first load builds a new adapter in rebuildFrag rather than updating one, since
            // none exists yet.
            data = BaseMovie.parseArrayFromJson(jsonArr);
            rebuildFrag();
        } else if (requestCode == 1) {

            refreshLayout.setRefreshing(false);
            ArrayList<BaseMovie> items = BaseMovie.parseArrayFromJson(jsonArr);


            // Newer items go in front of the current ones, and then the adapter gets a fresh copy
            // of the whole list.
            data.addAll(0, items);
            moviesAdapter.setData(data);


        } else if (requestCode == 2) {
            ArrayList<BaseMovie> items = BaseMovie.parseArrayFromJson(jsonArr);

            // An empty page means there is nothing more, so the load-more listener is removed and
            // further scrolling sends no requests.
            if (items.size() == 0) {
                objList.setOnLoadMoreListener(null);

                if (getActivity() != null)
                    Toast.makeText(getActivity(), "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();

            } else {
                // Both lists are updated because the adapter holds its own copy, made in
                // rebuildFrag.
                data.addAll(items);
                moviesAdapter.addItems(items);

            }
            // Called after every code 2 reply, here and in onFailRequest, so the list is told that
            // each load-more attempt has finished.
            objList.loadMoreCompleat();


        }
    }


    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Code 0 failures go to WaitingHandler together with the task. Codes 1 and 2 end their
        // refresh or load-more state and show a connection-error toast if the fragment is still
        // attached.
        if (requestCode == 0) {

            WaitingHandler.handleFailRequest(getActivity(), rootView, task);
        }
        if (requestCode == 1) {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 2) {
            objList.loadMoreCompleat();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before any code 1 or 2 reply arrives, since those paths use refreshLayout, objList
     * and moviesAdapter, which are set only here.
     */
    public void rebuildFrag() {

        if (getActivity() != null) {

            ArrayList<BasePicModel> tmpData = new ArrayList<BasePicModel>();
            tmpData.addAll(data);
            // An empty title means no header row. The adapter gets tmpData, a copy of data, and
            // not data itself.
            moviesAdapter = new MovieListAdapter(getActivity(), R.layout.movie_list_item, tmpData, fragmentManager, 4, "");
            objList = (EndlessListView) rootView.findViewById(R.id.movie_list);
            objList.setAdapter(moviesAdapter);

            if (objList != null)
                objList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {


                    @Override
                    public boolean onLoadMore() {

                        // Asks for the page after the last loaded item. f is that item's dbId, or
                        // -1 when the list is empty, and in is how many items are loaded; for
                        // example, 20 items ending at id 512 send f=512 and in=20.
                        long firstId = -1;
                        if (data.size() > 0) {

                            firstId = data.get(data.size() - 1).dbId;


                        }


                        ArrayList<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("f", firstId + ""));
                        params.add(new BasicNameValuePair("in", data.size() + ""));
                        if (getActivity() != null) {


                            GetJsonTask task = new GetJsonTask(MovieUrlFrag.this, url, getActivity(), 2, "get", params);
                            task.execute();
                        }
                        // Returns true even when the fragment is detached and no request was sent.
                        return true;
                    }
                });

            refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.movieRefreshLayout);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {


                    ArrayList<NameValuePair> params = new ArrayList<>();
                    // Asks for items newer than the first one shown. l is that item's dbId, or 0
                    // when the list is empty.
                    long lastId = 0;
                    if (data.size() > 0)
                        lastId = data.get(0).dbId;
                    params.add(new BasicNameValuePair("l", lastId + ""));

                    GetJsonTask task = new GetJsonTask(MovieUrlFrag.this, url, getActivity(), 1, "get", params);
                    task.execute();

                }


            });

            // getActivity is non-null here because of the check at the top. The second colour call
            // is guarded by isAdded because a Fragment's getResources needs the fragment to be
            // attached.
            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));
            if (isAdded())
                refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));
        }
    }
}

/*
 * Shows a paged list of videos for one item, identified by type, database id and code, fetched as
 * JSON from the "video_list" endpoint. newInstance stores those three values as arguments.
 * onCreateView reads them back and starts the first load, and handleJSON builds the list through
 * rebuildFrag when that load succeeds. Three request codes share handleJSON and onFailRequest: 0
 * for the initial load, 1 for a pull-to-refresh that puts newer items first, and 2 for an
 * end-of-list load that appends older ones. The data list is shared with the adapter and is passed
 * to it again after every change.
 */
package ir.synofen.manzoom.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Video;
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

public class VideoListFrag extends BaseFrag implements Callback {

    /**
     * Kept in server order; refresh results go to index 0 and load-more results to the end, so the
     * first and last entries give the ids sent with requests 1 and 2.
     */
    public ArrayList<Video> data = new ArrayList<>();
    public VideoListAdapter listAdapter;
    public EndlessListView objList;
    String type = "";
    long dbId = 0;
    String objCode = "";
    private PullRefreshLayout refreshLayout;

    /**
     * The keys "type", "id" and "code" must match the ones read in onCreateView; a Bundle set as
     * arguments is kept when the system recreates the fragment.
     */
    public static VideoListFrag newInstance(String type, long dbId, String objCode) {

        VideoListFrag frag = new VideoListFrag();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putLong("id", dbId);
        args.putString("code", objCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle saveInstance) {

        rootView = inflater.inflate(R.layout.movies_page, container, false);

        fragmentManager = getFragmentManager();
        // Needs arguments set through newInstance; without them getArguments() returns null.
        type = getArguments().getString("type");
        dbId = getArguments().getLong("id");
        objCode = getArguments().getString("code");

        // The view is returned before the request finishes, and the list is filled in later by
        // handleJSON.
        initialData();

        return rootView;
    }

    public void initialData() {

        ArrayList<NameValuePair> params = getParams();

        // The task needs the activity as its context, so nothing is requested, and no waiting
        // state is shown, while the fragment is detached.
        if (getActivity() != null) {

            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.white);
            WaitingHandler.handleStartWaiting(rootView);
            // request code 0: initial load
            GetJsonTask jsonTask = new GetJsonTask(VideoListFrag.this,
                    "video_list",
                    getActivity(),
                    0,
                    "get",
                    params);
            jsonTask.execute();
        }
    }

    /**
     * Every request carries these three keys. A new list is built on each call, so the "f" or "l"
     * that callers add never carries over into another request.
     */
    private ArrayList<NameValuePair> getParams() {

        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("t", type));
        params.add(new BasicNameValuePair("c", objCode));
        params.add(new BasicNameValuePair("i", "" + dbId));

        return params;
    }

    @Override
    public void handleJSON(String result,
                           int resultType)
            throws JSONException, StringIndexOutOfBoundsException {

        // Only the text from the first '[' to the last ']' is parsed, so anything around the array
        // is dropped; a missing '[' gives index -1 and substring throws the declared
        // StringIndexOutOfBoundsException.
        JSONArray jsonArr = new JSONArray(result.substring(
                result.indexOf("["),
                result.lastIndexOf("]") + 1));

        if (resultType == 0) {

            WaitingHandler.handleSuccessRequest(rootView);

            // The initial load replaces the list entirely. An empty result asks the host, cast to
            // MediaAct, to switch to photos, and rebuildFrag still runs afterwards.
            data = Video.parseArrayFromJson(jsonArr);
            if ((data.size() == 0) && (getActivity() != null)) {

                ((MediaAct)getActivity()).goToPhotos();
            }

            rebuildFrag();

        } else if (resultType == 1) {

            // Stops the pull indicator; refresh results go before the existing items, so a
            // response [7, 6] on a list [5, 4] gives [7, 6, 5, 4].
            refreshLayout.setRefreshing(false);
            ArrayList<Video> items = Video.parseArrayFromJson(jsonArr);
            data.addAll(0, items);
            listAdapter.setData(data);

        } else if (resultType == 2) {

            ArrayList<Video> items = Video.parseArrayFromJson(jsonArr);
            // An empty page marks the end: removing the listener stops further load-more requests
            // until rebuildFrag sets a new one. The toast appears only when items are already
            // shown.
            if (items.size() == 0) {

                objList.setOnLoadMoreListener(null);
                if((getActivity() != null) && (listAdapter != null) && (listAdapter.data.size() > 0)) {

                    Toast.makeText(getActivity(),
                            "\u0645\u0648\u0631\u062f \u062f\u06cc\u06af\u0631\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",
                            Toast.LENGTH_SHORT).show();
                }

            } else {

                data.addAll(items);
                listAdapter.setData(data);
            }
            // Runs on both branches, so the list leaves its loading state whether or not items
            // arrived.
            objList.loadMoreCompleat();
        }

        // set message
        if (listAdapter != null && listAdapter.data != null) {
            // Shows the empty-list message view once an adapter exists; before rebuildFrag has
            // run, that view is left unchanged.
            if (listAdapter.data.size() == 0) {

                findViewById(R.id.message).setVisibility(View.VISIBLE);
            } else {

                findViewById(R.id.message).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailRequest(int requestType, GetJsonTask jsonTask) {

        // Only the initial load goes through WaitingHandler, which also gets the task itself;
        // refresh and load-more failures just end their indicator and show a toast.
        if (requestType == 0) {

            WaitingHandler.handleFailRequest(getActivity(), rootView, jsonTask);
        }

        if (requestType == 1) {

            refreshLayout.setRefreshing(false);

            if ((getActivity() != null)) {

                Toast.makeText(getActivity(),
                        "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestType == 2) {

            objList.loadMoreCompleat();
            if ((getActivity() != null)) {

                Toast.makeText(getActivity(),
                        "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after the initial load. It wraps the current data list in a new adapter and attaches
     * both listeners again, so calling it again also turns load-more back on after an empty page
     * switched it off.
     */
    public void rebuildFrag() {

        if (getActivity() != null) {

            listAdapter = new VideoListAdapter(getActivity(), R.layout.media_video_item, data, fragmentManager);
            objList = (EndlessListView) rootView.findViewById(R.id.movie_list);
            objList.setAdapter(listAdapter);


            if (objList != null) {

                objList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

                    @Override
                    public boolean onLoadMore() {

                        // Example: when the last item has dbId 120, the request adds "f"=120; an
                        // empty list sends -1.
                        long lastId = -1;
                        if (data.size() > 0) {

                            lastId = data.get(data.size() - 1).dbId;
                        }

                        ArrayList<NameValuePair> params = getParams();
                        params.add(new BasicNameValuePair("f", "" + lastId));

                        if (getActivity() != null) {

                            // request code 2: load more
                            GetJsonTask jsonTask = new GetJsonTask(VideoListFrag.this,
                                    "video_list",
                                    getActivity(),
                                    2,
                                    "get",
                                    params);
                            jsonTask.execute();
                        }

                        return true;
                    }
                });
            }


            refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.movieRefreshLayout);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    ArrayList<NameValuePair> params = getParams();
                    // The newest known id is sent as "l"; with an empty list it is 0.
                    long firstId = 0;
                    if (data.size() > 0) {

                        firstId = data.get(0).dbId;
                    }
                    params.add(new BasicNameValuePair("l", "" + firstId));

                    // request code 1: refresh
                    GetJsonTask jsonTask = new GetJsonTask(VideoListFrag.this,
                            "video_list",
                            getActivity(),
                            1,
                            "get",
                            params);
                    jsonTask.execute();
                }
            });


            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));
            // getResources() needs the fragment to be attached, hence the isAdded() check.
            if (isAdded()) {

                refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));
            }

        }
    }

}

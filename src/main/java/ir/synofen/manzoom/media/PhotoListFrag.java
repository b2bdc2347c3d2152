/*
 * Loads and shows a grid of photos for the type, id and code given as arguments. Three request
 * kinds are told apart by the mode number passed to GetJsonTask and returned to handleJSON or
 * onFailRequest: 0 loads the first page, 1 fetches items for pull-to-refresh, and 2 fetches more
 * when the grid is scrolled to its end. The first response builds a PhotoListAdapter wrapped in an
 * InfiniteScrollAdapter and wires the refresh layout, and later responses add to that adapter.
 * Every request goes to "photo_list" with the same base parameters, plus l2 (the first item's id)
 * for refresh or f2 (the last item's id) for load-more.
 */
package ir.synofen.manzoom.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Photo;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.InfiniteScrollAdapter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoListFrag extends BaseFrag implements Callback ,InfiniteScrollAdapter.InfiniteScrollListener {

    private PullRefreshLayout refreshLayout;
    public GridView objList;
    public PhotoListAdapter listAdapter;

    InfiniteScrollAdapter mAdapter;

    String type = "" , objCode = "";
    long dbId = 0;

    /**
     * Values go through the arguments bundle so they survive when the framework recreates the
     * fragment.
     */
    public static PhotoListFrag newInstance(String type , long dbId ,String objCode) {
        PhotoListFrag frag = new PhotoListFrag();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putLong("id", dbId);
        args.putString("code", objCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.media_photos_page, container, false);
        fragmentManager = getFragmentManager();
        type = getArguments().getString("type");
        dbId = getArguments().getLong("id");
        objCode = getArguments().getString("code");

        // Runs on every view creation, so a recreated view fetches the first page again.
        initialData();

        return rootView;
    }

    public void initialData() {
        ArrayList<NameValuePair> params = getParams();
        // With no attached activity, neither the waiting view nor the request is started.
        if (getActivity() != null) {
            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.white);
            WaitingHandler.handleStartWaiting(rootView);
            new GetJsonTask(this, "photo_list", getActivity(), 0, "get", params).execute();
        }
    }

    /**
     * Builds a fresh list on each call, so refresh and load-more can append their own extra key
     * without touching each other's parameters.
     */
    private ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("t", type));
        params.add(new BasicNameValuePair("c", objCode));
        params.add(new BasicNameValuePair("i", "" + dbId));
        return params;
    }

    /**
     * Guards load-more: it is set when a mode 2 request starts and cleared on success or failure,
     * so only one such request runs at a time.
     */
    boolean flagOnLoadMore = false;

    @Override
    public void handleJSON(String responseStr, int mode) throws JSONException, StringIndexOutOfBoundsException {
        // Only the text from the first '[' to the last ']' is parsed, so anything around the array
        // is ignored; if the response has no '[', indexOf gives -1 and substring throws the
        // declared StringIndexOutOfBoundsException.
        JSONArray dataJson = new JSONArray(responseStr.substring(responseStr.indexOf("["), responseStr.lastIndexOf("]") + 1));

        // Mode 0 builds a new adapter, so any rows already shown are replaced rather than added
        // to.
        if (mode == 0) {
            WaitingHandler.handleSuccessRequest(rootView);
            ArrayList<Photo> data = Photo.parseArrayFromJson(dataJson);
            rebuildFrag(data);
        }
        else if (mode == 1) {
            refreshLayout.setRefreshing(false);
            ArrayList<Photo> newEntry = Photo.parseArrayFromJson(dataJson);
            listAdapter.addFirstItems(newEntry);

        } else if (mode == 2) {
            flagOnLoadMore = false;
            ArrayList<Photo> newEntry = Photo.parseArrayFromJson(dataJson);
            // An empty page stops infinite scrolling, and the toast appears only when the grid
            // already holds photos.
            if(newEntry.size() == 0){
                mAdapter.canReadMore(false);
                if(getActivity() != null && listAdapter != null && listAdapter.data.size() > 0) {
                    Toast.makeText(getActivity(), "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();
                }
            }else {
                listAdapter.addItems(newEntry);
            }
            // InfiniteScrollAdapter is told the load has finished whether or not new items
            // arrived.
            mAdapter.handledRefresh();
        }

        // Guarded because a mode 0 response with no attached activity leaves listAdapter unset;
        // the empty message is shown only for a list of size 0.
        if(listAdapter != null && listAdapter.data != null){
            if (listAdapter.data.size() == 0){
                findViewById(R.id.message).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.message).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailRequest(int status, GetJsonTask task) {
        // status carries the same meaning as mode; a failed first load is handed to WaitingHandler
        // together with its task.
        if (status == 0) {
            WaitingHandler.handleFailRequest(getActivity(), rootView, task);
        }
        if (status == 1) {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        } else if (status == 2) {
            // Clearing the flag lets the next scroll to the end send the request again.
            flagOnLoadMore = false;
            mAdapter.handledRefresh();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void rebuildFrag(ArrayList<Photo> data) {

        if (getActivity() == null) return;

        listAdapter = new PhotoListAdapter(getActivity(), R.layout.media_photo_item, data ,fragmentManager );
        mAdapter = new InfiniteScrollAdapter<>(getActivity(), listAdapter, 100, 100);
        mAdapter.addListener(this);

        objList = (GridView) findViewById(R.id.gridView);
        objList.setAdapter(mAdapter);

        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.movieRefreshLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ArrayList<NameValuePair> params = getParams();
                // With an empty grid firstId stays 0, so the request is sent with l2=0.
                long firstId = 0;

                if (listAdapter.getData().size() > 0) {
                    firstId = listAdapter.getData().get(0).dbId;
                }

                params.add(new BasicNameValuePair("l2", "" + firstId));
                new GetJsonTask(PhotoListFrag.this, "photo_list", getActivity(), 1, "get", params).execute();
            }
        });
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));
        // Fragment.getResources throws when the fragment is not attached, so this second color
        // call is made only while it is added.
        if (isAdded()) {
            refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));
        }
    }

    @Override
    public void onInfiniteScrolled() {
        if (!flagOnLoadMore) {
            flagOnLoadMore = true;

            // With an empty grid lastId stays 0, so the request is sent with f2=0.
            long lastId = 0;

            if (listAdapter.getData().size() > 0) {
                lastId = listAdapter.getData().get(listAdapter.getData().size() - 1).dbId;
            }
            ArrayList<NameValuePair> params = getParams();
            params.add(new BasicNameValuePair("f2", "" + lastId));

            if (getActivity() != null)
                new GetJsonTask(this, "photo_list", getActivity(), 2, "get", params).execute();
        }
    }
}

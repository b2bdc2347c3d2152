/*
 * Loads comments from the "comments_list" request through GetJsonTask and shows them in an endless
 * list with pull-to-refresh. All requests answer through handleJSON or onFailRequest, keyed by
 * request code. Code 0 is the first load from onCreateView and sends no parameters. Code 1 is
 * pull-to-refresh: it sends "l" set to the first comment's dbId and prepends the result. Code 2 is
 * load-more: it sends "f" set to the last comment's dbId and appends the result. rebuildFrag runs
 * only after a successful code 0, so objList, commentsAdapter and refreshLayout stay null until
 * then. The comments list is shared by the adapter and both listeners.
 */
package ir.synofen.manzoom.writing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.SimpleComment;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.EndlessListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CommentsListFrag extends Fragment implements Callback {

    public View rootView;
    public FragmentManager fragmentManager;
    /**
     * Replaced as a whole by the first load, then changed in place by refresh and load-more. The
     * adapter holds the same instance.
     */
    public ArrayList<SimpleComment> comments = new ArrayList<>();
    public CommentsListAdapter commentsAdapter;
    public EndlessListView objList;

    private PullRefreshLayout refreshLayout;


    public static CommentsListFrag newInstance() {
        return new CommentsListFrag();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the wait, movie_list and movieRefreshLayout ids used
        // below.
        rootView = inflater.inflate(R.layout.movies_page, container, false);

        fragmentManager = getFragmentManager();

        initialData();

        return rootView;
    }

    /**
     * Shows the waiting view on a white background and issues request 0. Nothing is sent when the
     * fragment has no activity.
     */
    public void initialData() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (getActivity() != null) {
            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.white);
            WaitingHandler.handleStartWaiting(rootView);
            new GetJsonTask(this, "comments_list",
                    getActivity(), 0, "get", params).execute();
        }
    }


    @Override
    public void handleJSON(String s, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Keeps the text from the first '[' to the last ']', so anything around the array is
        // ignored; for example "x[1]y" becomes "[1]". A missing bracket either makes substring
        // throw StringIndexOutOfBoundsException or produces text that JSONArray rejects, and both
        // exceptions are declared.
        JSONArray jsonResponse = new JSONArray(s.substring(s.indexOf("["), s.lastIndexOf("]") + 1));
        if (requestCode == 0) {
            WaitingHandler.handleSuccessRequest(rootView);
            // The first load replaces the list outright and then builds the adapter and listeners.
            comments = SimpleComment.parseArrayFromJson(jsonResponse);
            rebuildFrag();
        } else if (requestCode == 1) { //updating data
            refreshLayout.setRefreshing(false);
            ArrayList<SimpleComment> temp = SimpleComment.parseArrayFromJson(jsonResponse);
            // Newer comments are inserted at index 0, which keeps the newest first; onRefresh
            // depends on that order when it reads comments.get(0).
            comments.addAll(0, temp);
            commentsAdapter.setData(comments);
        } else if (requestCode == 2) { //loading extra info (when scrolling down)
            ArrayList<SimpleComment> temp = SimpleComment.parseArrayFromJson(jsonResponse);
            // An empty page marks the end: clearing the load-more listener stops further requests,
            // and a short toast is shown.
            if (temp.size() == 0) {
                objList.setOnLoadMoreListener(null);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();
            } else {
                comments.addAll(temp);
                commentsAdapter.setData(comments);
            }
            // Called on both branches so the list always leaves its loading state.
            objList.loadMoreCompleat();
        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // A failed first load is handed, with its task, to WaitingHandler. Failed refresh and
        // load-more requests stop their own progress indicator and show a connection-error toast.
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

    public void rebuildFrag() {
        if (getActivity() != null) {
            commentsAdapter = new CommentsListAdapter((HomeActivity) getActivity(), R.layout.writing_comment_item, comments, fragmentManager);

            // The list and refresh views are looked up here, after data has arrived, not in
            // onCreateView.
            objList = (EndlessListView) rootView.findViewById(R.id.movie_list);
            objList.setAdapter(commentsAdapter);
            if (objList != null)
                objList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
                    public boolean onLoadMore() {
                        // -1 is sent when the list is empty; otherwise the last item's dbId is
                        // sent, so a last dbId of 57 gives f=57.
                        long f = -1;
                        if (comments.size() > 0) {
                            f = comments.get(comments.size() - 1).dbId;
                        }
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("f", f + ""));
                        if (getActivity() != null) {
                            new GetJsonTask(CommentsListFrag.this, "comments_list",
                                    getActivity(), 2, "get", params).execute();
                        }
                        return true;
                    }
                });

            refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.movieRefreshLayout);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    // 0 is sent when the list is empty; otherwise the first item's dbId is sent,
                    // so 120 gives l=120, and the answer arrives as code 1 and is prepended.
                    long latest = 0;
                    if (comments.size() > 0)
                        latest = comments.get(0).dbId;
                    params.add(new BasicNameValuePair("l", latest + ""));
                    new GetJsonTask(CommentsListFrag.this, "comments_list",
                            getActivity(), 1, "get", params).execute();
                }
            });

            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));

            // Fragment.getResources throws when the fragment is not attached, hence the isAdded
            // check.
            if (isAdded()) {
                refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));
            }
        }
    }

}

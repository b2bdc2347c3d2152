/*
 * Loads reviews from the server and shows them in an endless list with pull-to-refresh. Each
 * GetJsonTask carries a request id that comes back to handleJSON or onFailRequest: 0 for the first
 * load started from onCreateView, 1 for a pull refresh, 2 for loading older items, and 3 for
 * appending a bare array. The adapter, the list widget and both listeners are wired only in
 * rebuildFrag, after the first load returns at least one review, so ids 1 and 2 can only arise
 * after that. The shared reviews list backs the adapter, and its first and last dbId serve as
 * cursors for refresh and load-more.
 */
package ir.synofen.manzoom.review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.EndlessListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListFrag extends Fragment implements Callback {
    private PullRefreshLayout refreshLayout;
    public View rootView;
    public String prefName = "";
    public FragmentManager fragmentManager;
    public ArrayList<Review> reviews = new ArrayList<>();
    public ReviewListAdapter reviewAdapter;
    public EndlessListView movieList;
    /**
     * Filter values sent with every request as t, c and i. They stay as empty strings and 0 when
     * the no-argument newInstance is used.
     */
    String type = "", objCode = "";
    long dbId = 0;

    public static ReviewListFrag newInstance() {
        return new ReviewListFrag();
    }

    /**
     * Stores the filter that getParams later sends; for example, an id of 42 goes out as the text
     * "42".
     */
    public static ReviewListFrag newInstance(String type, long id, String code) {
        ReviewListFrag rev = new ReviewListFrag();
        rev.type = type;
        rev.dbId = id;
        rev.objCode = code;
        return rev;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.movies_page, container, false);
        fragmentManager = getFragmentManager();

        // Starts the first load at once. The list widgets stay unwired until its reply arrives.
        initialData();

        return rootView;
    }

    public void initialData() {
        if (getActivity() != null) {
            // Shows the waiting view over a grey background until handleJSON or onFailRequest
            // clears it.
            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.GRAY_BG_APP);
            WaitingHandler.handleStartWaiting(rootView);
            // Request id 0 marks this as the first load.
            new GetJsonTask(this, "review_list", getActivity(), 0, "get", getParams()).execute();
        }
    }

    private ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("t", type));
        list.add(new BasicNameValuePair("c", objCode));
        // String concatenation turns dbId into text, so 0 is sent as "0".
        list.add(new BasicNameValuePair("i", dbId + ""));
        return list;
    }

    @Override
    public void handleJSON(String json, int code) throws JSONException, StringIndexOutOfBoundsException {
        if (code == 0) {
            WaitingHandler.handleSuccessRequest(rootView);
            // Keeps only the text from the first { to the last } inclusive, so "ab{...}cd" becomes
            // "{...}". With no brace, indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException to the caller.
            JSONObject obj = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1));
            // The l array replaces the whole list. The optional m object becomes the main review
            // that is passed to the adapter.
            reviews = Review.parseReviewFromJson(obj.getJSONArray("l"));
            Review main = null;
            if (obj.has("m"))
                main = Review.getMainFromJson(obj.getJSONObject("m"));

            // With no reviews, rebuildFrag is never called, so refresh and load-more stay off.
            if (reviews.size() > 0) rebuildFrag(main);

        } else if (code == 3) {
            JSONArray reviewArr = new JSONArray(json.substring(json.indexOf("["), json.lastIndexOf("]") + 1));
            ArrayList<Review> temp = Review.parseReviewFromJson(reviewArr);
            reviewAdapter.addItems(temp);
        }

        // Codes 1 and 2 read the text from the first [ to the last ] inclusive.
        JSONArray reviewsArr = new JSONArray(json.substring(json.indexOf("["), json.lastIndexOf("]") + 1));

        if (code == 1) {
            refreshLayout.setRefreshing(false);

            ArrayList<Review> temp = Review.parseReviewFromJson(reviewsArr);

            // Refreshed items go in front, so new [7,6] plus existing [5,4] gives [7,6,5,4] before
            // the adapter receives the whole list.
            reviews.addAll(0, temp);

            reviewAdapter.setData(reviews);
        } else if (code == 2) {
            ArrayList<Review> temp = Review.parseReviewFromJson(reviewsArr);
            // An empty page marks the end, and removing the listener stops any further load-more
            // requests.
            if (temp.size() == 0) {
                movieList.setOnLoadMoreListener(null);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();
            } else reviewAdapter.addItems(temp);

            // Runs whether or not items came back, to end the loading state.
            movieList.loadMoreCompleat();
        }
    }

    @Override
    public void onFailRequest(int id, GetJsonTask task) {
        // Only the first load uses the waiting view. Refresh and load-more failures end their own
        // indicator and show a toast.
        if (id == 0) {
            WaitingHandler.handleFailRequest(getActivity(), rootView, task);
        }

        if (id == 1) {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        } else if (id == 2) {
            movieList.loadMoreCompleat();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the adapter on the shared reviews list and wires load-more and pull-to-refresh. It is
     * called only from the code 0 branch of handleJSON.
     */
    public void rebuildFrag(Review main) {
        if (getActivity() != null) {
            reviewAdapter = new ReviewListAdapter(getActivity(), R.layout.review_list_item, reviews, fragmentManager, main);

            movieList = (EndlessListView) rootView.findViewById(R.id.movie_list);
            movieList.setAdapter(reviewAdapter);

            if (movieList != null) {
                movieList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // -1 is sent when the list is empty. Otherwise the last review's dbId is
                        // the cursor for older items.
                        long code = -1;

                        if (reviews.size() > 0) {
                            code = reviews.get(reviews.size() - 1).dbId;
                        }

                        ArrayList<NameValuePair> params = getParams();

                        // The reply returns to handleJSON with id 2.
                        if (getActivity() != null)
                            new GetJsonTask(ReviewListFrag.this, "next_review_list/" + code, getActivity(), 2, "get", params).execute();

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

                    long code = 0;
                    // The first review's dbId is the cursor for newer items, or 0 if the list is
                    // empty.
                    if (reviews.size() > 0) code = reviews.get(0).dbId;

                    // Id 1 routes the reply to the prepend branch of handleJSON.
                    new GetJsonTask(ReviewListFrag.this, "review_list/" + code, getActivity(), 1, "get", params).execute();
                }
            });
            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));
            // getResources needs the fragment to be attached, which is why isAdded is checked
            // first.
            if (isAdded()) refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));
        }

    }
}

/*
 * Shows a news list that refreshes when pulled down and loads more rows at the end of the list.
 * Creating the view sends request code 0 for the first page, using the type, code and id filters.
 * handleJSON then parses the list and optional featured item, and rebuildFrag builds the adapter
 * and both listeners. A pull sends code 1 with the first item's id and puts the results at the
 * front of the list. Reaching the end sends code 2 with the last id and appends the results; an
 * empty page turns further loading off. onFailRequest ends the matching spinner and shows a toast.
 */
package ir.synofen.manzoom.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.News;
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

/**
 * Implements Callback so each GetJsonTask reports back through handleJSON or onFailRequest, told
 * apart by request code.
 */
public class NewsListFrag extends Fragment implements Callback {

    public View rootView;
    public EndlessListView movieList;
    public NewsListAdapter newsAdapter;

    public ArrayList<News> news = new ArrayList<News>();
    public FragmentManager fragmentManager;
    /**
     * Filter values sent with every request; the no-argument factory leaves them as empty strings
     * and 0.
     */
    String type = "";
    String objCode = "";
    long dbId = 0;
    private PullRefreshLayout refreshLayout;

    public static NewsListFrag newInstance() {
        return new NewsListFrag();
    }

    /**
     * Assigns the filters straight onto the new instance's fields rather than through an arguments
     * Bundle.
     */
    public static NewsListFrag newInstance(String type, long dbId, String objCode) {
        NewsListFrag frag = new NewsListFrag();
        frag.type = type;
        frag.dbId = dbId;
        frag.objCode = objCode;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.movies_page, container, false);
        fragmentManager = getFragmentManager();
        // Runs after rootView is inflated, because initialData looks up the wait view inside it.
        initialData();

        return rootView;
    }

    public void initialData() {
        if (getActivity() != null) {
            rootView.findViewById(R.id.wait).setBackgroundResource(R.color.GRAY_BG_APP);

            // request for data
            WaitingHandler.handleStartWaiting(rootView);
            // Request code 0 marks the first page, which handleJSON answers by building the list.
            new GetJsonTask(this, "new_news_list", getActivity(), 0, "get", getParams()).execute();
        }
    }

    private ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("t", type));
        params.add(new BasicNameValuePair("c", objCode));
        // The numeric id is sent as its decimal string, for example 0 becomes "0".
        params.add(new BasicNameValuePair("i", dbId + ""));

        return params;
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        JSONObject jsonObj;
        JSONArray jsonArr;

        if (requestCode == 0) {
            WaitingHandler.handleSuccessRequest(rootView);
            // Keeps the text from the first '{' to the last '}' inclusive, dropping any
            // surrounding text; if either brace is missing, substring throws the declared
            // StringIndexOutOfBoundsException.
            jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
            news = News.parseNewsFromJson(jsonObj.getJSONArray("l"));

            News mainNews = null;

            // Key "l" holds the list and the optional key "m" holds the featured item; with no "m"
            // the adapter shows no header.
            if (jsonObj.has("m"))
                mainNews = News.getMainFromJson(jsonObj.getJSONObject("m"));

            // With an empty first page the adapter and listeners are never created; only the
            // waiting view is switched to its success state.
            if (news.size() > 0) {
                rebuildFrag(mainNews);
            }
        } else if (requestCode == 3) {
            jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));
            ArrayList<News> newItems = News.parseNewsFromJson(jsonArr);

            newsAdapter.addItems(newItems);
        }

        // Cuts the text from the first '[' to the last ']' the same way, for the array responses
        // of codes 1 and 2.
        jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));
        if (requestCode == 1) {
            refreshLayout.setRefreshing(false);
            ArrayList<News> newItems = News.parseNewsFromJson(jsonArr);

            // Newer items go to the front of the shared list, and setData rebinds the adapter to
            // it.
            news.addAll(0, newItems);
            newsAdapter.setData(news);

        } else if (requestCode == 2) {
            ArrayList<News> oldItems = News.parseNewsFromJson(jsonArr);

            if (oldItems.size() == 0) {
                // An empty older page means the end was reached, so removing the listener stops
                // further load-more requests.
                movieList.setOnLoadMoreListener(null);

                if (getActivity() != null)
                    Toast.makeText(getActivity(), "مورد دیگری وجود ندارد.", Toast.LENGTH_SHORT).show();
            } else {
                newsAdapter.addItems(oldItems);
            }

            // Called whether or not items arrived, so the list can start another load.
            movieList.loadMoreCompleat();
        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // First-page failures are passed to WaitingHandler along with the task.
        if (requestCode == 0)
            WaitingHandler.handleFailRequest(getActivity(), rootView, task);

        if (requestCode == 1) {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            movieList.loadMoreCompleat();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        }


    }

    public void rebuildFrag(News mainNews) {


        if (getActivity() != null) {
            // The adapter gets the same list object as news, so rows appended through addItems
            // also appear in news, and lastId below follows the newest page.
            newsAdapter = new NewsListAdapter(getActivity(), R.layout.news_list_item, news,
                    fragmentManager, mainNews);

            movieList = (EndlessListView) rootView.findViewById(R.id.movie_list);
            movieList.setAdapter(newsAdapter);

            if (movieList != null) {
                movieList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // Sends -1 when the list is empty; otherwise the last item's dbId, for
                        // example "next_news_list/42".
                        long lastId = -1;
                        if (news.size() > 0)
                            lastId = news.get(news.size() - 1).dbId;

                        ArrayList<NameValuePair> params = getParams();
                        if (getActivity() != null)
                            new GetJsonTask(NewsListFrag.this, "next_news_list/" + lastId, getActivity(), 2, "get", params).execute();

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

                    // Sends 0 when the list is empty; otherwise the first item's dbId, for example
                    // "news_list/57".
                    long firstId = 0;
                    if (news.size() > 0)
                        firstId = news.get(0).dbId;
                    new GetJsonTask(NewsListFrag.this, "news_list/" + firstId, getActivity(), 1, "get", params).execute();
                }
            });
            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.REFRESH_RED));

            // isAdded is checked first because getResources needs the fragment to be attached to
            // an activity.
            if (isAdded())
                refreshLayout.setColor(getResources().getColor(R.color.REFRESH_RED));

        }
    }

}

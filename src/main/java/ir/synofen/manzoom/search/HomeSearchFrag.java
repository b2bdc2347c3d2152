/*
 * Runs the home search tab. Typing three or more characters sends a suggestion request, and
 * handleJSON turns the JSON reply into person and movie rows in a SearchSuggestionAdapter. Tapping
 * a row opens that item's detail screen and posts a search log. The keyboard's go action instead
 * saves the term in SearchHistory and opens SearchResultAct, while short or empty text shows the
 * advanced search header that opens AdvSearchAct. All listeners are attached in buildPage, which
 * onCreateView calls only if setMenuVisibility has already marked the fragment visible.
 */
package ir.synofen.manzoom.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.BasePicModel;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.EndlessListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchFrag extends BaseFrag implements Callback {

    View advSearch;
    EndlessListView objList;
    EditText searchBox;
    SearchSuggestionAdapter suggestionAdapter;
    /**
     * Only the latest suggestion request is kept here, and SearchWatcher cancels it before sending
     * the next one.
     */
    GetJsonTask suggestionTask;
    /**
     * Set from setMenuVisibility; onCreateView uses it to decide whether to attach the listeners
     * right away.
     */
    boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.home_search_frag, container, false);
        fragmentManager = getFragmentManager();
        ((TextView) findViewById(R.id.tmp1)).setText(Html.fromHtml("<b>ورود به بخش جستجوی پیشرفته</b>"));
        ((TextView) findViewById(R.id.tmp2)).setText(Html.fromHtml("<b>کلیک کنید تا میان بیش از 34 هزار عنوان فیلم و سریال ایرانی و خارجی و همچنین 140 هزار هنرمند ایرانی و خارجی جستجوی کنید!</b>"));
        // When the fragment is not yet visible, the layout is inflated but no listeners are
        // attached here.
        if(isVisible)
            buildPage();
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        isVisible = visible;
    }

    @Override
    public void buildPage() {
        super.buildPage();

        // Without an inflated rootView there is nothing to attach listeners to, so builded is
        // cleared and the method returns early.
        if (rootView == null) {
            builded = false;
            return;
        } else {

            advSearch = findViewById(R.id.adv_search_header);
            if (advSearch != null)
                advSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), AdvSearchAct.class);
                        startActivity(intent);
                    }
                });

            objList = (EndlessListView) findViewById(R.id.search_list);
            if (objList != null)
                objList.setOnLoadMoreListener(null);
            suggestionAdapter = new SearchSuggestionAdapter(getActivity());
            if (objList != null)
                objList.setAdapter(suggestionAdapter);

            if (objList != null)
                objList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                        // The row's action runs 300 ms after the tap, through a Handler created on
                        // the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Within those 300 ms the adapter's items may have been replaced
                                // by update or init, so a position past the new list's end is
                                // ignored.
                                if (position < suggestionAdapter.items.size()) {

                                    BasePicModel obj = suggestionAdapter.items.get(position);
                                    long dbId = 0;
                                    // These defaults, "true" and 0, stay when the item is neither
                                    // a Person nor a BaseMovie, and the log is still posted with
                                    // them.
                                    String isPerson = "true";

                                    if (obj instanceof Person) {
                                        Person person = (Person) obj;
                                        dbId = person.dbId;
                                        Intent intent = new Intent(getActivity(), PersonDetail.class);
                                        intent.putExtra("person", person);
                                        getActivity().startActivity(intent);
                                    } else if (obj instanceof BaseMovie) {
                                        BaseMovie movie = (BaseMovie) obj;
                                        isPerson = "false";
                                        dbId = movie.dbId;
                                        Intent intent = new Intent(getActivity(), MovieDetail.class);
                                        intent.putExtra("movie", movie);
                                        // Movie details open with startActivityForResult and
                                        // request code 2; person details open with a plain
                                        // startActivity.
                                        getActivity().startActivityForResult(intent, 2);
                                    }

                                    // Focus is read again from the activity; this local view
                                    // shadows the tapped row parameter.
                                    View view = getActivity().getCurrentFocus();
                                    if (view != null) {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }

                                    // The log records the text typed at tap time plus the chosen
                                    // item's id and kind, e.g. term "abc" and a movie with dbId 42
                                    // post t=abc, i=42, ty=false.
                                    String term = searchBox.getText().toString().trim();

                                    ArrayList<NameValuePair> params = new ArrayList<>();
                                    params.add(new BasicNameValuePair("t", term));
                                    params.add(new BasicNameValuePair("i", String.valueOf(dbId)));
                                    params.add(new BasicNameValuePair("ty", isPerson));
                                    // This task uses code 20, not the 0 that handleJSON acts on,
                                    // so the log reply changes nothing on screen.
                                    new GetJsonTask(HomeSearchFrag.this, "search_log", getActivity(), 20, "post", params).execute();

                                }

                            }
                        }, 300);

                    }
                });

            searchBox = (EditText) findViewById(R.id.term);
            if (searchBox != null) {
                searchBox.addTextChangedListener(new SearchWatcher());
                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        try {
                            String term = searchBox.getText().toString().trim();
                            // Only the go action with a non-empty trimmed term starts a full
                            // search; other actions and blank text do nothing, but they are still
                            // consumed by returning true.
                            if (actionId == EditorInfo.IME_ACTION_GO && !term.equals("")) {
                                // Clearing the box fires SearchWatcher with an empty term, which
                                // cancels any pending suggestion request and brings back the
                                // advanced search header; init then empties the suggestion rows.
                                searchBox.setText("");
                                suggestionAdapter.init();
                                // The term is saved before the results screen opens;
                                // addSearchHistory skips a term that is already stored.
                                SearchHistory.addSearchHistory(term);
                                Intent intent = new Intent(getActivity(), SearchResultAct.class);
                                intent.putExtra("term", term);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                        }

                        return true;
                    }
                });
            }

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open for searchBox each time the page is built.
            inputMethodManager.toggleSoftInputFromWindow(searchBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        }
    }

    @Override
    public void handleJSON(String output, int downloadCode) throws JSONException, StringIndexOutOfBoundsException {
        // Only replies with code 0, the code the suggestion task is created with, update the list.
        if (downloadCode == 0) {
            // The array is cut from the first '[' to the last ']', e.g. {"r":[{...}]} becomes
            // [{...}]; a reply with no '[' makes substring throw the declared
            // StringIndexOutOfBoundsException.
            JSONArray jsonArr = new JSONArray(output.substring(output.indexOf("["), output.lastIndexOf("]") + 1));

            ArrayList<BasePicModel> objs = new ArrayList<>();

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject item = jsonArr.getJSONObject(i);
                // ty, lim and bri are read before the type check, so every element must carry all
                // three or a JSONException ends parsing.
                int type = item.getInt("ty");
                String listImage = item.getString("lim");
                String brief = item.getString("bri");
                BasePicModel obj = null;
                // Type 1 becomes a Person and type 2 a BaseMovie; any other type, or a null from
                // getFromJson, is skipped.
                if (type == 1)
                    obj = Person.getFromJson(item);
                else if (type == 2)
                    obj = BaseMovie.getFromJson(item);
                if (obj != null) {
                    obj.setListBrief(brief);
                    obj.setListImage(listImage);
                    objs.add(obj);
                }
            }

            // An empty result hides the list and shows the no-result text in the message view;
            // otherwise the message that SearchWatcher set is hidden.
            if (objs.size() == 0) {
                findViewById(R.id.message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.message)).setText("نتیجه ای یافت نشد");
                objList.setVisibility(View.GONE);
            } else {
                findViewById(R.id.message).setVisibility(View.GONE);
                objList.setVisibility(View.VISIBLE);
            }

            // The adapter gets the new list even when it is empty, so earlier suggestions do not
            // linger.
            suggestionAdapter.update(objs);
        }
    }

    @Override
    public void onFailRequest(int downloadCode, GetJsonTask task) {

    }

    /**
     * Drives suggestions from the search box; only afterTextChanged does any work.
     */
    public final class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {

            final String term = searchBox.getText().toString().trim();
            // A reply still pending for an earlier text is dropped, so it can't show over this one.
            if (suggestionTask != null)
                suggestionTask.cancel(true);

            // Fewer than three characters after trimming sends nothing. For example, "ab" shows
            // the advanced search header and hides the list and message, while "abc" hides the
            // header and requests suggestions.
            if (term.equals("") || term.length() < 3) {
                advSearch.setVisibility(View.VISIBLE);
                objList.setVisibility(View.GONE);
                findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                advSearch.setVisibility(View.GONE);
                objList.setVisibility(View.VISIBLE);
                // The "searching" text stays until handleJSON hides or replaces it, or the term
                // gets short again.
                findViewById(R.id.message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.message)).setText("در حال جستجو");

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("t", term));
                // The new task is stored in suggestionTask so the next keystroke can cancel it.
                suggestionTask = new GetJsonTask(HomeSearchFrag.this, "search_sug", getActivity(), 0, "get", params);
                suggestionTask.execute();
            }
        }
    }

}

/*
 * Loads and lists the screening schedule for one movie. onCreateView sets the title and starts a
 * GetJsonTask on "showtimes/<dbId>". handleJSON cuts the JSON array out of the response and, when
 * it is non-empty, passes it to rebuildFrag. rebuildFrag clears the layout and, for each date
 * entry, adds a bold heading followed by one row per cinema holding its showtimes. WaitingHandler
 * ends the loading state on success, or on failure while the fragment is attached.
 */
package ir.synofen.manzoom.movie_detail;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.widgets.SansLightText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowtimesFrag extends BaseFrag implements Callback {
    LinearLayout mainLayout;
    LayoutInflater inflater;
    /**
     * Set only by newInstance; when it is null no request is made and the page stays empty.
     */
    BaseMovie movie;



    public static ShowtimesFrag newInstance(BaseMovie movie) {
        ShowtimesFrag frag = new ShowtimesFrag(); // ساخت نمونه جدیدی از این فرگمنت
        frag.movie = movie; // تبدیل به فیلم حال حاضر
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.showtimes_frag, container, false);
        this.inflater = inflater;
        fragmentManager = getFragmentManager();
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);

        if (movie != null) {
            ((TextView) findViewById(R.id.title)).setText("برنامه زمانی اکران فیلم " + movie.name);
            WaitingHandler.handleStartWaiting(rootView);

            // Runs once per view creation with the application context, so recreating the view
            // fetches again.
            GetJsonTask task = new GetJsonTask(this, "showtimes/" + movie.dbId, getActivity().getApplicationContext(), 0, "get");
            task.execute();
            //بارگذاری توسط JSON
        }

        return rootView;
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Cut from the first "[" to the last "]"; without brackets substring throws. Parsing
        // happens before the waiting state is ended, so a parse failure leaves it running.
        JSONArray jsonArr = new JSONArray(jsonStr.substring(jsonStr.indexOf("["), jsonStr.lastIndexOf("]") + 1));

        WaitingHandler.handleSuccessRequest(rootView);

        // An empty array leaves the inflated layout untouched.
        if (jsonArr != null && jsonArr.length() > 0) {
            rebuildFrag(jsonArr); // بازسازی صفحه با JSON
        }
    }

    public void rebuildFrag(JSONArray jsonArr) throws JSONException { // بازسازی صفحه
        // Skipped when the fragment is detached or has no movie, because views are inflated with
        // the fragment's inflater and resources.
        if (movie != null && getActivity() != null) {
            mainLayout.removeAllViews(); // حذف اجزا رابط کاربری موجود در میان چیدمان

            String date, weekday;
            JSONObject itemObj;
            for (int i = 0; i < jsonArr.length(); i++) {
                itemObj = jsonArr.getJSONObject(i);

                // Missing keys become empty strings, so weekday A and date B give heading "A B",
                // and a missing date leaves "A ".
                date = itemObj.optString("d");
                weekday = itemObj.optString("w");

                createDateTitle(weekday + " " + date);
                // Each entry must carry a "c" array, since optJSONArray returns null when it is
                // absent and createSansItems reads its length.
                JSONArray sansJson = itemObj.optJSONArray("c");
                createSansItems(sansJson);
            }
        }
    }


    public void createDateTitle(String title) { // ایجاد عنوان برای تاریخ اکران
        // Reuses the page_text_item layout for a heading by hiding its body text.
        View marginTitleLay = inflater.inflate(R.layout.page_text_item, mainLayout, false);

        TextView marginTitle = (TextView) marginTitleLay.findViewById(R.id.title_text);
        marginTitle.setText(Html.fromHtml("<b> " + title + " </b>"));
        // قرار دادن تتن عنوان با قالب پررنگ

        ((TextView) marginTitleLay.findViewById(R.id.body_text)).setVisibility(View.GONE);

        // The cast requires title_text's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marginTitle.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        //پر کردن عرض صفحه توسط عنوان
        marginTitle.setLayoutParams(lp);
        // اتصال تنظیم به متن

        mainLayout.addView(marginTitleLay); //قرار دادن متن

    }

    private void createSansItems(JSONArray sansJson) throws JSONException { // ایجاد اجرا برای هر سینما
        String name;
        JSONArray sansArr;
        View row;
        JSONObject itemObj;
        LinearLayout showtimeLay;
        // Each cinema gives its name from "n" and its showtimes from "s"; a missing "s" array
        // fails on length.
        for (int i = 0; i < sansJson.length(); i++) {
            itemObj = sansJson.getJSONObject(i);
            name = itemObj.optString("n");
            sansArr = itemObj.optJSONArray("s");

            row = inflater.inflate(R.layout.showtime_item, mainLayout, false);
            ((TextView) row.findViewById(R.id.title_text)).setText(Html.fromHtml("<b>" + name + "</b>"));
            // عنوان و نام سینما
            showtimeLay = (LinearLayout) row.findViewById(R.id.body_text);

            SansLightText showtimeText;
            String showtime;
            for (int j = 0; j < sansArr.length(); j++) {
                showtime = sansArr.getString(j);

                // Inflated against mainLayout only for layout params, then added to the cinema row
                // instead.
                showtimeText = (SansLightText) inflater.inflate(R.layout.page_person_text_item, mainLayout, false);
                showtimeText.setText(Html.fromHtml("<b>" + showtime + "</b>"));
                showtimeText.setTextColor(getResources().getColor(R.color.black));

                showtimeLay.addView(showtimeText);
                // هر سانس به ردیف سینما اضافه می‌شود.

            }

            // The cinema row is added after all of its showtimes, so they appear under the
            // preceding date heading.
            mainLayout.addView(row);
        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Failure is reported only while attached, since the application context comes from the
        // activity.
        if(getActivity() != null)
            WaitingHandler.handleFailRequest(getActivity().getApplicationContext(), rootView, task);
    }
}

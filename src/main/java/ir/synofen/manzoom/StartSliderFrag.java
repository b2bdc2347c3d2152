/*
 * Renders one intro page: the pager index stored in the fragment's arguments chooses a fixed title
 * and description, both shown in bold. Positions 0 to 5 each have their own text, and the activity
 * sets the page image separately for the same index.
 */
package ir.synofen.manzoom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StartSliderFrag extends Fragment {
    private int position = 0;

    public static Fragment newInstance(int position) {
        StartSliderFrag fragment = new StartSliderFrag();
        // Kept in the arguments, so that a fragment the system recreates shows its own page.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments set in newInstance rather than from a constructor, so it is
        // still there after the system recreates the fragment.
        this.position = getArguments().getInt("position");
        View v = inflater.inflate(R.layout.start_frag, container, false);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView text = (TextView) v.findViewById(R.id.text);
        String titleText = "";
        String textText = "";
        // A position outside 0 to 5 matches no case, so both strings stay empty and the page shows
        // blank bold text.
        switch (this.position) {
            case 0:
                titleText = "مردمی";
                textText = "رتبه بندی آثار با ستاره، ارزیابی و نظر شما";
                break;
            case 1:
                titleText = "ویدئو";
                textText = "تماشای تیزرهای سینمایی و تلویزیونی";
                break;
            case 2:
                titleText = "عکس";
                textText = "گالری تصاویر و پوسترها";
                break;
            case 3:
                titleText = "هنرمندان";
                textText = "همه چیز درباره هنرمند محبوبتان";
                break;
            case 4:
                titleText = "جامع";
                textText = "تمام اطلاعات آثار سینما و تلویزیون";
                break;
            case 5:
                titleText = "منظوم";
                textText = "مرجع سینما و تلویزیون ایران";
                break;
        }
        // The text is wrapped in a b tag and parsed as HTML, so any markup inside the strings
        // would be interpreted too.
        title.setText(Html.fromHtml("<b>" + titleText + "</b>"));
        text.setText(Html.fromHtml("<b>" + textText + "</b>"));
        return v;
    }
}

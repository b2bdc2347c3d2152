/*
 * Abstract dialog that asks the user for a 1 to 5 star rating. A touch on the star image turns the
 * horizontal touch position into a star count and clips a drawable so that many stars appear
 * filled. Confirm passes the rating to onYesClick only once a star has been chosen; the other
 * button calls onNoClick. Both buttons close the dialog. The title is personalised with the
 * session user's first name when one is stored.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.SessionManager;
import ir.synofen.manzoom.utils.SizeUtil;

public abstract class StarDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity act;
    public View yes, no;

    public StarDialog(Activity act) {
        super(act);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.star_dialog);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        SessionManager sessionManager = new SessionManager(act);
        String firstName = sessionManager.getUser().firstName;
        // With no first name, the layout's own title text stays.
        if (firstName != null && !firstName.equals(""))
            ((TextView) findViewById(R.id.title)).setText(firstName + " عزیز، \r\nبه اپلیکیشن منظوم چند ستاره میدی؟");

        final ImageView rateH = (ImageView) findViewById(R.id.rate_h);
        // The rate_h image must use a ClipDrawable for this cast; its level, from 0 to 10000, sets
        // how much of the image shows.
        final ClipDrawable mImageDrawable = (ClipDrawable) rateH.getDrawable();


        final ImageView view = (ImageView) findViewById(R.id.rate_d);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        rateH.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Subtracts half the screen width from the touch x, which getX gives in pixels
                // relative to rate_h, then converts with pxToDp and adds 140 to get a position
                // value that picks the band below.
                int clicked = (int) event.getX() - (screenWidth / 2);
                int rate = SizeUtil.pxToDp(clicked, act) + 140;

                // The bands are: below 20 gives 1 star, 20 to 79 gives 2, 80 to 129 gives 3, 130
                // to 174 gives 4, and 175 to 399 gives 5. A value of 400 or more leaves the
                // previous rating unchanged. For example, a converted offset of -30 gives 110,
                // which is 3 stars.
                if (rate < 20)
                    StarDialog.this.rate = 1;
                else if (rate < 80)
                    StarDialog.this.rate = 2;
                else if (rate < 130)
                    StarDialog.this.rate = 3;
                else if (rate < 175)
                    StarDialog.this.rate = 4;
                else if (rate < 400)
                    StarDialog.this.rate = 5;

                // Each star is 2000 of the 10000 level range, so 3 stars gives level 6000 and
                // shows 60% of the image.
                int rateAspect = StarDialog.this.rate * 2000;
                mImageDrawable.setLevel(rateAspect);
                // Returning false leaves the event unconsumed, so it passes on to the view's own
                // touch handling.
                return false;
            }
        });
    }

    /**
     * 0 means no star has been chosen yet; the confirm button checks for it.
     */
    int rate = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                if (rate == 0) {
                    Toast.makeText(act, "لطفا ابتدا ستاره را انتخاب کنید.", Toast.LENGTH_LONG).show();
                    // Breaking here without dismissing keeps the dialog open until a star is
                    // picked.
                    break;
                }
                onYesClick(rate);
                dismiss();
                break;
            case R.id.btn_no:
                onNoClick();
                // With no break, this falls into the empty default case.
                dismiss();
            default:
                break;
        }
    }

    public abstract void onNoClick();

    /**
     * Receives a value from 1 to 5, since 0 is rejected before this call.
     */
    public abstract void onYesClick(int rate);


}

/*
 * Runs the app's entry screen: it reads a help flag from the launching intent, reports device
 * details to the server unless it was opened for help, and then either shows a six-page intro
 * slider or goes straight on to HomeActivity. The slider pairs a ViewPager fed by
 * StartSliderAdapter with a circle indicator, and swaps one shared background image as the
 * selected page changes. The get-started button behaves differently in help mode and launch mode.
 * On destroy the activity walks the view tree and detaches drawables.
 */
package ir.synofen.manzoom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.messages.MyFirebaseInstanceIDService;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.PublicUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class StartSliderActivity extends AppCompatActivity implements ir.synofen.manzoom.tasks.Callback {
    ViewPager mPager;
    PageIndicator mIndicator;
    StartSliderAdapter mAdapter;
    ImageView image;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a launch with no extras, or without the key, counts as a normal
        // start.
        boolean forHelp = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            forHelp = getIntent().getExtras().getBoolean("forHelp", false);
        }
        boolean isFirstLaunch = Settings.isFirstLaunch(getApplicationContext());
        // Help mode skips tracking, so reopening the intro from inside the app does not report
        // another app use.
        if (!forHelp) {
            sendUserInformation(isFirstLaunch);
        }
        // The slider shows on a first launch or in help mode; every other launch falls through to
        // the redirect below.
        if (isFirstLaunch || forHelp) {
            setContentView(R.layout.start_act);
            this.mAdapter = new StartSliderAdapter(getSupportFragmentManager());
            this.mPager = (ViewPager) findViewById(R.id.pager);
            this.mPager.setAdapter(this.mAdapter);
            this.mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            this.mIndicator.setViewPager(this.mPager);
            // Index 5 is the last of the adapter's six pages, so the pager opens on the final page
            // and the user swipes back toward page 0.
            this.mPager.setCurrentItem(5);
            // In help mode the button only closes this screen and returns to the caller; in launch
            // mode it opens HomeActivity and finishes, so back does not return to the intro.
            if (forHelp) {
                findViewById(R.id.button_get_started).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        StartSliderActivity.this.finish();
                    }
                });
            } else {
                findViewById(R.id.button_get_started).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(StartSliderActivity.this, HomeActivity.class);
                        StartSliderActivity.this.startActivity(mainIntent);
                        StartSliderActivity.this.finish();
                    }
                });
            }
            this.image = (ImageView) findViewById(R.id.image);
            // The listener is attached after setCurrentItem, so it only reacts to later page
            // changes and the first image comes from the layout; each of positions 0 to 5 maps to
            // one slider drawable, for example position 0 shows slider2.
            this.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider2);
                            return;
                        case 1:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider3);
                            return;
                        case 2:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider4);
                            return;
                        case 3:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider5);
                            return;
                        case 4:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider6);
                            return;
                        case 5:
                            StartSliderActivity.this.image.setImageResource(R.drawable.slider7);
                            return;
                        default:
                            return;
                    }
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // Returning here keeps the slider screen from reaching the redirect below.
            return;
        }
        // The isIntro extra tells HomeActivity it was reached straight from this entry screen.
        Intent mainIntent = new Intent(this, HomeActivity.class);
        mainIntent.putExtra("isIntro", true);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Builds the tracking POST from the device parameters plus f ("1" on first launch, "0"
     * otherwise) and reg, the value from MyFirebaseInstanceIDService.getRegId(); any exception is
     * swallowed so that tracking never stops startup.
     */
    private void sendUserInformation(boolean isFirstLaunch) {
        Settings.setAppUse(getApplicationContext());
        try {
            ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(getApplicationContext());
            params.add(new BasicNameValuePair("f", isFirstLaunch ? "1" : "0"));
            params.add(new BasicNameValuePair("reg", MyFirebaseInstanceIDService.getRegId()));
            // Request code 0 is sent, and handleJSON and onFailRequest below do nothing, so the
            // reply and any failure are ignored.
            new GetJsonTask(this, "tracking", getApplicationContext(), 0, "post", params).execute(new String[0]);
        } catch (Exception e) {
        }
    }

    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
    }

    public void onFailRequest(int requestCode, GetJsonTask task) {
    }

    protected void onDestroy() {
        super.onDestroy();
        // If drawer_layout is not in the current layout, findViewById returns null and
        // unbindDrawables does nothing.
        unbindDrawables(findViewById(R.id.drawer_layout));
        System.gc();
    }

    /**
     * Recurses depth-first: it clears each background's callback and handles all children before
     * removing them from their parent, so removing views never shortens a list that is still being
     * walked.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (Exception e) {
                }
            }
        }
    }
}

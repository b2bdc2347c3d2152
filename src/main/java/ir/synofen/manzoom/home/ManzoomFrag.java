/*
 * Builds the about and settings page. Each row opens an activity, a web page, a dialog or a share
 * sheet, an update row appears when a newer version code is known, and a premium section reflects
 * the subscription state. buildPage wires the clicks once an activity is attached. checkPremium
 * redraws the premium section on start, whenever the page becomes visible and after a
 * cancellation. Server replies come back through the Callback methods, where only request code 14,
 * the phone unsubscribe, is acted on; the rating post uses code 22 and its reply is ignored.
 */
package ir.synofen.manzoom.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StartSliderActivity;
import ir.synofen.manzoom.dialog.NewsletterDialog;
import ir.synofen.manzoom.dialog.StarDialog;
import ir.synofen.manzoom.dialog.YesNoDialog;
import ir.synofen.manzoom.messages.MessageAct;
import ir.synofen.manzoom.other_page.AboutAct;
import ir.synofen.manzoom.other_page.ContactAct;
import ir.synofen.manzoom.premium.EnterPhoneNumDialog;
import ir.synofen.manzoom.premium.OnSuccessListener;
import ir.synofen.manzoom.premium.PremiumHandler;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.PublicUtils;
import ir.synofen.manzoom.utils.ShareUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ManzoomFrag extends BaseFrag implements Callback {

    /**
     * Newest version code known to the app. It is static, so every instance shares it and it can
     * be set before this page is built. While it stays 0, the update row stays hidden for any
     * positive installed version code.
     */
    public static int lastVersion = 0;
    /**
     * Activity captured in onCreateView, used as the context by click handlers that run long after
     * buildPage returns.
     */
    private Activity oInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        oInstance = getActivity();
        rootView = inflater.inflate(R.layout.manzoom_fragment, container, false);
        fragmentManager = getFragmentManager();
        return rootView;
    }

    @Override
    public void buildPage() {
        super.buildPage();
        // Without an attached activity there is no context for the intents and the package lookup
        // below, so the page is left unbuilt.
        if (getActivity() == null) {
            return;
        }
        TextView txt = (TextView) findViewById(R.id.top_title);
        txt.setText("درباره ما");

        // The cast requires the host to be HomeActivity and throws ClassCastException otherwise.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToHome();
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(oInstance, AboutAct.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(oInstance,
                        StartSliderActivity.class);
                myIntent.putExtra("forHelp", true);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(oInstance,
                        MessageAct.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(oInstance,
                        ContactAct.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://web.app.example/faq/";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track the click event
                App.getInstance().trackEvent("کلیک", "اشتراک گذاری نرم افزار منظوم", "اشتراک گذاری نرم افزار منظوم");
                String shareText = "سلام! پیشنهاد می‌کنم اپ منظوم رو نصب کنی! اگه علاقه مند به سینما و تلویزیون ایران هستی خیلی به دردت می‌خوره: \r\n http://app.example/android//";
                ShareUtils.SendText(oInstance, shareText);
            }
        });

        findViewById(R.id.bazaar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track the click event
                App.getInstance().trackEvent("کلیک", "ستاره به برنامه", "ستاره به برنامه");
                handleStarDialog();
            }
        });

        findViewById(R.id.newsletter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NewsletterDialog(oInstance).show();
            }
        });

        findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://plus.google.com/+exampleapp";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.aparat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.aparat.com/example_app";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.instagram.com/example_app/";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://telegram.me/example_app";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // The update row and the tmp10 view start hidden and only the version check below reveals
        // them, so a rebuild shows the update prompt only when it still applies.
        findViewById(R.id.update_app).setVisibility(View.GONE);
        findViewById(R.id.tmp10).setVisibility(View.GONE);

        try {
            int currentVersion = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode;
            // Example: a lastVersion of 42 with an installed versionCode of 40 shows the row,
            // while equal or lower values keep it hidden.
            if (lastVersion > currentVersion) {
                findViewById(R.id.tmp10).setVisibility(View.VISIBLE);
                findViewById(R.id.update_app).setVisibility(View.VISIBLE);

                findViewById(R.id.update_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeFrag.downloadLastVersion(getActivity());
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the stack trace is printed and the update row stays hidden.
            e.printStackTrace();
        }

    }

    /**
     * Shows the star-rating dialog. On confirm it updates the stored rating state and posts the
     * rating to the server.
     */
    public void handleStarDialog() {
        Dialog dialog = new StarDialog(getActivity()) {
            @Override
            public void onYesClick(int rate) {
                // A five-star rating marks the rating as delivered and opens the app's store page.
                // The empty catch swallows any failure to launch it, such as when no app handles
                // the market scheme.
                if (rate == 5) {
                    Settings.setRateDeliver(oInstance);
                    try {
                        Uri uri = Uri.parse("market://details?id=ir.synofen.manzoom");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinkToMarket);
                    } catch (Exception e) {
                    }
                } else {
                    // A lower rating counts attempts in the stored rate state and marks the rating
                    // delivered when that state is already 2. Example: a stored state of 2 marks
                    // delivery and stores 3, while a state of 0 just stores 1.
                    int state = Settings.getRateState(oInstance);
                    if (state == 2) {
                        Settings.setRateDeliver(oInstance);
                    }
                    Settings.setRateState(oInstance, (state + 1));
                    Toast.makeText(act, "خیلی ممنون، امتیاز شما ثبت شد.", Toast.LENGTH_LONG).show();
                }

                // Both paths post the rating under parameter ra, together with the device
                // parameters, as request 22. handleJSON ignores that code, so the reply has no
                // effect.
                ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(oInstance);
                params.add(new BasicNameValuePair("ra", rate + ""));
                new GetJsonTask(ManzoomFrag.this, "app_rate", getActivity(),
                        22, "post", params).execute();
            }

            @Override
            public void onNoClick() {

            }
        };
        dialog.show();
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Only the phone-unsubscribe reply, request 14, is processed, and the rating reply, 22,
        // falls through.
        if (requestCode == 14) {
            // Keeps the text from the first { to the last }, dropping anything around the JSON
            // object; for example ok{"status":0} plus a trailing newline becomes {"status":0}.
            // With no { the start index is -1 and substring throws the declared
            // StringIndexOutOfBoundsException.
            int start_index = jsonStr.indexOf("{");
            int end_index = jsonStr.lastIndexOf("}");
            jsonStr = jsonStr.substring(start_index, end_index + 1);
            JSONObject jsonObj = new JSONObject(jsonStr);
            int result = jsonObj.optInt("status");
            // A status of 0 (or a missing one, since optInt defaults to 0) clears the TCI phone
            // subscription, then refreshes the view.
            if (result == 0) {
                if (PremiumHandler.isTCIPhoneType()) {
                    PremiumHandler.setIsPremium(false);
                }
                checkPremium();
            }
        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkPremium();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPremium();
    }

    /**
     * Redraws the premium section from stored data, looking up its views on every call, so it
     * needs the inflated view. The hints are hidden when PremiumHandler.hasPremium() is false, and
     * the stored IS_PREMIUM_KEY flag then picks either the cancel layout or the upgrade layout.
     */
    public void checkPremium() {
        final TextView premiumHint = (TextView) findViewById(R.id.premiumHint);
        final TextView premiumHint2 = (TextView) findViewById(R.id.premiumHint2);
        // This only hides the hints. Nothing in this method sets premiumHint visible, so its
        // visibility comes from the layout and earlier calls, while its text is still set below.
        if (!PremiumHandler.hasPremium()) {
            premiumHint.setVisibility(View.GONE);
            premiumHint2.setVisibility(View.GONE);
        }
        // The layout follows the flag stored in UserData, and a missing key counts as the free
        // version.
        boolean isPremium = UserData.getDataBool(App.getContext(), "IS_PREMIUM_KEY", false);
        View goPremium = findViewById(R.id.goPremium);
        View cancelPremium = findViewById(R.id.cancelPremium);
        // Each branch sets the visibility of goPremium, cancelPremium and premiumHint2, so
        // repeated calls stay consistent when the flag flips.
        if (isPremium) {
            goPremium.setVisibility(View.GONE);
            premiumHint.setText(Html.fromHtml("<b>شما در حال استفاده از نسخه کامل و پیشرفته منظوم هستید.</b>"));
            premiumHint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.GREEN_APP));
            premiumHint2.setVisibility(View.VISIBLE);
            cancelPremium.setVisibility(View.VISIBLE);
            // Setting the listener on every call replaces the previous one instead of stacking
            // them.
            cancelPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new YesNoDialog(getActivity(), "آیا از لغو اشتراک کامل منظوم اطمینان دارید؟") {
                        @Override
                        public void onYesClick() {
                            // A TCI phone subscription is cancelled by posting the phone number as
                            // request 14, whose reply handleJSON checks. Other subscriptions are
                            // cancelled through the activity's premium helper.
                            if (PremiumHandler.isTCIPhoneType()) {
                                ArrayList<NameValuePair> params = PublicUtils.getUserDeviceParams(this.c);
                                params.add(new BasicNameValuePair("p", PremiumHandler.getPhoneNum()));
                                new GetJsonTask(ManzoomFrag.this, "unsubphone_tci", this.c,
                                        14, "post", params).execute();
                            } else {
                                // The listener is registered before the cancel call, so its
                                // callbacks redraw this section both when the cancellation
                                // succeeds and when the wait state changes.
                                HomeActivity.oInstance.premiumHelper.setOnSuccessListener(new OnSuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        checkPremium();
                                    }

                                    @Override
                                    public void setWait(boolean b) {
                                        checkPremium();
                                    }
                                });
                                HomeActivity.oInstance.premiumHelper.onCancelManzoomPremiumClick();
                            }
                        }
                    }.show();
                }
            });
        } else {
            premiumHint.setText(Html.fromHtml("<b>شما در حال استفاده از نسخه رایگان و ساده منظوم هستید.</b>"));
            premiumHint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.RED_ERROR_APP));
            premiumHint2.setVisibility(View.GONE);
            cancelPremium.setVisibility(View.GONE);
            goPremium.setVisibility(View.VISIBLE);
            goPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A free user starts the upgrade flow in the phone-number dialog.
                    new EnterPhoneNumDialog(getActivity(), false).show();
                }
            });
        }
    }
}

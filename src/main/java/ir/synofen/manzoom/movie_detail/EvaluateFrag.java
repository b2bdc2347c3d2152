/*
 * Shows the aggregated evaluation results for one movie and lets a logged-in user open EvaluateAct
 * to answer or edit. onSelectFrag calls getData, which runs a GetJsonTask on "evaluate/<dbId>".
 * handleJSON parses questions ("qs") and the user's existing answers ("aw") into fields, rebuilds
 * one row per question, and resizes the pager while page 0 is current. A click opens EvaluateAct
 * with movie, questions and answers when the session is logged in, otherwise it starts login.
 * afterResponse with request code 2 then opens the activity once login succeeds.
 */
package ir.synofen.manzoom.movie_detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.auth.LoginListener;
import ir.synofen.manzoom.evaluate.Answer;
import ir.synofen.manzoom.evaluate.EvaluateAct;
import ir.synofen.manzoom.evaluate.Question;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.ForHeightChange;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateFrag extends BaseFrag implements Callback, LoginListener, View.OnClickListener, ForHeightChange {
    BaseMovie movie;

    LinearLayout mainLayout;
    LayoutInflater inflater;

    ArrayList<Question> questions;
    /**
     * Keyed by question id; stays null until the first response and is passed as an extra even
     * then.
     */
    HashMap<Long, Answer> answers = null;

    boolean hasLoader = false;
    AuthHandler auth;


    public static EvaluateFrag newInstance(BaseMovie movie) {
        EvaluateFrag frag = new EvaluateFrag();
        frag.movie = movie;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eval_page, container, false);
        this.inflater = inflater;
        fragmentManager = getFragmentManager();
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);

        // Created with request code 0; onClick switches it to 2 so afterResponse can tell the
        // login came from the evaluate button.
        auth = new AuthHandler(getActivity(), this, 0);

        findViewById(R.id.eval).setOnClickListener(this);

        return rootView;
    }

    public void getData() {
        if(getActivity() != null && movie != null) {
            TextView go_eval_text = (TextView) findViewById(R.id.go_eval_text);
            go_eval_text.setText("برای ارزیابی این " + movie.getMetaType() + " کلیک کنید!");

            // handleJSON or onFailRequest ends this waiting state.
            WaitingHandler.handleStartWaiting(rootView);

            // Runs on every page selection, so each selection fetches the results again.
            GetJsonTask task = new GetJsonTask(this, "evaluate/" + movie.dbId, getActivity(), 0, "get");
            task.execute();
        }
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        WaitingHandler.handleSuccessRequest(rootView);

        if(getActivity() != null) {
            // Cutting from the first "{" to the last "}" drops any text around the object; a
            // response with no brace makes indexOf return -1 and substring throws
            // StringIndexOutOfBoundsException, as declared.
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

            JSONArray questionsJson = jsonObj.getJSONArray("qs");
            JSONArray answersJson = jsonObj.getJSONArray("aw");

            // Rebuilt from scratch on each response; fields i, t, k, c, r and co go to the
            // Question constructor in that order.
            questions = new ArrayList<Question>();
            Question q;
            for (int i = 0; i < questionsJson.length(); i++) {
                JSONObject questionJson = questionsJson.getJSONObject(i);

                q = new Question(questionJson.getLong("i"), questionJson.getString("t"), questionJson.getString("k"),
                        questionJson.getString("c"), questionJson.getString("r"), questionJson.getInt("co"));

                questions.add(q);
            }

            answers = new HashMap<Long, Answer>();
            Answer a;
            for (int i = 0; i < answersJson.length(); i++) {
                JSONObject answerJson = answersJson.getJSONObject(i);

                // The id is read as int and widened to the long key; two answers for one question
                // leave only the later one.
                long questionId = answerJson.getInt("q");

                a = new Answer(answerJson.getLong("i"), answerJson.getInt("a"));

                answers.put(questionId, a);
            }
            // Any existing answer switches the button text to an edit label.
            if(answers.size() > 0) {
                TextView goEvalText = (TextView) findViewById(R.id.go_eval_text);
                goEvalText.setText(" اصلاح پاسخ\u200cها");
            }


            rebuild();
            // Index 0 is this page's slot in MovieDetailFragAdapter, so the pager is resized only
            // while this page is shown.
            if(getActivity() != null && ((MovieDetail) getActivity()).fragPager != null &&
                    ((MovieDetail) getActivity()).fragPager.getCurrentItem() == 0)
                afterLoad(((MovieDetail) getActivity()).fragPager);
        }
    }



    private void rebuild() {
        // This local shadows the field but finds the same main_lay view.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        mainLayout.removeAllViews();

        String resultStr;
        View v;
        for (Question q : questions) {
            v = inflater.inflate(R.layout.eval_item, mainLayout, false);

            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(q.keyword);

            TextView rate = (TextView) v.findViewById(R.id.rate);
            // Whole rates drop the decimal and others keep one: 8.0 shows "8/10", 6.5 shows
            // "6.5/10".
            if(q.rate % 1 == 0)
                resultStr = (int) q.rate + "/" + 10;
            else
                resultStr = String.format("%.1f", q.rate) + "/" + 10;
            rate.setText(resultStr);

            ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
            // The bar is filled inversely to the rate: 8 gives 20, 6.5 gives 35, 10 gives 0.
            progress.setProgress((int) ((10 - q.rate) * 10));

            TextView count = (TextView) v.findViewById(R.id.count);
            count.setText(q.count + " نفر");

            mainLayout.addView(v);
        }
    }

    @Override
    public void afterResponse(boolean isLogin, int requestCode) {
        // Only a successful login started by the evaluate button (code 2) continues to
        // EvaluateAct, with request code 1 as in onClick.
        if (requestCode == 2 && isLogin) {
            ((MainActivity) getActivity()).rebuildAct();
            Intent intent = new Intent(getActivity(), EvaluateAct.class);
            intent.putExtra("movie", movie);
            intent.putExtra("questions", questions);
            intent.putExtra("answers", answers);
            getActivity().startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClick(View arg0) {
        // Set before the login check so a login started here reports back with code 2.
        auth.requestCode = 2;

        if (auth.session.isLoggedIn()) {
            // Questions stay null until the first response, so a click before then does nothing.
            if(questions != null) {
                Intent intent = new Intent(getActivity(), EvaluateAct.class);
                intent.putExtra("movie", movie);
                intent.putExtra("questions", questions);
                intent.putExtra("answers", answers);
                getActivity().startActivityForResult(intent, 1);
            }
        }
        else
            auth.loginRequired();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // The failed task goes to WaitingHandler along with the root view.
        WaitingHandler.handleFailRequest(getActivity(), rootView, task);
    }

    @Override
    public void onScrollChanged(int newScroll, int diff) {
    }

    @Override
    public void onSelectFrag(final ViewPager viewPager) {
        getData();
        afterLoad(viewPager);
    }

    public void afterLoad(final ViewPager viewPager) {
        if(mainLayout != null && viewPager != null)
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mainLayout != null && viewPager != null) {
                        // Content height plus 280 with a floor of 700: measured 500 gives 780,
                        // measured 300 gives 700.
                        int newHeight = mainLayout.getMeasuredHeight() + 280;
                        if(newHeight < 700) newHeight = 700;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                        params.height = newHeight;
                        viewPager.setLayoutParams(params);
                    }
                }
            });
    }
}

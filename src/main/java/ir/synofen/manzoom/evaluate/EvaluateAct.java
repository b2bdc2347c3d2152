/*
 * Shows a movie's evaluation questions in a pager, one page per question. The movie, questions and
 * earlier answers come from the Intent extras. This activity is the Callback for the answers the
 * pages send: handleJSON reads the server reply, and onFailRequest passes failures to
 * WaitingHandler. Once any answer is accepted, the result stays RESULT_OK for the caller.
 */
package ir.synofen.manzoom.evaluate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per question of a movie's evaluation. Each answer is sent at once by its page; a saved
 * answer sets RESULT_OK, which MovieDetail turns into its "+15 points" dialog, and moves on to the
 * next question. A refused one shows the server's message.
 */
public class EvaluateAct extends AppCompatActivity implements Callback {

    View rootView;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_act);
        // The decor view is used as the root handed to the adapter and to WaitingHandler.
        rootView = getWindow().getDecorView();

        // The "movie", "questions" and "answers" extras are required. Without movie, the title
        // line below throws.
        BaseMovie movie = (BaseMovie) getIntent().getSerializableExtra("movie");
        ArrayList<Question> questions = (ArrayList<Question>) getIntent().getSerializableExtra("questions");
        HashMap<Long, Answer> answers = (HashMap<Long, Answer>) getIntent().getSerializableExtra("answers");

        ((TextView) findViewById(R.id.top_title)).setText("ارزیابی " + movie.getTitle());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives this activity, the questions, the previous answers keyed by
        // question ID, the movie's database ID and the root view.
        pager.setAdapter(new EvaluateAdapter(getSupportFragmentManager(), this, questions, answers, movie.dbId, rootView));
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Called first so the waiting state ends whether the server accepted or refused the
        // answer.
        WaitingHandler.handleSuccessRequest(rootView);
        // Keeps only the text from the first "{" to the last "}". For example,
        // noise{"success":true}noise becomes {"success":true}. With no brace, substring throws the
        // declared StringIndexOutOfBoundsException.
        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
        // A missing success key reads as false, so the reply is treated as a refusal and its "m"
        // message (or "") is shown.
        if (jsonObj.optBoolean("success")) {
            // One accepted answer is enough: a later refusal does not reset the result.
            setResult(RESULT_OK);
            // On the last question, the pager keeps the index in range, so the screen stays on
            // that page.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else
            Toast.makeText(this, jsonObj.optString("m"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // The failed task goes to WaitingHandler together with the activity and root view.
        WaitingHandler.handleFailRequest(this, rootView, task);
    }
}

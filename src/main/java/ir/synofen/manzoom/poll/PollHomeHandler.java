package ir.synofen.manzoom.poll;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.Poll;
import ir.synofen.manzoom.models.PollAnswer;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.widgets.SansRadio;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a poll to a home-screen view: a voting form until answered, then result bars. A vote posts
 * "poll_answer" and the view is re-rendered from the reply.
 */
public class PollHomeHandler implements Callback {

    private View rootView;
    private Poll poll;
    TextView title;
    View submit, seeResult;
    ArrayList<SansRadio> radioBtns              = new ArrayList<>();
    RadioGroup pollRadioGroup;
    private HomeActivity   act;
    private AuthHandler auth;

    public PollHomeHandler(Poll poll, View rootView, HomeActivity act, AuthHandler auth) {
        this.poll                               = poll;
        this.rootView                           = rootView;
        this.act                                = act;
        this.auth                               = auth;

        // Views are looked up once, so rootView must already contain them when this is
        // constructed.
        title                                   = (TextView) findViewById(R.id.title);
        submit                                  = findViewById(R.id.submit);
        seeResult                               = findViewById(R.id.see_result);
        pollRadioGroup                          = (RadioGroup) findViewById(R.id.pollRadioGroup);
    }

    public void renderToView() {

        // Both are cleared so renderToView can run again after a vote without duplicating radios.
        pollRadioGroup.removeAllViews();
        radioBtns.clear();

        title.setText(Html.fromHtml(poll.name));

        if (poll.answered) {

            submit.setVisibility(View.GONE);
            seeResult.setVisibility(View.GONE);
            pollRadioGroup.setVisibility(View.GONE);

            LinearLayout answersLay     = (LinearLayout) findViewById(R.id.answers_lay);
            answersLay.removeAllViews();
            for (PollAnswer answer : poll.items) {
                View answerRow          = LayoutInflater.from(act).inflate(R.layout.home_poll_answer, answersLay, false);
                ((TextView) answerRow.findViewById(R.id.title)).setText(answer.name + "  " + (answer.percent) + "%");
                ProgressBar progress    = ((ProgressBar) answerRow.findViewById(R.id.answerProgress));
                progress.setProgress(100 - answer.percent);
                answersLay.addView(answerRow);
            }

        } else {

            LayoutInflater inflater = LayoutInflater.from(act);

            for (PollAnswer answer : poll.items) {

                View radioRow           = inflater.inflate(R.layout.poll_radio_item, pollRadioGroup, false);
                final SansRadio radio   = (SansRadio) radioRow.findViewById(R.id.radio);
                TextView radioText      = (TextView) radioRow.findViewById(R.id.title);
                radioText.setText(answer.name);

                // The radios sit inside inflated rows rather than directly in the RadioGroup.
                // Exclusivity therefore comes from clearing every radio in radioBtns and checking
                // this one.
                radioRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (RadioButton radioBtn : radioBtns)
                            radioBtn.setChecked(false);
                        radio.setChecked(true);
                    }
                });

                // The answer id is stored as a String tag and parsed back with Long.valueOf on
                // submit.
                radio.setTag(answer.dbId + "");

                radioBtns.add(radio);

                pollRadioGroup.addView(radioRow);

            }

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a logged-out session, the login page opens with request code 11 instead
                    // of voting. A null auth sends the vote without checking.
                    if (auth != null && !auth.session.isLoggedIn()) {
                        auth.requestCode    = 11;
                        auth.loginPage();
                    } else {

                        // -1 means nothing is checked, assuming answer ids are non-negative. If
                        // several radios were checked, the last in the list wins.
                        long checkedId      = -1;

                        for (RadioButton rb : radioBtns) {
                            if (rb.isChecked())
                                checkedId   = Long.valueOf((String) rb.getTag());
                        }

                        if (checkedId < 0)
                            Toast.makeText(act, "لطفا یک گزینه را انتخاب کنید.", Toast.LENGTH_LONG).show();
                        else {

                            ArrayList<NameValuePair> params     = new ArrayList<>();
                            params.add(new BasicNameValuePair("p_id", poll.dbId + ""));
                            params.add(new BasicNameValuePair("a_id", checkedId + ""));

                            PollHomeHandler.this.handleStartWaiting();
                            // Request code 0 matches the checks in handleJSON and onFailRequest.
                            new GetJsonTask(PollHomeHandler.this, "poll_answer", act, 0, "post", params).execute();
                        }

                    }

                }
            });

            seeResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.goToPollPage(poll);
                }
            });

        }

    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Parses only the text from the first "{" to the last "}". A missing brace throws
        // StringIndexOutOfBoundsException.
        JSONObject jsonObj          = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

        if (requestCode == 0) {
            handleSuccessRequest();

            // Fields are copied into the existing Poll rather than replacing it, so every holder
            // of that reference, including goToPollPage, sees the vote.
            Poll tmpPoll                =  Poll.getFromJson(jsonObj);
            poll.answerCount            = tmpPoll.answerCount;
            poll.items                  = tmpPoll.items;
            poll.answered               = tmpPoll.answered;

            Toast.makeText(act, "رای شما با موفقیت ثبت شد.", Toast.LENGTH_LONG).show();

            // If the reply marks the poll answered, this hides the form and shows the result bars.
            renderToView();

        }
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {

        if (requestCode == 0)
            handleFailRequest(task);

    }

    /**
     * Shows the wait2 overlay with its loader and hides any earlier failure message.
     */
    protected void handleStartWaiting() {

        if (rootView != null) {
            rootView.findViewById(R.id.wait2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.messageBox2).setVisibility(View.GONE);
            rootView.findViewById(R.id.loader2).setVisibility(View.VISIBLE);
        }

    }

    private void handleSuccessRequest() {

        if (rootView != null) {
            rootView.findViewById(R.id.wait2).setVisibility(View.GONE);
        }

    }

    private void handleFailRequest(final GetJsonTask task) {

        if (rootView != null) {

            Toast.makeText(act, "از اتصال اینترنت خود اطمینان یابید.", Toast.LENGTH_SHORT).show();

            // The retry button is wired only when the loader view exists.
            View loader = findViewById(R.id.loader2);

            if (loader != null) {
                loader.setVisibility(View.GONE);
                rootView.findViewById(R.id.messageBox2).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.restart2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootView.findViewById(R.id.wait2).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.messageBox2).setVisibility(View.GONE);
                        rootView.findViewById(R.id.loader2).setVisibility(View.VISIBLE);

                        // Retry builds a new task from the failed task's callback, name, request
                        // code, method and params.
                        new GetJsonTask(task.callback, task.prefName, act, task.requestCode, task.getMethod(), task.params).execute();
                    }
                });
            }

        }

    }


}

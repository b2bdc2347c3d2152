/*
 * Shows evaluation questions one per swipeable page, and each page offers three choice buttons.
 * Tapping a button starts a server request on the path answer/movie/question/code. It then stores
 * the code in the page's Answer and redraws the buttons so the chosen one is highlighted. The
 * question list, the answer map and the movie id reach each page through its fragment arguments.
 * After each redraw the page writes its Answer back into the map it read.
 */
package ir.synofen.manzoom.evaluate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluateAdapter extends FragmentStatePagerAdapter {

    private EvaluateAct context;
    private ArrayList<Question> questions;
    private HashMap<Long, Answer> answers;
    private String[] titles;
    private long movie_id;
    private View rootView;

    public EvaluateAdapter(FragmentManager fm, EvaluateAct context, ArrayList<Question> questions, HashMap<Long, Answer> answers, long movie_id, View rootView) {
        super(fm);
        this.context = context;
        this.questions = questions;
        this.answers = answers;
        this.movie_id = movie_id;
        this.rootView = rootView;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new page fragment rather than reusing one.
        return newInstance(position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is never set here, so position 2 gives "page 2".
        return titles == null ? ("page " + position) : titles[position];
    }

    /**
     * position is put in the arguments after getInstance and picks the question this page shows.
     * It must be below questions.size().
     */
    public Fragment newInstance(int position) {
        StartSliderFrag frag = StartSliderFrag.getInstance(context, rootView, questions, answers, movie_id);
        // getInstance always sets an arguments Bundle, so getArguments() is non-null here. The
        // position is added after the shared values.
        frag.getArguments().putInt("position", position);
        return frag;
    }


    public static class StartSliderFrag extends Fragment {

        private EvaluateAct context;
        private ArrayList<Question> questions;
        private HashMap<Long, Answer> answers;
        private View rootView;
        private long movie_id;
        private int position = 0;
        View v;
        Question question;
        Answer answer = null;

        public static StartSliderFrag getInstance(EvaluateAct context, View rootView, ArrayList<Question> questions, HashMap<Long, Answer> answers, long movie_id) {
            StartSliderFrag frag = new StartSliderFrag();
            // Kept in the arguments, so that a page the system recreates gets them back. The
            // activity and its root view are taken from the page's own activity.
            Bundle args = new Bundle();
            args.putSerializable("questions", questions);
            args.putSerializable("answers", answers);
            args.putLong("movie_id", movie_id);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // The hosting activity must be an EvaluateAct, or the cast throws. Its rootView field
            // is the view the waiting indicator is shown on.
            context = (EvaluateAct) getActivity();
            rootView = context.rootView;
            questions = (ArrayList<Question>) getArguments().getSerializable("questions");
            answers = (HashMap<Long, Answer>) getArguments().getSerializable("answers");
            movie_id = getArguments().getLong("movie_id");
            position = getArguments().getInt("position");
            v = inflater.inflate(R.layout.eval_adapter_item, container, false);
            // position must be below questions.size(), or get throws IndexOutOfBoundsException.
            question = questions.get(position);
            // A question answered before reuses its Answer from the map, so later taps change that
            // same object. An unanswered one gets a fresh Answer with code 0, which highlights no
            // button; its dbId stays 0 because the map is keyed by question.dbId instead.
            if (answers.containsKey(question.dbId))
                answer = answers.get(question.dbId);
            else
                answer = new Answer(0, 0);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(question.text);
            // The "no" button sends code 3. For movie 12 and question 5 the path is
            // "answer/12/5/3". The request starts before the local code changes, and the local
            // update does not wait for the response.
            v.findViewById(R.id.eval_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The waiting indicator is shown before the request is started.
                    WaitingHandler.handleStartWaiting(rootView);
                    new GetJsonTask(context, "answer/" + movie_id + "/" + question.dbId + "/3", getActivity(), 0, "get").execute();
                    answer.answer = 3;
                    rebuild();
                }
            });
            // The middle button sends code 2, using the same path layout as the other two.
            v.findViewById(R.id.eval_mid).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaitingHandler.handleStartWaiting(rootView);
                    new GetJsonTask(context, "answer/" + movie_id + "/" + question.dbId + "/2", getActivity(), 0, "get").execute();
                    answer.answer = 2;
                    rebuild();
                }
            });
            // The "yes" button sends code 1.
            v.findViewById(R.id.eval_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaitingHandler.handleStartWaiting(rootView);
                    new GetJsonTask(context, "answer/" + movie_id + "/" + question.dbId + "/1", getActivity(), 0, "get").execute();
                    answer.answer = 1;
                    rebuild();
                }
            });
            // Draws the initial state, which highlights the stored answer if there is one.
            rebuild();
            return v;
        }

        /**
         * All three buttons are first reset to their "_d" images, then at most one gets its "_h"
         * image. Code 1 highlights yes, 2 mid and 3 no; 0 or any other code leaves all three
         * unhighlighted.
         */
        private void rebuild() {
            int answerKey = answer.answer;
            ((ImageView) v.findViewById(R.id.eval_yes)).setImageDrawable(getResources().getDrawable(R.drawable.eval_third_d));
            ((ImageView) v.findViewById(R.id.eval_mid)).setImageDrawable(getResources().getDrawable(R.drawable.eval_second_d));
            ((ImageView) v.findViewById(R.id.eval_no)).setImageDrawable(getResources().getDrawable(R.drawable.eval_first_d));
            if (answerKey == 1)
                ((ImageView) v.findViewById(R.id.eval_yes)).setImageDrawable(getResources().getDrawable(R.drawable.eval_third_h));
            else if (answerKey == 2)
                ((ImageView) v.findViewById(R.id.eval_mid)).setImageDrawable(getResources().getDrawable(R.drawable.eval_second_h));
            else if (answerKey == 3)
                ((ImageView) v.findViewById(R.id.eval_no)).setImageDrawable(getResources().getDrawable(R.drawable.eval_first_h));
            // Runs on every rebuild, so merely opening an unanswered question also adds an entry
            // with code 0 to the map.
            answers.put(question.dbId, answer);
        }

    }
}

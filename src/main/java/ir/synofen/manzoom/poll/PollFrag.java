package ir.synofen.manzoom.poll;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.Poll;
import ir.synofen.manzoom.models.PollAnswer;
import ir.synofen.manzoom.utils.BaseFrag;

/**
 * Read-only results of a poll; no voting happens here.
 */
public class PollFrag extends BaseFrag {

    public Poll poll;
    LayoutInflater inflater;

    /**
     * The poll is kept in the arguments too, so that a system-recreated fragment shows it again.
     */
    public static PollFrag newInstance(Poll poll) {
        final PollFrag frag         = new PollFrag();

        frag.poll                   = poll;
        Bundle args                 = new Bundle();
        args.putSerializable("poll", poll);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView                    = inflater.inflate(R.layout.poll_frag, container ,false);
        fragmentManager             = getFragmentManager();

        this.inflater               = inflater;
        this.poll                   = (Poll) getArguments().getSerializable("poll");

        rebuildFrag();

        return rootView;

    }

    public void updatePage(Poll poll) {

        this.poll                   = poll;
        getArguments().putSerializable("poll", poll);

        rebuildFrag();

    }


    public void rebuildFrag() {

        if (getActivity() != null && poll != null) {

            ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(poll.name));

            LinearLayout answersLay     = (LinearLayout) findViewById(R.id.answers_lay);
            // Cleared so updatePage replaces the rows rather than adding to them.
            answersLay.removeAllViews();
            for (PollAnswer answer : poll.items) {
                View answerRow          = inflater.inflate(R.layout.home_poll_answer, answersLay, false);
                ((TextView) answerRow.findViewById(R.id.title)).setText(answer.name + "  " + (answer.percent) + "%");
                ProgressBar progress    = ((ProgressBar) answerRow.findViewById(R.id.answerProgress));
                // The bar is set to the complement of the percent, so 30% gives 70, on a bar whose
                // maximum is 100.
                progress.setProgress(100 - answer.percent);
                answersLay.addView(answerRow);
            }

            findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity)getActivity()).goToHome();
                }
            });

        }


    }

}

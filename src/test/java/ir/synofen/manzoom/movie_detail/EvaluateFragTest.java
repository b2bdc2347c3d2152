/*
 * Tests the evaluation page of MovieDetail, pager item 0. Starting an evaluation asks for login,
 * then starts EvaluateAct for a result. Answering a question there highlights the answer, moves to
 * the next question and sets RESULT_OK. Feeding that result back shows the points dialog, changes
 * the button text and adds demo's answer to the summary.
 */
package ir.synofen.manzoom.movie_detail;

import static ir.synofen.manzoom.movie_detail.MovieDetailTest.loginWhenAsked;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.open;
import static ir.synofen.manzoom.movie_detail.MovieDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.evaluate.EvaluateAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class EvaluateFragTest extends JobTest {

    @Test
    public void evaluateAsksForLoginThenAnswersGiveFifteenPoints() {
        MovieDetail act = open(1);
        act.findViewById(R.id.eval_tab).performClick();
        settle();
        View eval = act.fragAdapter.getItem(0).rootView;
        eval.findViewById(R.id.eval).performClick();
        // Once logged in as demo, the evaluation starts for a result with request code 1.
        loginWhenAsked();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(EvaluateAct.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        EvaluateAct evaluate = Robolectric.buildActivity(EvaluateAct.class, started.intent).setup().get();
        settle();
        ViewPager pager = (ViewPager) evaluate.findViewById(R.id.pager);
        // instantiateItem returns the fragment already placed at position 0 of the pager.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals("آیا داستان جذاب و باورپذیر بود؟", text(page, R.id.text));
        page.findViewById(R.id.eval_yes).performClick();
        settle();
        assertEquals(R.drawable.eval_third_h, MovieDetailTest.icon(page.findViewById(R.id.eval_yes)));
        // One answer moves the pager to question 1 and already sets RESULT_OK.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());

        // Delivers the result to MovieDetail as if EvaluateAct had finished.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("ارزیابی شما با موفقیت ثبت شد و 15 امتیاز گرفتید.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        assertEquals(" اصلاح پاسخ\u200cها", text(eval, R.id.go_eval_text));
        // admin yes, reza no, demo yes
        ViewGroup first = (ViewGroup) ((ViewGroup) eval.findViewById(R.id.main_lay)).getChildAt(0);
        assertEquals("3 نفر", text(first, R.id.count));
        // Two yes answers out of three: 2 / 3 * 10 = 6.67, shown as "6.7/10".
        assertEquals("6.7/10", text(first, R.id.rate));
    }
}

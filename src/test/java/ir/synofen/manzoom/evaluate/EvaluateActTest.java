/*
 * Drives the evaluation screen, built from an intent that holds a movie, a list of Question
 * objects and a map of earlier Answer objects keyed by question id. Each question is a ViewPager
 * page, whose fragment is fetched through the adapter's instantiateItem so its view can be tapped
 * without swiping. Without a login, answers are refused: the screen toasts, stays on its page,
 * leaves the result cancelled and hides the wait cover. The second test recreates the activity to
 * check that page texts and stored answers survive.
 */
package ir.synofen.manzoom.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EvaluateActTest extends JobTest {

    @Test
    public void refusedAnswerShowsTheMessageAndStays() {
        ArrayList<Question> questions = new ArrayList<Question>();
        questions.add(new Question(1, "آیا داستان جذاب و باورپذیر بود؟", "داستان", "#00b37b", "5", 2));
        questions.add(new Question(2, "آیا بازی بازیگران را پسندیدید؟", "بازیگری", "#2196f3", "5", 1));
        Intent intent = new Intent().putExtra("movie", new BaseMovie(1)).putExtra("questions", questions)
                .putExtra("answers", new HashMap<Long, Answer>());
        EvaluateAct act = Robolectric.buildActivity(EvaluateAct.class, intent).setup().get();
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        // instantiateItem after setup returns the fragment already placed at position 0, whose
        // view is used directly.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // not logged in: the stand-in refuses the answer
        page.findViewById(R.id.eval_no).performClick();
        settle();
        assertEquals("لطفا ابتدا وارد حساب کاربری خود شوید.", ShadowToast.getTextOfLatestToast());
        // The pager did not move, no result was set, and the wait cover is hidden again, so a
        // refused answer leaves the screen usable as it was.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertEquals(View.GONE, act.findViewById(R.id.wait).getVisibility());
    }

    @Test
    public void turnedPagesKeepTheirQuestionsAndAnswers() {
        ArrayList<Question> questions = new ArrayList<Question>();
        questions.add(new Question(1, "آیا داستان جذاب و باورپذیر بود؟", "داستان", "#00b37b", "5", 2));
        questions.add(new Question(2, "آیا بازی بازیگران را پسندیدید؟", "بازیگری", "#2196f3", "5", 1));
        HashMap<Long, Answer> answers = new HashMap<Long, Answer>();
        // The answer stored for question 2 is what the second page is expected to reflect: after
        // recreation its eval_mid shows eval_second_h.
        answers.put(2L, new Answer(7, 2));
        Intent intent = new Intent().putExtra("movie", new BaseMovie(1)).putExtra("questions", questions)
                .putExtra("answers", answers);
        ActivityController<EvaluateAct> controller = Robolectric.buildActivity(EvaluateAct.class, intent).setup();
        // recreate() destroys and rebuilds the activity, so the checks below read pages rebuilt
        // from the same intent.
        controller.recreate();
        EvaluateAct act = controller.get();
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        for (int i = 0; i < 2; i++) {
            View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals(questions.get(i).text, ((TextView) page.findViewById(R.id.text)).getText().toString());
        }
        View second = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals(R.drawable.eval_second_h, shadowOf(((ImageView) second.findViewById(R.id.eval_mid)).getDrawable()).getCreatedFromResId());
        second.findViewById(R.id.eval_yes).performClick();
        settle();
        // An answer on the second page is refused the same way, and the wait cover is hidden again
        // afterwards.
        assertEquals("لطفا ابتدا وارد حساب کاربری خود شوید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.findViewById(R.id.wait).getVisibility());
    }
}

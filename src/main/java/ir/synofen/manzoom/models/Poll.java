/*
 * Models a poll with its answers, parsed from JSON and shown in a home row. An empty JSON object
 * gives null, which handleView turns into a hidden row. Otherwise rendering is handed to
 * PollHomeHandler together with the activity and the AuthHandler.
 */
package ir.synofen.manzoom.models;

import android.view.View;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.poll.PollHomeHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Poll extends SugarRecord implements Serializable {

    public String name;
    public long dbId;
    public int answerCount;
    public boolean answered;
    /**
     * Not stored by Sugar; answers exist only as parsed from JSON.
     */
    @Ignore
    public List<PollAnswer> items = new ArrayList<>();

    public Poll(String name, long dbId, int answerCount, ArrayList<PollAnswer> items, boolean answered) {
        this.name = name;
        this.answerCount = answerCount;
        this.dbId = dbId;
        this.items = items;
        this.answered = answered;
    }

    public static Poll getFromJson(JSONObject jsonObj) throws JSONException {
        Poll objFinal;
        if (jsonObj.length() == 0) {
            objFinal = null;
        } else {
            String name = jsonObj.getString("n");
            int answerCount = jsonObj.getInt("c");
            long dbId = jsonObj.getLong("d");
            // A missing "a" reads as false, meaning not yet answered; the other keys are required.
            boolean answered = jsonObj.optBoolean("a");
            ArrayList<PollAnswer> items = PollAnswer.parseArrayFromJson(jsonObj.getJSONArray("i"));
            objFinal = new Poll(name, dbId, answerCount, items, answered);
        }
        return objFinal;
    }

    public static void handleView(Poll poll, View row, HomeActivity act, AuthHandler authHandler) {

        if (poll != null) {
            row.setVisibility(View.VISIBLE);
            // A new handler is built on each call, and its renderToView fills the row from this
            // poll.
            PollHomeHandler pollHandler = new PollHomeHandler(poll, row, act, authHandler);
            pollHandler.renderToView();
        } else {
            row.setVisibility(View.GONE);
        }

    }
}

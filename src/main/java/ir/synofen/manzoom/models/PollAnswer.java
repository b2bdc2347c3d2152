/*
 * Holds one poll answer with its label, server id and percent, parsed from JSON;
 * parseArrayFromJson builds the answer list for a Poll.
 */
package ir.synofen.manzoom.models;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollAnswer extends SugarRecord implements Serializable {

    public String name;
    public long dbId;
    public int percent;

    public PollAnswer(String name, long dbId, int percent) {
        this.name = name;
        this.dbId = dbId;
        this.percent = percent;
    }

    public static PollAnswer getFromJson(JSONObject jsonObj) throws JSONException {
        PollAnswer objFinal;
        // An empty object gives null. Otherwise "n", "d" and "p" are required, and "p" must read
        // as an int.
        if (jsonObj.length() == 0) {
            objFinal = null;
        } else {
            String name = jsonObj.getString("n");
            long dbId = jsonObj.getLong("d");
            int percent = jsonObj.getInt("p");
            objFinal = new PollAnswer(name, dbId, percent);
        }
        return objFinal;
    }

    public static ArrayList<PollAnswer> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<PollAnswer> items = new ArrayList<>();
        PollAnswer obj;
        for (int i = 0; i < jsonArr.length(); i++) {
            obj = getFromJson(jsonArr.getJSONObject(i));
            // A null from an empty object is kept at most once, since contains matches null, and
            // duplicates by equals are dropped.
            if (!items.contains(obj)) {
                items.add(obj);
            }
        }
        return items;
    }
}

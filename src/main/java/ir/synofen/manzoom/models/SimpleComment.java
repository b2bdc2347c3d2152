/*
 * Holds one user comment together with the title, name and rate of the item it refers to. It
 * builds instances from compact JSON objects whose one- or two-letter keys map onto the fields.
 * parseArrayFromJson walks a JSON array in order and turns each element into an instance through
 * getFromJson, so the server's order is kept.
 */
package ir.synofen.manzoom.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleComment implements Serializable {

    public String name = "";
    public String text = "";
    public String date = "";

    public String avatarPath = "";
    public String link;
    public long dbId;

    public String objName, objTitle, rate;

    public SimpleComment(String name, String text, String date) {

        this.name = name;
        this.text = text;
        this.date = date;
    }

    public SimpleComment(String name, String text, String date, String objTitle, String objName, String rate, String link, long dbId, String path) {

        this.name = name;
        this.text = text;
        this.date = date;
        this.objTitle = objTitle;
        this.objName = objName;
        this.rate = rate;
        this.dbId = dbId;
        this.link = link;
        this.avatarPath = path;


    }


    /**
     * Every key must be present, because org.json's getString and getLong throw JSONException on a
     * missing key and that aborts the whole object. The value under "i" must also be numeric for
     * getLong.
     */
    public static SimpleComment getFromJson(JSONObject jsonObj) throws JSONException {

        String name = jsonObj.getString("u");
        String link = jsonObj.getString("l");
        String date = jsonObj.getString("d");
        String rate = jsonObj.getString("r");
        String text = jsonObj.getString("t");
        String objName = jsonObj.getString("on");
        String objTitle = jsonObj.getString("ot");
        String path = jsonObj.getString("ap");

        long dbId = jsonObj.getLong("i");


        return new SimpleComment(name, text, date, objTitle, objName, rate, link, dbId, path);
    }

    /**
     * One malformed element throws and discards the whole list, since nothing here catches the
     * exception. The contains check compares with equals before each add.
     */
    public static ArrayList<SimpleComment> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<SimpleComment> items = new ArrayList<SimpleComment>();
        for (int i = 0; i < jsonArr.length(); i++) {

            SimpleComment obj = getFromJson(jsonArr.getJSONObject(i));
            if (!items.contains(obj))
                items.add(obj);
        }
        return items;

    }


}

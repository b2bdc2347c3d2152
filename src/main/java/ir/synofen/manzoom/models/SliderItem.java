/*
 * Describes one slider entry (name, image, link and server id) that Sugar can store as a table
 * row. Entries are built from single JSON objects or from arrays of them, keeping the array's
 * order.
 */
package ir.synofen.manzoom.models;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderItem extends SugarRecord implements Serializable {

    public String image;
    public String link;
    public String name;
    public long dbId;

    // Sugar builds the rows it reads back with this constructor.
    public SliderItem() {
    }

    public SliderItem(String name, String image, long dbId, String link) {

        this.name = name;
        this.image = image;
        this.link = link;

        this.dbId = dbId;

    }


    /**
     * Keys "n", "i", "l" and "d" are all required, since a missing one makes getString or getLong
     * throw JSONException. The value under "d" must be numeric.
     */
    public static SliderItem getFromJson(JSONObject jsonObj) throws JSONException {

        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String link = jsonObj.getString("l");
        long dbId = jsonObj.getLong("d");


        return new SliderItem(name, image, dbId, link);
    }

    /**
     * An empty array gives an empty list, and any bad element throws, so no partial list is
     * returned.
     */
    public static ArrayList<SliderItem> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<SliderItem> items = new ArrayList<SliderItem>();
        for (int i = 0; i < jsonArr.length(); i++) {

            SliderItem obj = getFromJson(jsonArr.getJSONObject(i));
            if (!items.contains(obj))
                items.add(obj);
        }
        return items;

    }


}

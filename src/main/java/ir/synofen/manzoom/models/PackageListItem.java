/*
 * Holds one entry of a package list, built from JSON or read back by Sugar ORM through its pack
 * link to the owning PackageList.
 */
package ir.synofen.manzoom.models;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListItem extends SugarRecord implements Serializable {

    public String name;
    public long dbId;
    public String image;
    public String caption;
    public String link;
    /**
     * Package-private link to the owning list; PackageList.loadItems selects items by this column.
     */
    PackageList pack;

    // Sugar builds the rows it reads back with this constructor.
    public PackageListItem() {
    }

    public PackageListItem(String name, long dbId, String image, String caption, String link) {
        this.name = name;
        this.dbId = dbId;
        this.image = image;
        this.caption = caption;
        this.link = link;
    }

    public static PackageListItem getFromJson(JSONObject jsonObj) throws JSONException {
        PackageListItem objFinal;
        // An empty object yields null instead of throwing; any other object needs all five keys.
        if (jsonObj.length() == 0) {
            objFinal = null;
        } else {
            String image = jsonObj.getString("i");
            String name = jsonObj.getString("n");
            String caption = jsonObj.getString("c");
            String link = jsonObj.getString("l");
            long dbId = jsonObj.getLong("d");
            objFinal = new PackageListItem(name, dbId, image, caption, link);
        }
        return objFinal;
    }

    public static ArrayList<PackageListItem> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<PackageListItem> items = new ArrayList<>();
        PackageListItem obj;
        for (int i = 0; i < jsonArr.length(); i++) {
            obj = getFromJson(jsonArr.getJSONObject(i));
            // contains also matches null, so at most one null from empty objects is kept. Later
            // elements equal by equals to an earlier one are dropped.
            if (!items.contains(obj)) {
                items.add(obj);
            }
        }
        return items;
    }
}

/*
 * One tab of a multi-package page: a display name and the id of the package list it shows, parsed
 * from JSON. menuItem and index are @Ignore, so Sugar stores only name and packId. The menu view
 * and position exist only in memory.
 */
package ir.synofen.manzoom.models;

import android.view.View;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPackageItem extends SugarRecord implements Serializable {
    public String name;
    public long packId;
    @Ignore
    View menuItem;
    @Ignore
    int index = 0;

    public MultiPackageItem(String name, long packId) {
        this.name = name;
        this.packId = packId;
    }

    public static MultiPackageItem getFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        // Both keys are required, and a missing "n" or "p" throws JSONException.
        long packId = jsonObj.getLong("p");
        return new MultiPackageItem(name, packId);
    }

    public static ArrayList<MultiPackageItem> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<MultiPackageItem> items = new ArrayList<>();
        for (int i=0; i<jsonArr.length(); i++) {
            MultiPackageItem obj = MultiPackageItem.getFromJson(jsonArr.getJSONObject(i));
            // An item equal to one already listed is skipped, keeping the first.
            if (!items.contains(obj))
                items.add(obj);
        }

        return items;
    }

    public void setMenuView(View menuItem) {
        this.menuItem = menuItem;
    }

    public View getMenuView() {
        return menuItem;
    }

    public void setIndex(int i) {
        index = i;
    }

    public int getIndex() {
        return index;
    }
}

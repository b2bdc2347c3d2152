/*
 * Represents a named, horizontally scrolling set of items that is parsed from JSON, stored with
 * Sugar ORM and rendered into a home-screen row. getFromJson returns null for an empty object, and
 * handleView turns that null into a hidden row. Otherwise renderToView binds the title, a reversed
 * horizontal RecyclerView of the items and a header tap that opens the list page. loadItems
 * reloads items from the database by this record's Sugar id.
 */
package ir.synofen.manzoom.models;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.home.HomeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageList extends SugarRecord implements Serializable {

    public String name = "";
    public long dbId;
    @Ignore
    public List<PackageListItem> items = new ArrayList<>();

    // Sugar builds the rows it reads back with this constructor.
    public PackageList() {
    }

    public PackageList(String name, long dbId, ArrayList<PackageListItem> items) {
        this.name = name;
        this.dbId = dbId;
        this.items = items;
    }

    public PackageList(long dbId) {
        this.dbId = dbId;
    }

    /**
     * Relative path built from the server id; for example, dbId 42 gives "package_list/42".
     */
    public String getUrl() {
        return "package_list/" + dbId;
    }

    public static PackageList getFromJson(JSONObject jsonObj) throws JSONException {
        PackageList objFinal;
        // An empty object means no list, and the caller gets null rather than an exception. Any
        // other object must carry "n", "d" and "i".
        if (jsonObj.length() == 0) {
            objFinal = null;
        } else {
            String name = jsonObj.getString("n");
            long dbId = jsonObj.getLong("d");
            ArrayList<PackageListItem> items = PackageListItem.parseArrayFromJson(jsonObj.getJSONArray("i"));
            objFinal = new PackageList(name, dbId, items);
        }
        return objFinal;
    }

    public void renderToView(View row, HomeActivity act) {
        final HomeActivity activity = act;
        final PackageList mySelf = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens 300 ms after the tap, posted on a Handler bound to the looper of
                // the thread running onClick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.goToPackageListPage(mySelf);
                    }
                }, 300);
            }
        };

        TextView textView = (TextView) row.findViewById(R.id.title);
        textView.setText(Html.fromHtml("<b>" + this.name + "</b>"));
        row.findViewById(R.id.header).setOnClickListener(listener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(row.getContext(), LinearLayoutManager.HORIZONTAL, false);
        ((LinearLayoutManager) mLayoutManager).setReverseLayout(true);
        RecyclerView recycler = (RecyclerView) row.findViewById(R.id.recycler);
        recycler.setLayoutManager(mLayoutManager);
        PackageItemAdapter mAdapter = new PackageItemAdapter(this.items, act);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(mAdapter);
    }


    public static void handleView(PackageList pList, View row, HomeActivity act) {

        if (pList != null) {
            row.setVisibility(View.VISIBLE);
            pList.renderToView(row, act);
        } else {
            row.setVisibility(View.GONE);
        }

    }

    /**
     * Wraps a bare item list, such as a News item's related items, in an unnamed list with id 0 so
     * it can go through renderToView. getUrl on it gives "package_list/0".
     */
    public static PackageList createFromList(ArrayList<PackageListItem> relatedItems) {
        return new PackageList("", 0, relatedItems);
    }

    public void loadItems() {
        // Matches the pack column against Sugar's own row id from getId, not dbId, so it finds
        // only items saved with this stored record as their pack. Results come back in row-id
        // order and replace the current list.
        items = Select.from(PackageListItem.class).where(Condition.prop("pack").eq(this.getId())).orderBy("id").list();
    }
}

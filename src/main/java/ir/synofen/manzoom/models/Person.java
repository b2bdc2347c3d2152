/*
 * Describes a person parsed from JSON, built on BasePicModel, whose inherited name, brief and
 * count fields it fills. getFromJson tolerates missing keys except the id, and refreshFields
 * updates an existing object from a stricter response. startIndent and goToPage both open
 * PersonDetail with this object as the "person" extra. The fav flag is held here and changed
 * through setFav or JSON.
 */
package ir.synofen.manzoom.models;

import android.app.Activity;
import android.content.Intent;

import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.person.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends BasePicModel implements Serializable {

    public String code = "";
    public String image = "";
    public String appImage = "";
    public String bornImage = "";
    public long dbId = 0;
    public String bio = "";
    public boolean fav = false;

    // Sugar builds the rows it reads back with this constructor.
    public Person() {
    }

    /**
     * personCatCode is stored in code; name, brief and the two counts go to inherited fields.
     */
    public Person(String name,
           String image,
           String appImage,
           long dbId,
           String brief,
           String bornImage,
           int imagesCount,
           int videosCount,
           String personCatCode,
           boolean fav) {
        this.name = name;
        this.image = image;
        this.appImage = appImage;
        this.dbId = dbId;
        this.brief = brief;
        this.bornImage = bornImage;
        this.imagesCount = imagesCount;
        this.videosCount = videosCount;
        this.code = personCatCode;
        this.fav = fav;
    }

    public Person(long dbId) {
        this.dbId = dbId;
    }

    public Person(String personCatCode) {
        this.code = personCatCode;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    /**
     * Every key is required and read with a getter that throws when it is missing. brief and
     * bornImage are not touched, so they keep their earlier values.
     */
    public void refreshFields(JSONObject jsonObj) throws JSONException {

        this.dbId = jsonObj.getLong("d");
        this.code = jsonObj.getString("co");
        this.name = jsonObj.getString("n");
        this.image = jsonObj.getString("i");
        appImage = jsonObj.getString("ai");
        imagesCount = jsonObj.getInt("ic");
        videosCount = jsonObj.getInt("vc");
        fav = jsonObj.getBoolean("f");
    }


    public static Person getFromJson(JSONObject jsonObj) throws JSONException {
        // Only "d" is required. Other missing keys fall back to the opt defaults (an empty string,
        // 0 or false), so a partial object still parses.
        String cat_code = jsonObj.optString("co");
        String name = jsonObj.optString("n");
        String brief = jsonObj.optString("b");
        String image = jsonObj.optString("i");
        String appImage = jsonObj.optString("ai");
        String bornImage = jsonObj.optString("ib");
        int images_count = jsonObj.optInt("ic");
        int video_count = jsonObj.optInt("vc");
        long dbId = jsonObj.getLong("d");
        boolean fav = jsonObj.optBoolean("f");
        return new Person(name, image, appImage, dbId, brief, bornImage, images_count, video_count, cat_code, fav);
    }

    public static ArrayList<Person> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<Person> persons = new ArrayList<>();
        Person person;
        for (int i = 0; i < jsonArr.length(); i++) {
            person = getFromJson(jsonArr.getJSONObject(i));
            // Persons equal by equals to one already collected are skipped, keeping input order.
            if (!persons.contains(person)) {
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * Opens the same screen with the same extra as goToPage, but takes a HomeActivity.
     */
    public void startIndent(HomeActivity act) {
        Intent intent = new Intent(act, PersonDetail.class);
        intent.putExtra("person", Person.this);
        act.startActivity(intent);
    }

    @Override
    public String getPageImage() {
        return appImage;
    }

    @Override
    public boolean isFav() {
        return false;
    }

    @Override
    public void goToPage(Activity act) {
        Intent intent = new Intent(act, PersonDetail.class);
        intent.putExtra("person", Person.this);
        act.startActivity(intent);
    }

    public void setFav(boolean b) {
        fav = b;
    }
}

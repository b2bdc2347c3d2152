/*
 * Carries one photo parsed from JSON together with the persons tagged in it and the movie it
 * belongs to. It is plain Serializable and not a Sugar record, so it is not stored in the
 * database. getFromJson reads one object, and parseArrayFromJson builds a list from an array.
 */
package ir.synofen.manzoom.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {

    public String name;
    public String image;
    public String bigImage;
    public long dbId;
    public String fileName = "";
    public String imageType = "";
    public String movieName = "";
    public String movieTitle = "";
    public long movieId = 0;
    public ArrayList<Person> persons = new ArrayList<>();

    /**
     * Parameter order differs from field order: dbId comes third, bigImage fourth and movieTitle
     * last, so calls must follow this order.
     */
    public Photo(String name,
          String image,
          long dbId,
          String bigImage,
          String fileName,
          String imageType,
          String movieName,
          long movieId,
          ArrayList<Person> persons, String movieTitle) {
        this.name = name;
        this.image = image;
        this.bigImage = bigImage;
        this.dbId = dbId;
        this.fileName = fileName;
        this.imageType = imageType;
        this.movieName = movieName;
        this.movieId = movieId;
        this.persons = persons;
        this.movieTitle = movieTitle;
    }

    /**
     * Every key is required. "pe" is parsed with Person.parseArrayFromJson, so a nested person
     * without its "d" key makes the whole photo fail.
     */
    public static Photo getFromJson(JSONObject jsonObj) throws JSONException {
        String name = jsonObj.getString("n");
        String image = jsonObj.getString("i");
        String bigImage = jsonObj.getString("b");
        String file_name = jsonObj.getString("f");
        String type = jsonObj.getString("ty");
        String mName = jsonObj.getString("mn");
        String mTitle = jsonObj.getString("mt");
        long mId = jsonObj.getLong("mi");
        ArrayList<Person> persons = Person.parseArrayFromJson(jsonObj.getJSONArray("pe"));
        long dbId = jsonObj.getLong("d");
        return new Photo(name, image, dbId, bigImage, file_name, type, mName, mId, persons, mTitle);
    }

    public static ArrayList<Photo> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<Photo> items = new ArrayList<>();
        Photo obj;
        for (int i = 0; i < jsonArr.length(); i++) {
            obj = Photo.getFromJson(jsonArr.getJSONObject(i));
            // Skips photos equal by equals to one already added, keeping input order.
            if (!items.contains(obj)) {
                items.add(obj);
            }
        }
        return items;
    }

}

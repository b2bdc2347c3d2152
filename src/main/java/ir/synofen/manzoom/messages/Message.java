/*
 * Holds one pushed message as a Sugar ORM record and turns server JSON into messages, leaving out
 * those already stored. getFromJson parses one object and decides whether to save it, and
 * parseArrayFromJson gathers the results that are not null. startIndent opens whatever the
 * message's link names. A link has the form "Type:value", where Type picks a detail activity, an
 * external URL, a HomeActivity page or an internal section.
 */
package ir.synofen.manzoom.messages;

import android.content.Intent;
import android.net.Uri;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.News;
import ir.synofen.manzoom.models.PackageList;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Review;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.news.NewsDetailAct;
import ir.synofen.manzoom.other_page.AboutAct;
import ir.synofen.manzoom.other_page.ContactAct;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.review.ReviewDetailAct;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so a Message can be passed as an Intent extra, as MessageHandler does.
 */
public class Message extends SugarRecord implements Serializable {

    public String title;
    public String text;
    public long movieId;
    /**
     * Server-side id, separate from the row id Sugar assigns on save; duplicate checks compare it
     * through the "db_id" column.
     */
    public long dbId;

    /**
     * An empty link means there is no target: MessageAct then shows a dialog instead of calling
     * startIndent.
     */
    public String link = "";
    public String message;
    /**
     * A non-empty value marks a setting message, and "11" marks a newsletter dialog, as
     * isNewsletterDialog checks.
     */
    public String relatedSetting = "";
    public String image = "";
    public boolean isRead = false;
    /**
     * Only rows with this flag set are listed by MessageAct.
     */
    public boolean hasSave = false;

    // Sugar builds the rows it reads back with this constructor.
    public Message() {
    }

    public Message(String title, String text,
                   long movieId,
                   long dbId,
                   String link,
                   String message,
                   boolean hasSave,
                   String relatedSetting,
                   String image) {

        this.title = title;
        this.text = text;
        this.movieId = movieId;
        this.dbId = dbId;
        this.link = link;
        this.message = message;
        this.hasSave = hasSave;
        this.relatedSetting = relatedSetting;
        this.image = image;
    }

    /**
     * Uses equals, so only the exact text "11" matches, with no surrounding spaces.
     */
    public boolean isNewsletterDialog() {

        return relatedSetting.equals("11");
    }

    /**
     * All nine keys are required; a missing one throws JSONException. A negative "i" returns the
     * message without saving it or checking for duplicates. Otherwise the method returns null when
     * a stored row has the same db_id, or, for a setting message, a stored row with the same link
     * and a non-empty related_setting. In every other case the message is saved and returned.
     */
    public static Message getFromJson(JSONObject jsonObj) throws JSONException {

        String name = jsonObj.getString("n");
        String text = jsonObj.getString("t");
        String link = jsonObj.getString("l");
        String message = jsonObj.getString("me");
        String relatedSetting = jsonObj.getString("rs");
        String image = jsonObj.getString("im");
        boolean hasSave = jsonObj.getBoolean("s");
        long movieId = jsonObj.getLong("m");
        long dbId = jsonObj.getLong("i");
        Message item = new Message(name, text, movieId, dbId, link, message, hasSave, relatedSetting, image);


        // Example: db_id 42 with link "News:7" and related_setting "3" is saved only if no row has
        // db_id 42 and no row with link "News:7" has a non-empty related_setting.
        if (dbId < 0) {

            return item;
        } else {

            // is new message

            if ((Select.from(Message.class).where(
                    Condition.prop("db_id").eq(item.dbId)).count() == 0) &&
                    (item.relatedSetting.equals("") || Select.from(Message.class).where(
                            Condition.prop("link").eq(item.link),
                            Condition.prop("related_setting").notEq("")
                    ).count() == 0)) {

                // save to db
                item.save();
            } else {

                // don't save to db

                item = null;
            }
        }

        // Null here means the message was skipped as already stored, so callers must check for it.
        return item;
    }

    /**
     * Entries that getFromJson rejects are dropped, and so are entries that contains finds already
     * in the list. A JSONException in any entry stops the whole array, and messages saved before
     * it stay stored.
     */
    public static ArrayList<Message> parseArrayFromJson(JSONArray jsonArr) throws JSONException {

        ArrayList<Message> items = new ArrayList<>();

        for (int i = 0; i < jsonArr.length(); i++) {

            Message obj = getFromJson(jsonArr.getJSONObject(i));
            if ((obj != null) && (!items.contains(obj))) {

                items.add(obj);
            }
        }

        return items;
    }

    /**
     * Example: "News:42" gives type 2 and starts NewsDetailAct with new News(42); an unknown type
     * gives -1, builds no intent and does nothing.
     */
    public void startIndent(HomeActivity act) {

        String[] linkParts = link.split(":");
        String typeName = linkParts[0];
        int linkType = typeName.equals("BaseMovie") ? 0 :
                (typeName.equals("Person") ? 1 :
                        (typeName.equals("News") ? 2 :
                                (typeName.equals("Review") ? 3 :
                                        (typeName.equals("EXT") ? 4 :
                                                (typeName.equals("PackageList") ? 5 :
                                                        (typeName.equals("MultiPackage") ? 6 :
                                                                (typeName.equals("INT") ? 7 : -1)))))));

        Intent intent = null;

        switch (linkType) {

            case 0:
                // Long.valueOf throws NumberFormatException when the part after the colon is not a
                // number, and a link with no colon throws ArrayIndexOutOfBoundsException here.
                long dbId = Long.valueOf(linkParts[1]);
                intent = new Intent(act, MovieDetail.class);
                intent.putExtra("movie", new BaseMovie(dbId));
                intent.putExtra("link", link);
                break;
            case 1:
                dbId = Long.valueOf(linkParts[1]);
                intent = new Intent(act, PersonDetail.class);
                intent.putExtra("person", new Person(dbId));
                break;
            case 2:
                dbId = Long.valueOf(linkParts[1]);
                intent = new Intent(act, NewsDetailAct.class);
                intent.putExtra("news", new News(dbId));
                break;
            case 3:
                dbId = Long.valueOf(linkParts[1]);
                intent = new Intent(act, ReviewDetailAct.class);
                intent.putExtra("review", new Review(dbId));
                break;
            case 4:
                String url = link.substring(link.indexOf(":") + 1);
                Uri webpage = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, webpage);
                break;
            // Types 5 and 6 and most INT positions move within the given HomeActivity and leave
            // intent null.
            case 5:
                dbId = Long.valueOf(linkParts[1]);
                act.goToPackageListPage(new PackageList(dbId));
                break;
            case 6:
                dbId = Long.valueOf(linkParts[1]);
                act.goToMultiPackagePage("multi_package/" + dbId);
                break;
            case 7:
                // Positions 6 and 7 open separate activities; any position not listed has no
                // effect.
                int pos = Integer.valueOf(linkParts[1]);
                switch (pos) {
                    case 1:
                        act.goToHome();
                        break;
                    case 3:
                        act.goToMovies();
                        break;
                    case 5:
                        act.goToSearch();
                        break;
                    case 6:
                        intent = new Intent(act, AboutAct.class);
                        break;
                    case 7:
                        intent = new Intent(act, ContactAct.class);
                        break;
                    case 2:
                        act.goToWriting();
                        break;
                    case 4:
                        act.goToMedia();
                        break;
                }
                break;
        }

        // Only the branches that built an intent start an activity.
        if (intent != null) {

            act.startActivity(intent);
        }
    }
}

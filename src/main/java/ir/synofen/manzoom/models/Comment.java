/*
 * A user comment with its reply tree, parsed from JSON and not stored in the database. getFromJson
 * reads one object and recurses into its "c" array through parseCommentsFromJson, so replies nest
 * as deep as the JSON does. panelHeight and row keep per-comment layout state set by the screen
 * that draws it.
 */
package ir.synofen.manzoom.models;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    public long dbId;
    public int likeCount;
    public String user;
    public String text;
    public String date;
    public boolean mine;
    public ArrayList<Comment> commentChildren;
    public String rate;
    public String avatarPath = "";
    public int panelHeight;
    public View row;

    public Comment(long dbId, int likeCount, String user, String text, String date, boolean mine, ArrayList<Comment> commentChildren, String rate, String avatarPath) {
        this.dbId = dbId;
        this.likeCount = likeCount;
        this.user = user;
        this.text = text;
        this.date = date;
        this.mine = mine;
        this.commentChildren = commentChildren;
        this.rate = rate;
        this.avatarPath = avatarPath;
    }

    public static Comment getFromJson(JSONObject commentObj) throws JSONException {
        long dbId = commentObj.getLong("i");
        int likeCount = commentObj.getInt("l");
        String user = commentObj.getString("u");
        String text = commentObj.getString("t");
        String date = commentObj.getString("d");
        boolean mine = commentObj.getBoolean("m");
        // Replies are parsed before the remaining fields, and an exception in any nested reply
        // propagates out of this call.
        ArrayList<Comment> commentChildren = Comment.parseCommentsFromJson(commentObj.getJSONArray("c"));
        String rate = commentObj.getString("r");
        String avatarPath = commentObj.getString("ap");
        return new Comment(dbId, likeCount, user, text, date, mine, commentChildren, rate, avatarPath);
    }

    public static ArrayList<Comment> parseCommentsFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<Comment> comments = new ArrayList<>();
        for (int i=0; i<jsonArr.length(); i++) {
            Comment comment = Comment.getFromJson(jsonArr.getJSONObject(i));
            // Of two entries with the same id only the first is kept, so ids 4, 7, 4 give a list
            // of 4 and 7.
            if (!comments.contains(comment))
                comments.add(comment);
        }

        return comments;
    }

    // Comments are the same when their ids are, so parseCommentsFromJson skips a repeated id and
    // CommentRenderer drops polled comments it lists already.
    @Override
    public boolean equals(Object o) {
        return o instanceof Comment && ((Comment) o).dbId == dbId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves, so equal ids give equal hashes;
        // id 5 gives 5.
        return (int) (dbId ^ (dbId >>> 32));
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
    }

    public void setLayout(View row) {
        this.row = row;
    }
}

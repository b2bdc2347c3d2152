/*
 * Serializable evaluation question holding its database id, text, keyword, color, a float rate and
 * a count. The rate is parsed from a string in the constructor.
 */
package ir.synofen.manzoom.evaluate;

import java.io.Serializable;

public class Question implements Serializable {

    public long dbId = 0;
    public float rate = 0;
    public int count = 0;
    public String text = "";
    public String keyword = "";
    public String color = "";

    public Question(long dbId, String text, String keyword, String color, String rate, int count) {
        this.dbId = dbId;
        this.text = text;
        // For example "3.5" becomes 3.5f. A non-numeric string throws NumberFormatException, and
        // null throws NullPointerException.
        this.rate = Float.valueOf(rate);
        this.keyword = keyword;
        this.color = color;
        this.count = count;
    }
}

/*
 * Serializable pair of a question's database id and the chosen answer code.
 */
package ir.synofen.manzoom.evaluate;

import java.io.Serializable;

public class Answer implements Serializable {

    long dbId = 0;
    int answer = 0;

    public Answer(long dbId, int answer) {
        this.dbId = dbId;
        this.answer = answer;
    }
}

/*
 * Declares two no-argument hooks, one run after a comment send and one after comments load.
 */
package ir.synofen.manzoom.comment;

public interface CommentListener {
    void afterCommentSend();
    void afterCommentsLoad();
}

/*
 * Builds and keeps up to date a list of comment rows inside mainLayout. It fetches the first page,
 * polls every 10 seconds for newer comments and pages older ones on request. It also posts,
 * replies to, likes, reports and deletes comments. Every network call is a GetJsonTask that
 * reports back to handleJSON or onFailRequest with a request code: 0 initial load, 1 send, 2 like
 * or delete, 3 report, 7 newer, 8 older. A change to allComments ends in reCreateComments, which
 * rebuilds every row. The busy flag keeps the poll from rebuilding while a row's action panel is
 * open or a poll is already in flight. Actions that need a login store a request code on auth, and
 * afterResponse replays codes 2 and 3 once the login succeeds.
 */
package ir.synofen.manzoom.comment;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.auth.AuthHandler;
import ir.synofen.manzoom.auth.LoginListener;
import ir.synofen.manzoom.dialog.CommentReportDialog;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.dialog.YesNoDialog;
import ir.synofen.manzoom.models.Comment;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.FitImageLoadingListener;
import ir.synofen.manzoom.utils.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRenderer implements LoginListener, Callback {
    /**
     * Set by render, so callers can tell whether the poll and initial load were started.
     */
    public boolean rendered = false;
    /**
     * Chooses whether the popup's submit and the post-login replay of code 2 send a reply to
     * commentId or handle a top-level comment.
     */
    boolean isReply = false;
    /**
     * While true, getNewerComments returns at once. It is set by getNewerComments and
     * showCommentPanel, and cleared by hideCommentPanel, by every response or failure and by some
     * click handlers.
     */
    boolean busy = false;
    /**
     * One action panel per rendered row, top-level and child alike. It is refilled on each rebuild
     * so hideAllPanels only reaches the rows now on screen.
     */
    ArrayList<View> panels = new ArrayList<View>();
    /**
     * Ids of comments the current user has liked. It decides each row's like icon and whether a
     * click adds or removes a like.
     */
    ArrayList<Long> likes = new ArrayList<Long>();
    PopupWindow writeComment;
    RelativeLayout writeCommentLay;
    Handler handler = new Handler();
    /**
     * Self-rescheduling poll created in render. It is nulled by onDestroy.
     */
    Runnable updateData = null;
    /**
     * Top-level comments, newest first, with replies kept in each comment's commentChildren. New
     * polls prepend to it, older pages append to it, and the initial load replaces it.
     */
    ArrayList<Comment> allComments = new ArrayList<Comment>();
    /**
     * Taken from the "m" field of the initial and older-page responses. It controls both the
     * load-more footer and loadMoreComments.
     */
    boolean hasMore = true;
    boolean isSuperuser = false;
    /**
     * Guards against a second older-page request while one is pending. It is reset by the code 8
     * response or failure.
     */
    boolean onLoadMore = false;
    ViewGroup mainLayout;
    String loadUrl;
    String sendUrl;
    /**
     * Target comment of the latest reply or like click, kept so the popup submit and the
     * post-login replay can use it.
     */
    long commentId = 0;
    /**
     * The row's liked state before the click that needed a login, so afterResponse can apply the
     * same toggle afterwards.
     */
    boolean thisIsLike = false;
    private Activity activity;
    private ViewGroup rootView;
    private LayoutInflater inflater;
    private CommentListener commentListener;
    AuthHandler auth;


    /**
     * root must be a ViewGroup, because the cast fails otherwise. The AuthHandler gets this object
     * as its listener, so login results come back to afterResponse.
     */
    public CommentRenderer(Activity act, View root, ViewGroup mainLayout, LayoutInflater inflater, String loadUrl, String sendUrl, CommentListener comListener) {
        this.activity = act;
        this.rootView = (ViewGroup) root;
        this.inflater = inflater;
        commentListener = comListener;
        this.mainLayout = mainLayout;
        this.loadUrl = loadUrl;
        this.sendUrl = sendUrl;
        auth = new AuthHandler(activity, this, 0);
    }

    public View findViewById(int id) {
        // Returns null when there is no root, so callers that cast and use the result must have a
        // root.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void render() {
        // Nothing is started without an activity or handler, which also stops render after
        // onDestroy has nulled the handler.
        if (activity == null || handler == null)
            return;
        WaitingHandler.handleStartWaiting(rootView);

        // Each run polls and then schedules itself 10 seconds later. It stops once onDestroy
        // removes it and nulls the handler, because the null check then skips the repost.
        updateData = new Runnable() {
            @Override
            public void run() {
                getNewerComments();
                if (activity != null && handler != null)
                    handler.postDelayed(updateData, 10000);
            }
        };
        rendered = true;
        // The first poll fires 10 seconds after render. The initial load below is sent at once
        // with request code 0.
        handler.postDelayed(updateData, 10000);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "2"));
        new GetJsonTask(this, loadUrl, activity, 0, "get", params).execute();

        writeCommentLay = (RelativeLayout) inflater.inflate(R.layout.write_comment, rootView, false);
        // Reply popup, 300 pixels wide and as tall as its content. Its content is replaced by the
        // inflated write_comment layout on the next line.
        writeComment = new PopupWindow(rootView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        writeComment.setContentView(writeCommentLay);
        writeComment.setOutsideTouchable(true);
        writeComment.setTouchable(true);
        // A transparent background, since ColorDrawable defaults to color 0.
        writeComment.setBackgroundDrawable(new ColorDrawable());
        writeComment.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it and is consumed. Every other touch goes on
                // to the popup normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    writeComment.dismiss();
                    return true;
                }
                return false;
            }
        });

        writeCommentLay.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) writeCommentLay.findViewById(R.id.comment_text)).getText().toString();
                // Text that trims to empty gets a prompt while the activity is alive, so a
                // whitespace-only reply is not sent.
                if (text.trim().equals("") && !activity.isFinishing()) {
                    OkDialog.getInstance(activity, "لطفا متن پیام را وارد نمایید.").show();
                } else {
                    ((EditText) writeCommentLay.findViewById(R.id.comment_text)).setText("");
                    // The is_spec value is "1" unless the checkbox is ticked. The checkbox row is
                    // shown only to superusers, see the code 0 response.
                    String isSpec = "1";
                    if (((CheckBox) writeCommentLay.findViewById(R.id.is_spec)).isChecked()) {
                        isSpec = "2";
                    }

                    writeComment.dismiss();

                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The same <b>-wrapped, normalized text format is used by every send path in
                    // this class.
                    params.add(new BasicNameValuePair("text", TextUtils.normalized("<b>" + text + "</b>")));
                    params.add(new BasicNameValuePair("is_spec", isSpec));
                    // A reply goes to sendUrl plus "/" plus the target id, for example sendUrl "x"
                    // with commentId 42 posts to "x/42". A top-level comment goes to sendUrl
                    // itself. Both use request code 1.
                    if (isReply) {
                        WaitingHandler.handleStartWaiting(rootView);
                        new GetJsonTask(CommentRenderer.this, sendUrl + "/" + commentId, activity, 1, "post", params).execute();
                    } else {
                        WaitingHandler.handleStartWaiting(rootView);
                        new GetJsonTask(CommentRenderer.this, sendUrl, activity, 1, "post", params).execute();
                    }
                }
            }
        });
        // The page-level send button posts a top-level comment from the root's own comment_text
        // field, not from the popup.
        findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and isReply are set before the login check, so a login started here
                // comes back to afterResponse as code 2 and posts this same field.
                auth.requestCode = 2;
                isReply = false;
                if (auth.session.isLoggedIn()) {
                    String text = ((EditText) findViewById(R.id.comment_text)).getText().toString();
                    if (text.trim().equals("") && !activity.isFinishing()) {
                        OkDialog.getInstance(activity, "لطفا متن پیام را وارد نمایید.").show();
                    } else {
                        ((EditText) findViewById(R.id.comment_text)).setText("");

                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("text", TextUtils.normalized("<b>" + text + "</b>")));
                        WaitingHandler.handleStartWaiting(rootView);
                        new GetJsonTask(CommentRenderer.this, sendUrl, activity, 1, "post", params).execute();
                    }
                } else
                    auth.loginRequired();


            }
        });
        // A tap on empty space in the root closes any open action panel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
            }
        });

    }

    /**
     * Full rebuild: every view, including the load-more footer, is removed and the whole list is
     * rendered again, and so are the panels kept for hideAllPanels. The footer is appended only
     * while hasMore is true.
     */
    public void reCreateComments() throws JSONException {
        if (activity == null)
            return;
        mainLayout.removeAllViews();
        panels.clear();
        // Top-level comments use the parent row layout. renderCommentItem then adds their replies,
        // in order, right below each one in the same flat layout.
        renderCommentChildren(allComments, true);
        if (hasMore) {
            // A new footer is inflated on each rebuild because removeAllViews dropped the previous
            // one.
            View loadMore = inflater.inflate(R.layout.comment_load_more, mainLayout, false);
            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreComments();
                }
            });
            mainLayout.addView(loadMore);
        }
    }

    public void loadMoreComments() {
        // A request already pending, or no older comments left, makes this a no-op. An empty list
        // has no cursor to page from.
        if (onLoadMore || !hasMore)
            return;
        if (allComments == null || allComments.size() <= 0)
            return;
        onLoadMore = true;
        // The oldest listed comment's id is the cursor. If the list ends with id 120, "l" is sent
        // as 120 and the reply is appended under code 8.
        long lastId = allComments.get(allComments.size() - 1).dbId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "2"));
        params.add(new BasicNameValuePair("l", String.valueOf(lastId)));
        WaitingHandler.handleStartWaiting(rootView);
        new GetJsonTask(CommentRenderer.this, loadUrl, activity, 8, "get", params).execute();
    }

    /**
     * Renders in list order. Each item renders its own children, so the whole reply tree is
     * flattened into mainLayout depth-first.
     */
    public void renderCommentChildren(ArrayList<Comment> comments, boolean isMain) throws JSONException {
        for (Comment comment : comments) {
            renderCommentItem(comment, isMain);
        }
    }

    public void renderCommentItem(final Comment comment, boolean isMain) throws JSONException {
        // Only top-level rows use the parent layout. Replies at any depth use the child layout.
        final int layout = isMain ? R.layout.comment_parent_item : R.layout.comment_child_item;

        View row = inflater.inflate(layout, mainLayout, false);

        ((TextView) row.findViewById(R.id.name)).setText(Html.fromHtml("<b>" + comment.user + "</b>"));
        ((TextView) row.findViewById(R.id.body_text)).setText(Html.fromHtml("<b>" + comment.text + "</b>"));
        ((TextView) row.findViewById(R.id.date)).setText(Html.fromHtml(comment.date));
        // A zero count shows nothing. Any other count shows as a green "+n".
        if (comment.likeCount == 0)
            ((TextView) row.findViewById(R.id.like_count)).setText("");
        else
            ((TextView) row.findViewById(R.id.like_count)).setText(Html.fromHtml("<font color='#00b37b'> +" + comment.likeCount + "</font>"));
        ImageView userImage = (ImageView) row.findViewById(R.id.user_image);

        ImageLoader.getInstance().displayImage(comment.avatarPath, userImage, new FitImageLoadingListener());
        // With no rate, both rate images are hidden. Otherwise only the clip level of rate_h is
        // set.
        if (comment.rate == null || comment.rate.isEmpty()) {
            ((ImageView) row.findViewById(R.id.rate_h)).setVisibility(View.GONE);
            ((ImageView) row.findViewById(R.id.rate_d)).setVisibility(View.GONE);
        } else {
            ImageView img = ((ImageView) row.findViewById(R.id.rate_h));
            ClipDrawable mImageDrawable = (ClipDrawable) img.getDrawable();

            // ClipDrawable levels run from 0 to 10000, so a rate of "2.5" becomes level 2500 and
            // shows a quarter of the drawable. A rate that is not numeric throws
            // NumberFormatException.
            int rateAspect = (int) (Float.valueOf(comment.rate) * 1000);
            mImageDrawable.setLevel(rateAspect);
        }
        // Read once per render and captured by the click handler. Until the next rebuild, a second
        // click on the same row still sees the old state.
        final boolean isLike = likes.contains(comment.dbId);
        final View commentPanel = row.findViewById(R.id.com_panel);

        // The height is only known after layout, so it is read in a posted runnable rather than
        // right after inflating.
        commentPanel.post(new Runnable() {
            @Override
            public void run() {
                comment.setPanelHeight(commentPanel.getHeight());
            }
        });
        final ImageView favComment = (ImageView) commentPanel.findViewById(R.id.fav_com);
        ImageView backComment = (ImageView) commentPanel.findViewById(R.id.back_com);
        ImageView replyComment = (ImageView) commentPanel.findViewById(R.id.reply_com);
        ImageView reportComment = (ImageView) commentPanel.findViewById(R.id.report_com);

        // The icon reflects whether the user has liked this comment.
        if (isLike) {
            favComment.setImageDrawable(activity.getResources().getDrawable(R.drawable.not_fav_com));
        } else {
            favComment.setImageDrawable(activity.getResources().getDrawable(R.drawable.fav_com));
        }

        // The report slot has three forms. On the user's own comment it shows a disabled icon with
        // no listener. For a superuser it becomes a reply button. For anyone else it opens the
        // report dialog.
        if (comment.mine) {
            reportComment.setImageResource(R.drawable.report_com_no);
        } else if (isSuperuser) {
            reportComment.setImageResource(R.drawable.reply_com);
            reportComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target id and isReply are stored before the login check, so both the
                    // popup submit and a post-login replay reply to this comment.
                    commentId = comment.dbId;
                    auth.requestCode = 2;
                    isReply = true;
                    if (auth.session.isLoggedIn()) {
                        if (writeComment.isShowing()) {
                            writeComment.dismiss();
                        } else {
                            writeComment.showAtLocation(rootView, Gravity.CENTER, 10, 10);
                            writeComment.setFocusable(true);
                            writeComment.update();
                        }
                        // Clears the busy flag that showCommentPanel set, so the next poll tick is
                        // no longer skipped.
                        busy = false;
                    } else
                        auth.loginRequired();
                }
            });
        } else
            reportComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No action is replayed after a login started here.
                    auth.requestCode = 0;
                    if (auth.session.isLoggedIn()) {
                        if (!activity.isFinishing()) {
                            new CommentReportDialog(activity) {
                                @Override
                                public void onResult(int result) {
                                    // The chosen report reason goes in "state". The response comes
                                    // back as code 3, which shows a confirmation on success.
                                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                    params.add(new BasicNameValuePair("state", "" + result));
                                    WaitingHandler.handleStartWaiting(CommentRenderer.this.rootView);
                                    new GetJsonTask(CommentRenderer.this, "report_comment/" + comment.dbId, CommentRenderer.this.activity, 3, "get", params).execute();

                                }
                            }.show();
                        }
                    } else
                        auth.loginRequired();
                }
            });
        favComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Code 3 makes a post-login afterResponse replay this like with the commentId and
                // thisIsLike stored in the else branch.
                auth.requestCode = 3;
                if (auth.session.isLoggedIn()) {
                    // The icon is flipped at once. The server call follows, and its code 2
                    // response starts a poll that rebuilds the rows.
                    if (isLike) {
                        favComment.setImageDrawable(activity.getResources().getDrawable(R.drawable.fav_com));
                    } else {
                        favComment.setImageDrawable(activity.getResources().getDrawable(R.drawable.not_fav_com));
                    }
                    // Rows are rebuilt from likes by the refresh that follows, so it keeps the new state.
                    if (isLike) {
                        likes.remove(comment.dbId);
                    } else {
                        likes.add(comment.dbId);
                    }
                    // No waiting indicator is started here, unlike for delete and report.
                    new GetJsonTask(CommentRenderer.this, "set_like/" + comment.dbId, activity, 2, "get").execute();
                    busy = false;
                } else {
                    // When not logged in, nothing changes yet. The target and its prior state are
                    // kept for afterResponse.
                    commentId = comment.dbId;
                    thisIsLike = isLike;
                    auth.loginRequired();
                }
            }
        });

        // A delete button replaces reply on the user's own comments and on every comment for a
        // superuser. Everyone else gets a reply button that opens the popup.
        if (comment.mine || isSuperuser) {
            replyComment.setImageResource(R.drawable.rm_com);

            replyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isFinishing())
                        new YesNoDialog(activity, "آیا از حذف این مورد اطمینان دارید؟") {
                            @Override
                            public void onYesClick() {
                                // The refresh that follows only adds newer comments, so the row goes here.
                                allComments.remove(comment);
                                // The comment is also removed from the replies of each top-level
                                // comment, which covers direct replies.
                                for (Comment parent : allComments) {
                                    parent.commentChildren.remove(comment);
                                }
                                WaitingHandler.handleStartWaiting(CommentRenderer.this.rootView);
                                // Code 2 makes handleJSON poll for newer comments, and that
                                // rebuild shows the list without this row.
                                new GetJsonTask(CommentRenderer.this, "rm_comment/" + comment.dbId, CommentRenderer.this.activity, 2, "get").execute();
                                CommentRenderer.this.busy = false;
                            }
                        }.show();
                }
            });
        } else
            replyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentId = comment.dbId;
                    auth.requestCode = 2;
                    isReply = true;
                    if (auth.session.isLoggedIn()) {
                        if (writeComment.isShowing()) {
                            writeComment.dismiss();
                        } else {
                            writeComment.showAtLocation(rootView, Gravity.CENTER, 10, 10);
                            writeComment.setFocusable(true);
                            writeComment.update();
                        }
                        busy = false;
                    } else
                        auth.loginRequired();
                }
            });
        // The back button closes only this row's panel.
        backComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentPanel(commentPanel);
            }
        });
        // A tap on a row closes every panel. If this row's panel was hidden, the tap then opens
        // it, so at most one panel is open at a time.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentPanel.getVisibility() == View.VISIBLE) {
                    hideAllPanels();
                    hideCommentPanel(commentPanel);
                } else {
                    hideAllPanels();
                    showCommentPanel(commentPanel);
                }
            }
        });

        // The panel is registered for hideAllPanels, and the row is attached to its comment before
        // the row's replies are added below it.
        panels.add(commentPanel);
        mainLayout.addView(row);
        comment.setLayout(row);
        renderCommentChildren(comment.commentChildren, false);
    }

    public void getNewerComments() {
        // A poll in flight or an open panel skips this tick, because a rebuild would remove the
        // open panel's row.
        if (busy)
            return;
        else
            busy = true;
        // With no comments, 0 is sent as "f". Otherwise the newest id is sent, and the code 7
        // response prepends what is newer.
        long firstId = 0;
        if (!allComments.isEmpty())
            firstId = allComments.get(0).dbId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "2"));
        params.add(new BasicNameValuePair("f", String.valueOf(firstId)));
        new GetJsonTask(CommentRenderer.this, loadUrl, activity, 7, "get", params).execute();
    }

    @Override
    public void afterResponse(boolean isLogin, int requestCode) {
        // Only successful logins are acted on. The code is whichever value was stored on auth
        // before loginRequired was called.
        if (isLogin && activity != null) {
            if (requestCode == 2) {
                // A reply replays as opening or closing the popup, because the reply text is typed
                // after login.
                if (isReply) {
                    if (writeComment.isShowing()) {
                        writeComment.dismiss();
                    } else {
                        writeComment.showAtLocation(rootView, Gravity.CENTER, 10, 10);
                        writeComment.setFocusable(true);
                        writeComment.update();
                    }
                } else {
                    // A top-level comment replays by posting the root's comment_text, as the send
                    // button would have done.
                    String text = ((EditText) findViewById(R.id.comment_text)).getText().toString();
                    if (text.trim().equals("") && !activity.isFinishing()) {
                        OkDialog.getInstance(activity, "لطفا متن پیام را وارد نمایید.").show();
                    } else {
                        ((EditText) findViewById(R.id.comment_text)).setText("");

                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("text", TextUtils.normalized("<b>" + text + "</b>")));
                        WaitingHandler.handleStartWaiting(rootView);
                        new GetJsonTask(CommentRenderer.this, sendUrl, activity, 1, "post", params).execute();
                    }
                }
            } else if (requestCode == 3) {
                // thisIsLike is the state before the click, so a liked comment is unliked and an
                // unliked one is liked. The code 2 response then polls and rebuilds the rows.
                if (thisIsLike) {
                    likes.remove(commentId);
                } else {
                    likes.add(commentId);
                }
                new GetJsonTask(CommentRenderer.this, "set_like/" + commentId, activity, 2, "get").execute();
            }
        }
    }

    protected void hideAllPanels() {
        for (View panel : panels)
            hideCommentPanel(panel);
    }

    protected void showCommentPanel(View commentPanel) {

        // Pauses the poll while the panel is open, so a rebuild cannot remove its row.
        busy = true;

        // Slides up from one panel height below its place to its place, over 300 ms.
        TranslateAnimation tr = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        tr.setDuration(300);
        commentPanel.setVisibility(View.VISIBLE);
        commentPanel.setEnabled(true);
        commentPanel.startAnimation(tr);
    }

    protected void hideCommentPanel(final View commentPanel) {
        // hideAllPanels calls this for every panel. Skipping hidden ones avoids replaying the
        // slide and clearing busy needlessly.
        if (commentPanel.getVisibility() == View.GONE)
            return;

        // Clearing busy lets the poll run again as soon as a panel starts closing.
        busy = false;
        // Slides down by one panel height. The panel is hidden and disabled only in
        // onAnimationEnd, so it stays visible during the slide.
        TranslateAnimation tr = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        tr.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                commentPanel.setVisibility(View.GONE);
                commentPanel.setEnabled(false);
            }
        });
        tr.setDuration(300);
        commentPanel.startAnimation(tr);
    }

    public void onDestroy() {
        // Removing the pending poll and nulling the handler stops further ticks, and makes render
        // return early from then on.
        if (handler != null)
            handler.removeCallbacks(updateData);
        updateData = null;
        handler = null;

    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {
        // Every response clears the waiting indicator and the busy flag first, so the polls
        // started by codes 1 and 2 below are not skipped.
        WaitingHandler.handleSuccessRequest(rootView);
        busy = false;
        if (activity == null)
            return;
        if (requestCode == 3) {
            // Only the text from the first "{" to the last "}" is parsed, so text around the JSON
            // is ignored. For "xx{...}" parsing starts at index 2. A response with no "{" throws
            // StringIndexOutOfBoundsException.
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));
            boolean success = jsonObj.optBoolean("success");
            if (success) {
                if (!activity.isFinishing()) {
                    OkDialog.getInstance(activity, "پیام مورد نظر با موفقیت گزارش شد.").show();
                }
            }
        } else if (requestCode == 2) {
            getNewerComments();
        } else if (requestCode == 1) {
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));

            String message = jsonObj.optString("m");
            String score = jsonObj.optString("score");
            boolean success = jsonObj.optBoolean("success");
            // A non-empty "m" message is shown in any case. On success a second confirmation
            // follows, naming the score when one is given.
            if (!message.equals("") && !activity.isFinishing())
                OkDialog.getInstance(activity, message).show();

            if (success) {
                if (!activity.isFinishing()) {
                    if (score != null && !score.isEmpty())
                        OkDialog.getInstance(activity, "نظر شما با موفقیت ثبت شد و " + score + " امتیاز گرفتید!").show();
                    else
                        OkDialog.getInstance(activity, "پیام شما با موفقیت ثبت شد.").show();
                }

                JSONArray jsonArr = jsonObj.getJSONArray("c");
                // The poll below adds only newer top-level comments, so a reply is put under its
                // parent here.
                for (Comment parent : allComments) {
                    // Only top-level comments are searched, so a reply is attached only when its
                    // target is one of them.
                    if (isReply && parent.dbId == commentId) {
                        parent.commentChildren.addAll(Comment.parseCommentsFromJson(jsonArr));
                    }
                }

                // Fetches any newer top-level comments. The code 7 response rebuilds the rows,
                // which also shows the reply added above.
                getNewerComments();

                commentListener.afterCommentSend();
            }

        } else if (requestCode == 7) {

            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));

            JSONArray jsonArr = jsonObj.getJSONArray("c");


            ArrayList<Comment> newComments = Comment.parseCommentsFromJson(jsonArr);

            // Newer comments go to the front to keep the newest-first order. Two polls in flight
            // together ask from the same first id, so comments already listed are dropped.
            newComments.removeAll(allComments);
            allComments.addAll(0, newComments);

            reCreateComments();

        } else if (requestCode == 8) {
            onLoadMore = false;
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));

            JSONArray jsonArr = jsonObj.getJSONArray("c");

            // Here "m" is a boolean telling whether older pages remain, unlike the message string
            // "m" read for code 1.
            hasMore = jsonObj.getBoolean("m");


            ArrayList<Comment> oldComments = Comment.parseCommentsFromJson(jsonArr);

            // Older comments go after the current ones, keeping newest-first order.
            allComments.addAll(oldComments);

            reCreateComments();
        } else if (requestCode == 0) {
            JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"),
                    jsonStr.lastIndexOf("}") + 1));

            JSONArray jsonArr = jsonObj.getJSONArray("c");
            // The ids in "l" are the comments the user has liked. They are read from the initial
            // load, and the like clicks keep them up to date.
            JSONArray likesArr = jsonObj.getJSONArray("l");

            for (int i = 0; i < likesArr.length(); i++) {
                // Ids are added to what likes already holds.
                likes.add(likesArr.getLong(i));
            }

            hasMore = jsonObj.getBoolean("m");
            // For a superuser, the popup shows its is_spec checkbox row. It also changes which
            // buttons each row gets on the rebuild below.
            isSuperuser = jsonObj.getBoolean("su");
            if (isSuperuser)
                writeCommentLay.findViewById(R.id.specLay).setVisibility(View.VISIBLE);
            else
                writeCommentLay.findViewById(R.id.specLay).setVisibility(View.GONE);

            // Replaces the list outright, so the first load sets both the order and the cursors
            // that polling and paging use.
            allComments = Comment.parseCommentsFromJson(jsonArr);

            reCreateComments();

        }

        // Called after every response that gets past the activity check, including sends, likes
        // and reports, not only after loads.
        commentListener.afterCommentsLoad();

    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask task) {
        // Background poll failures (code 7) show no failure UI. busy is still cleared so the next
        // tick retries, and a failed older page (code 8) can be asked for again.
        if (requestCode != 7)
            WaitingHandler.handleFailRequest(activity, rootView, task);
        if (requestCode == 8)
            onLoadMore = false;
        busy = false;
    }

}

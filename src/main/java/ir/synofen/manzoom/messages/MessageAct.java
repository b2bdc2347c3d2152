/*
 * Inbox screen that lists the stored messages with hasSave set, newest row first, under a custom
 * white action bar. Tapping a message with no link opens a dialog with its title and text; a
 * message with a link is handed to Message.startIndent on the running HomeActivity. It is also a
 * GetJsonTask callback: a JSON response is read as one movie and opened in MovieDetail, and a
 * failure goes to WaitingHandler.
 */
package ir.synofen.manzoom.messages;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.query.Condition;
import com.orm.query.Select;

import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.MessageDialog;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAct extends MainActivity implements ir.synofen.manzoom.tasks.Callback {

    private MessagesListAdapter adapter;
    private List<Message> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_act);

            actionBar = getSupportActionBar();
            actionBar.setTitle("صندوق پیام");
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            // The custom view replaces the default title bar, and its back control simply finishes
            // the activity.
            actionBarLayout = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);
            actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            // The custom view sits inside a Toolbar, and zero content insets let it span the bar's
            // full width.
            Toolbar parent = (Toolbar) actionBarLayout.getParent();
            parent.setContentInsetsAbsolute(0, 0);

            TextView title = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
            title.setText("صندوق پیام");

            ListView lv = (ListView) findViewById(R.id.list);
            // "-id" sorts by Sugar's row id in descending order, so the most recently saved
            // message is at position 0; the boolean column is matched against 1.
            items = Select.from(Message.class).where(Condition.prop("has_save").eq(1)).orderBy("-id").list();
            adapter = new MessagesListAdapter(this, R.layout.text_list_item, items);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The click position indexes the same list the adapter shows, so the two must
                    // stay in step.
                    Message message = items.get(i);
                    if(message.link.equals("")) {

                        MessageDialog.getInstance(MessageAct.this, message.title, message.text, "بستن").show();
                    } else {

                        // Uses the static HomeActivity.oInstance, so navigation goes through that
                        // activity rather than this one.
                        message.startIndent(HomeActivity.oInstance);
                    }
                }
            });

        setActionEvents();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key and onBackPressed both just finish, so no other back handling from the
        // parent class runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void handleJSON(String jsonStr, int requestCode) throws JSONException, StringIndexOutOfBoundsException {

        WaitingHandler.handleSuccessRequest(getWindow().getDecorView());

        // Only the text between the first '{' and the last '}' is parsed as the movie object.
        JSONObject jsonObj = new JSONObject(jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));
        BaseMovie movie = BaseMovie.getFromJson(jsonObj);
        Intent intent = new Intent(this, MovieDetail.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    @Override
    public void onFailRequest(int requestCode, GetJsonTask jsonTask) {

        // The decor view is the window root, the same view handleJSON marks as successful.
        WaitingHandler.handleFailRequest(this, getWindow().getDecorView(), jsonTask);
    }
}

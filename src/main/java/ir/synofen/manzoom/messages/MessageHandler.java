/*
 * Receives the message-list JSON, turns it into new Message rows through
 * Message.parseArrayFromJson, and shows one notification per message. After a non-empty batch it
 * records the last message's server id in Settings. On the first response ever, it also sets the
 * first-message flag. Request failures are ignored.
 */
package ir.synofen.manzoom.messages;

import android.content.Context;
import android.content.Intent;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.settings.Settings;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.utils.NotificationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageHandler implements Callback {

    private Context context;
    /**
     * Read again from settings on every sendMessage call, so it holds only the last value read.
     */
    static String newsletter_seen = "";

    public MessageHandler() {

        super();
        // Without a context given, the application's own is used for the settings and notifications.
        this.context = App.getContext();
    }

    public MessageHandler(Context context) {

        this.context = context;
    }

    //handle content
    @Override
    public void handleJSON(String result, int resultType)
            throws JSONException, StringIndexOutOfBoundsException {

        // Only the text from the first '[' to the last ']' is parsed, so a missing '[' makes
        // substring throw the declared StringIndexOutOfBoundsException.
        JSONArray jsonArr = new JSONArray(result.substring(result.indexOf("["),
                result.lastIndexOf("]") + 1));



        // send message
        ArrayList<Message> messages = Message.parseArrayFromJson(jsonArr);
        // The flag is set whether or not this response held any messages.
        boolean isFirstMessage = Settings.isFirstMessage(context);
        if (isFirstMessage) {
            Settings.setFirstMessage(context);
        }
        if (messages.size() > 0) {

            createNotification(messages);
            // The last element is the last one in server order, since parseArrayFromJson keeps
            // that order.
            Settings.setLastMessageId(context, messages.get(messages.size() - 1).dbId);
        }
    }

    public void createNotification(ArrayList<Message> messages) {

        for (Message item : messages) {

            // creating message
            MessageHandler.sendMessage(context, item);
        }
    }

    public static void sendMessage(Context context, Message message) {

        newsletter_seen = Settings.getStringVal(context, "NEWSLETTER_SEEN_KEY", "");
        // Skips a newsletter-dialog message once NEWSLETTER_SEEN_KEY holds "1"; every other
        // message is shown.
        if(!(newsletter_seen.equals("1") && message.isNewsletterDialog())) {

            String title = message.title;
            String text = message.text;
            // The Sugar row id is also the notification id, so each saved message gets its own
            // notification, and a repeated id replaces the earlier one.
            int notifyId = message.getId().intValue();
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("message", message);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the top and closes the
            // activities above it; the message goes along as a Serializable extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationUtils notificationUtils = new NotificationUtils(context);
            notificationUtils.showNotificationMessage(
                    notifyId, title,
                    text,
                    intent, message.image);
        }
    }

    @Override
    public void onFailRequest(int requestType, GetJsonTask jsonTask) {

    }
}

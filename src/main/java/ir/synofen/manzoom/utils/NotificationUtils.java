/*
 * Posts a message notification whose tap opens the given intent. If an image URL is given, it
 * posts the notification a second time under the same id once the image has loaded, now with the
 * picture in its expanded view. showNotificationMessage builds the PendingIntent once and passes
 * it to show for both posts, so both versions open the same target.
 */
package ir.synofen.manzoom.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.synofen.manzoom.R;

/**
 * Shows a message as a notification that opens the given intent at once. With an image URL the
 * image is loaded after that, and the notification is shown again with it as a big picture.
 */
public class NotificationUtils {
    /**
     * The same id is used to create the channel and to build every notification, so the two always
     * match.
     */
    private static final String CHANNEL_ID = "messages";
    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(final int id, final String title, final String text, Intent intent, String imageUrl) {
        // The notification id is also the request code, so messages with different ids get
        // separate PendingIntents. FLAG_UPDATE_CURRENT lets a repeated id replace the earlier
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The plain version goes up first, so the message appears even if the image never loads.
        // Only onLoadingComplete is overridden, so on a failed load this version stays.
        show(id, title, text, pendingIntent, null);
        if (imageUrl == null || imageUrl.isEmpty())
            return;
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The same id replaces the plain notification instead of adding a second one, and
                // setOnlyAlertOnce keeps this repost from alerting again.
                show(id, title, text, pendingIntent, loadedImage);
            }
        });
    }

    private void show(int id, String title, String text, PendingIntent pendingIntent, Bitmap image) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API level 26. Creating an existing channel id again
        // does not duplicate it, so this runs on every post.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "پیام ها",
                    NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_action)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        // Only a loaded bitmap switches to the big picture style, and the text is repeated as its
        // summary.
        if (image != null)
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(text));
        manager.notify(id, builder.build());
    }
}

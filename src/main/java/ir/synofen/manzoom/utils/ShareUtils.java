/*
 * Hands a plain text to whichever app the user picks in the system share chooser.
 */
package ir.synofen.manzoom.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    /**
     * Opens the share chooser for a plain text. NEW_TASK lets the application context start it.
     */
    public static void SendText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the send intent in a chooser makes the system ask the user each time.
        Intent chooser = Intent.createChooser(send, "اشتراک گذاری");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

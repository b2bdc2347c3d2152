/*
 * Copies plain text to the system clipboard. Before Honeycomb it uses the old text clipboard, and
 * from Honeycomb on it uses ClipData.
 */
package ir.synofen.manzoom.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class MyClipboardManager {
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean copyToClipboard(Context context, String text) {

		boolean ok = false;
		// Any exception is swallowed and leaves ok false, so callers see failure only through the
		// return value.
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
			{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else 
			{
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("message", text);
				clipboard.setPrimaryClip(clip);
			}
			ok = true;
		} catch (Exception e) {}

		return ok;
	}
}

/*
 * Copies a string to the system clipboard, using the ClipData API on API level 11 (Honeycomb) and
 * later, and the older text-only clipboard service before that.
 */
package jp.zalrevan.calculator.calzo.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtil {

	public static void setClipboard(Context context, String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			saveRecent(context, text);
		} else {
			saveLegacy(context, text);
		}
	}

	// Android3.0以降 Clipboard Framework 対応
	private static void saveRecent(Context context, String text) {
		ClipData.Item item = new ClipData.Item(text);
		// The label names the clip and the MIME list marks it as plain text.
		ClipDescription description = new ClipDescription("Calzo Value", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
		ClipData clip = new ClipData(description, item);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clip);
	}

	// Android2.x まで対応
	@SuppressWarnings("deprecation")
	private static void saveLegacy(Context context, String text) {
		// Older platforms return this legacy class from the same clipboard service name.
		android.text.ClipboardManager clipboard 
		= (android.text.ClipboardManager)
		context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

}

/*
 * Shows toasts from any thread. On the main thread the toast is shown at once; from any other
 * thread it is posted to a Handler on the main looper.
 */
package com.landalia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toast，任意线程可调用 */
public class T {
	public static void showShort(Context context, int resId) {
		show(context, context.getText(resId), Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getText(resId), duration);
	}

	private static void show(final Context context, final CharSequence message, final int duration) {
		// Comparing loopers tells whether the caller is on the UI thread. Resource ids have
		// already been resolved to text on the calling thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}
}

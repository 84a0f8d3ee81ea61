/*
 * Application subclass that, at process start, publishes itself in a static field and restores the
 * last account name into NpcCommon. It then loads contacts into FList, registers FList as the P2P
 * listener and sets up the default image loader. It also shows and hides one download
 * notification. The notification always uses the same id, so each progress update replaces the
 * previous one and a cancel removes whichever is shown.
 */
package com.landalia.global;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cu2new.R;
import com.landalia.data.SharedPreferencesManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.core.P2PHandler;

public class MyApp extends Application {
	public static MyApp app;
	private static final int DOWN_NOTIFICATION_ID = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		NpcCommon.mThreeNum = SharedPreferencesManager.getInstance().getData(this, "gwell", "recentName");
		FList.getInstance().loadContacts();
		P2PHandler.getInstance().setListener(FList.getInstance());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 下载通知：17 进度，19 失败 */
	public void showDownNotification(int what, int progress) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name));
		// Any value other than 17 gets the failure text. The failure notice cancels itself when
		// tapped, while the progress notice stays ongoing.
		if (what == 17) {
			builder.setContentText(getString(R.string.down_progress, progress))
					.setProgress(100, progress, false).setOngoing(true);
		} else {
			builder.setContentText(getString(R.string.down_failed_notify)).setAutoCancel(true);
		}
		getNotificationManager().notify(DOWN_NOTIFICATION_ID, builder.getNotification());
	}

	public void hideDownNotification() {
		getNotificationManager().cancel(DOWN_NOTIFICATION_ID);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

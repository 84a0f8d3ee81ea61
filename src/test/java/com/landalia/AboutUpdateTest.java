/*
 * Exercises the About and version-update screens against a local test server started with
 * arguments. check logs in, opens the About screen, verifies the shown version, taps the check
 * button and returns the loading dialog. updateDialog and waitUpdate then wait until the newest
 * dialog is no longer a NormalDialog, which is taken as the update dialog. The tests cover no
 * newer version, downloading and opening the installer, and a failed download. Notification id 1
 * matches the id MyApp uses for its download notification.
 */
package com.landalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.AboutNewCuActivity;
import com.landalia.activity.Activity_More;
import com.landalia.activity.FalaAboutActivity;
import com.landalia.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutUpdateTest extends TestSupport {

	@Test
	public void falaAboutOpensFromMoreAndBackCloses() throws Exception {
		startServer();
		login(ACCOUNT, PASSWORD);
		launch().findViewById(R.id.btn_more).performClick();
		next(Activity_More.class).findViewById(R.id.about).performClick();
		Activity about = next(FalaAboutActivity.class);
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void checkWithoutNewerVersionPrompts() throws Exception {
		// With server version 1, the loading dialog must be replaced by a single-button prompt.
		final Dialog loading = check("--version", "1");
		assertTrue(loading instanceof NormalDialog);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.pb_dialog_loading).getVisibility());
		// Polls until a different dialog has appeared, because the check reply arrives
		// asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != loading;
			}
		});
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertTrue(prompt.isShowing());
		assertEquals(View.GONE, prompt.findViewById(R.id.btn_dialog_cancel).getVisibility());
		assertEquals("确定", ((TextView) prompt.findViewById(R.id.btn_dialog_ok)).getText().toString());
	}

	@Test
	public void updateNowDownloadsAndOpensInstaller() throws Exception {
		// A zero-filled 20000-byte temp file serves as the APK, and the saved length is checked
		// later to show the whole file was copied.
		File apk = File.createTempFile("new", ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[20000]);
		out.close();
		Dialog update = updateDialog("--version", "2", "--message", "修复问题", "--apk", apk.getPath());
		WebView content = (WebView) update.findViewById(R.id.content_text);
		assertEquals("修复问题", shadowOf(content).getLastLoadDataWithBaseURL().data);
		update.findViewById(R.id.button1_text).performClick();
		// A progress maximum of 100 shows that tapping update posted the download notification in
		// its progress form.
		assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		awaitStarted();
		Intent install = shadowOf(app()).getNextStartedActivity();
		File saved = new File(Environment.getExternalStorageDirectory(), "new2cu/apk/new2cu.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertEquals(20000, saved.length());
		// Once the download has finished, the download notification has been removed.
		assertEquals(0, notifications().size());
	}

	@Test
	public void failedDownloadNotifiesAndNextTimeCloses() throws Exception {
		// Without an --apk argument the download is expected to fail, as the toast and
		// notification text below check.
		Dialog update = updateDialog("--version", "2");
		update.findViewById(R.id.button1_text).performClick();
		awaitToast("下载失败");
		assertEquals("下载失败", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// about was set by check, so the same screen is used to check again; this time the second
		// button must close the update dialog.
		about.findViewById(R.id.btn_check_version).performClick();
		update = waitUpdate();
		update.findViewById(R.id.button2_text).performClick();
		assertFalse(update.isShowing());
	}

	/**
	 * Set by check, so later steps in the same test can tap the same About screen again.
	 */
	private AboutNewCuActivity about;

	private Dialog check(String... serverArgs) throws Exception {
		startServer(serverArgs);
		login(ACCOUNT, PASSWORD);
		launch().findViewById(R.id.btn_about).performClick();
		about = next(AboutNewCuActivity.class);
		assertEquals("当前版本：00.46.00.08", ((TextView) about.findViewById(R.id.tv_about_version)).getText());
		about.findViewById(R.id.btn_check_version).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog updateDialog(String... serverArgs) throws Exception {
		check(serverArgs);
		return waitUpdate();
	}

	private Dialog waitUpdate() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading and prompt dialogs are both NormalDialogs, so the first dialog of
				// any other type is taken as the update dialog.
				return !(ShadowDialog.getLatestDialog() instanceof NormalDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification notification() {
		return notifications().getNotification(1);
	}
}

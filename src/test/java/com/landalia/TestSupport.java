package com.landalia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.service.IndexService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Plays Android's part for the tests: starts what the app starts, runs the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "123456";
	private static AppServer server;
	/** The IndexService that the last launch started. */
	protected static ServiceController<IndexService> indexService;

	protected static AppServer startServer(String... args) throws Exception {
		if (server != null) {
			server.stop();
		}
		String[] all = new String[args.length + 4];
		all[0] = "--port";
		all[1] = System.getProperty("gdqly.port");
		all[2] = "--account";
		all[3] = ACCOUNT + ":" + PASSWORD;
		System.arraycopy(args, 0, all, 4, args.length);
		server = AppServer.start(all);
		return server;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, which must be of the given class, built and shown. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches the app and follows it to its main screen. */
	protected static MainActivity launch() throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		if (wifi.getScanResults() == null) {
			shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		}
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent service = shadowOf(app()).getNextStartedService();
		indexService = Robolectric.buildService(IndexService.class, service).create().startCommand(0, 1);
		awaitStarted();
		return next(MainActivity.class);
	}

	/** Runs the main looper until the app has started an activity. */
	protected static void awaitStarted() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
	}

	/** Saves the account as a login does and reloads the app's account state. */
	protected static void login(String account, String password) {
		app().getSharedPreferences("gwell", 0).edit().putString("recentName", account)
				.putString("recentPass", password).commit();
		com.landalia.global.NpcCommon.mThreeNum = account;
		com.landalia.global.FList.getInstance().loadContacts();
	}

	/** Runs the main looper until the latest toast reads text. */
	protected static void awaitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}

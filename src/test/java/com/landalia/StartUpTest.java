/*
 * Checks start-up through LogoActivity and IndexService. With the local AppServer reachable, the
 * app stores a 16-character key (AppServer hex-encodes 8 random bytes) and the server's version
 * and download URL before opening MainActivity. Without a network, no key is stored and
 * MainActivity still opens.
 */
package com.landalia;

import android.content.Context;
import android.net.ConnectivityManager;

import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends TestSupport {

	@Test
	public void startUpSavesKeyAndVersionThenOpensMain() throws Exception {
		startServer("--version", "3");
		MainActivity main = launch();
		assertNotNull(main);
		assertEquals(16, app().getSharedPreferences("info", Context.MODE_PRIVATE).getString("keystr", "").length());
		assertEquals("3", app().getSharedPreferences("update", Context.MODE_PRIVATE).getString("version", ""));
		assertTrue(app().getSharedPreferences("info", Context.MODE_PRIVATE).getString("downloadurl", "")
				.endsWith("/gdqly/download/new2cu.apk"));
	}

	@Test
	public void withoutNetworkMainStillOpens() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNotNull(launch());
		assertEquals("", app().getSharedPreferences("info", Context.MODE_PRIVATE).getString("keystr", ""));
		// A second LogoActivity, followed by a second start command to the service created by the
		// first launch, must again lead to MainActivity.
		Robolectric.buildActivity(LogoActivity.class).setup();
		indexService.startCommand(0, 2);
		awaitStarted();
		next(MainActivity.class);
	}
}

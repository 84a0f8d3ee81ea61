/*
 * Drives the Wi-Fi setup on the radar tab. open sets the connected SSID, and a scan list holding
 * only a network named Home with the given capabilities, then logs in, launches and switches tabs.
 * next clicks the next button and only peeks at the started intent, so next(ShakeActivity.class)
 * can still build it. The tests cover a WPA2 network handed to ShakeActivity and P2PHandler, the
 * password eye, an SSID broadcast, an open network, an SSID absent from the scan list, and no
 * SSID.
 */
package com.landalia;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.activity.ShakeActivity;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiSetupTest extends TestSupport {
	private MainActivity main;

	private void open(String ssid, String caps) throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		// The auth mode is read from this scan result: [ESS] alone makes Home an open network,
		// while WPA2-PSK gives mode 7.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", caps, -50, 2412)));
		login(ACCOUNT, PASSWORD);
		main = launch();
		main.findViewById(R.id.tv_tab_radar).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Intent next() {
		main.findViewById(R.id.btn_next).performClick();
		idle();
		return shadowOf(app()).peekNextStartedActivity();
	}

	@Test
	public void wpa2NetworkIsHandedToShake() throws Exception {
		open("Home", "[WPA2-PSK-CCMP][ESS]");
		assertEquals("Home", text(R.id.tv_ssid_radar));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pwd).getVisibility());
		((EditText) main.findViewById(R.id.edit_pwd)).setText("secret1");
		Intent intent = next();
		assertEquals("secret1", intent.getStringExtra("wifiPwd"));
		// Mode 7 is carried as a byte extra, and the -1 default shows the extra is present.
		assertEquals(7, intent.getByteExtra("mAuthMode", (byte) -1));
		assertTrue(intent.hasExtra("LocalIp"));
		ShakeActivity shake = next(ShakeActivity.class);
		assertEquals("Home", ((TextView) shake.findViewById(R.id.tv_shake_ssid)).getText().toString());
		// ShakeActivity hands SSID, password and mode to P2PHandler, where the mode is stored as
		// the string 7.
		assertEquals("Home", P2PHandler.getInstance().getWifiSettings()[0]);
		assertEquals("secret1", P2PHandler.getInstance().getWifiSettings()[1]);
		assertEquals("7", P2PHandler.getInstance().getWifiSettings()[2]);
	}

	@Test
	public void eyeAndBroadcastChangePasswordViewAndSsid() throws Exception {
		open("Home", "[WPA2-PSK-CCMP][ESS]");
		EditText pwd = (EditText) main.findViewById(R.id.edit_pwd);
		// The first click shows the password in plain text and the second hides it again.
		main.findViewById(R.id.rl_see_password).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		main.findViewById(R.id.rl_see_password).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// This broadcast replaces the shown SSID, and the next intent carries the new name as
		// ssidname.
		app().sendBroadcast(new Intent("com.new2cu.CURRENT_WIFI_NAME").putExtra("ssid", "Office"));
		idle();
		assertEquals("Office", text(R.id.tv_ssid_radar));
		assertEquals("Office", next().getStringExtra("ssidname"));
	}

	@Test
	public void openNetworkHidesPasswordRow() throws Exception {
		open("Home", "[ESS]");
		assertEquals(View.GONE, main.findViewById(R.id.layout_pwd).getVisibility());
		Intent intent = next();
		// An open network sends an empty password and mode 0.
		assertEquals("", intent.getStringExtra("wifiPwd"));
		assertEquals(0, intent.getByteExtra("mAuthMode", (byte) -1));
		WifiInfo other = ShadowWifiInfo.newInstance();
		shadowOf(other).setSSID("Other");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		// Takes the intent left by the earlier next, so the later peek sees only the new one.
		shadowOf(app()).getNextStartedActivity();
		// A pause and resume makes the screen read the connection again. Other has no scan result,
		// so the password row shows and the mode becomes -1.
		getInstrumentation().callActivityOnPause(main);
		getInstrumentation().callActivityOnResume(main);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pwd).getVisibility());
		assertEquals(-1, next().getByteExtra("mAuthMode", (byte) 0));
	}

	@Test
	public void noSsidAsksToChooseNetwork() throws Exception {
		// An empty SSID shows the choose-a-network prompt; clicking next toasts it and starts no
		// activity.
		open("", "[ESS]");
		assertEquals("请选择无线网络", text(R.id.tv_ssid_radar));
		main.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择无线网络", toast());
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
	}
}

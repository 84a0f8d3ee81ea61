/*
 * Checks the app's response parsing and rules. XmlParser turns a result document into state,
 * errorcode, errorinfo and a list of maps, one per named element. CommonBus.httpRequest turns
 * server refusals and network failures into error codes. MyUtil compares version strings and picks
 * error messages.
 */
package com.landalia;

import android.content.Context;
import android.net.ConnectivityManager;

import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.MyUtil;
import com.landalia.xmlParser.XmlParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends TestSupport {

	@Test
	public void xmlParserReadsEveryElementAndFailsSoft() {
		Object[] r = new XmlParser("<result><state>Y</state><errorcode>0</errorcode><errorinfo>ok</errorinfo>"
				+ "<info><a>1</a><b>x</b></info><info><a>2</a></info></result>").doInBackground("info", null);
		assertEquals(Arrays.asList("Y", "0", "ok"), Arrays.asList(r).subList(0, 3));
		List<HashMap<String, String>> infos = (List<HashMap<String, String>>) r[3];
		assertEquals(2, infos.size());
		assertEquals("x", infos.get(0).get("b"));
		assertEquals("2", infos.get(1).get("a"));
		// A truncated document yields N, -110, an empty errorinfo and an empty list instead of
		// throwing.
		r = new XmlParser("<result><state>Y</stat").doInBackground("info", null);
		assertEquals(Arrays.asList("N", "-110", "", new ArrayList<Object>()), Arrays.asList(r));
	}

	@Test
	public void commonBusErrorCodes() throws Exception {
		startServer();
		// No key was fetched for this device, so AppServer answers 201.
		assertEquals(Arrays.asList("N", "201", "鉴权失败", new ArrayList<Object>()), call(FlowConsts.VERSION_UPDATE));
		// refused connection is a SocketException: retried, then -103
		assertEquals("-103", call("http://127.0.0.1:1/gdqly/x.flow").get(1));
		// This socket accepts each connection and closes it at once, so the request connects but
		// gets no reply, which gives -104. The thread ends when close makes accept throw.
		final ServerSocket mute = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) mute.accept().close();
			} catch (IOException e) {
			}
		}).start();
		assertEquals("-104", call("http://127.0.0.1:" + mute.getLocalPort() + "/gdqly/x.flow").get(1));
		mute.close();
		// With no active network the call returns -100.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("N", "-100"), call(FlowConsts.VERSION_UPDATE).subList(0, 2));
		// The pair passed in appears at index 6 of the parameter list as name=value, and the check
		// on the log output shows its value is never logged.
		assertEquals("[pwd=s3cret]", CommonBus.getParams(app(), "h", new String[][] {{"pwd", "s3cret"}}, false, false)
				.subList(6, 7).toString());
		assertFalse(ShadowLog.getLogs().toString().contains("s3cret"));
	}

	@Test
	public void versionCheckAndMessages() {
		// Equal versions give 0. 9 against 10 gives 1, so the strings are not compared as text. A
		// third argument above the first gives 2.
		assertEquals(0, MyUtil.checkAppVersion("2", "2", "0"));
		assertEquals(1, MyUtil.checkAppVersion("9", "10", "0"));
		assertEquals(2, MyUtil.checkAppVersion("1", "3", "2"));
		assertEquals(1, MyUtil.checkAppVersion("1.9", "1.10", "0"));
		// -104 has a fixed message even with an empty second argument. For 303 the given text is
		// used, and null falls back to the generic unknown-error message.
		assertEquals("数据错误", MyUtil.getMsgFromKey("-104", ""));
		assertEquals("旧密码错误", MyUtil.getMsgFromKey("303", "旧密码错误"));
		assertEquals("未知错误", MyUtil.getMsgFromKey("303", null));
	}

	private List<Object> call(String host) {
		// Calls with no parameters, reading info elements, and returns the same four-part result
		// that XmlParser gives.
		return Arrays.asList(CommonBus.httpRequest(app(), "info", host, new String[0][], new String[0], false, false, true));
	}
}

/*
 * Checks the main device list, built from three contacts inserted for the logged-in account before
 * each test: 1001 is online and armed, 01002 is offline and disarmed, and 300 has no password and
 * defence state 2. The helpers lay the list out at a fixed size so rows exist, read a row's child
 * view, click and let the looper run, read the resource an ImageView came from, and take the next
 * started activity after checking its class. The tests cover the state icons, taps by device type,
 * live view, editing, arming and deleting.
 */
package com.landalia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.activity.ModifyContactActivity;
import com.landalia.activity.MoniterFileActoivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.Constants;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListTest extends TestSupport {
	private MainActivity main;

	@Before
	public void devices() throws Exception {
		startServer();
		login(ACCOUNT, PASSWORD);
		add("1001", 2, "123", 1, 1);
		add("01002", 3, "88", 0, 0);
		add("300", 0, null, 0, 2);
	}

	private static Contact add(String id, int type, String pwd, int online, int defence) {
		Contact c = new Contact();
		c.contactId = id;
		c.contactName = "Cam" + id;
		c.contactType = type;
		c.userPassword = pwd;
		// The stored contact password is the P2P-encoded form of the plain one, while userPassword
		// keeps the plain form.
		c.contactPassword = P2PHandler.getInstance().EntryPassword(pwd);
		c.onLineState = online;
		c.defenceState = defence;
		// activeUser comes from NpcCommon, so each contact belongs to whichever account logged in
		// last.
		c.activeUser = NpcCommon.mThreeNum;
		FList.getInstance().insert(c);
		return c;
	}

	private View row(int i) {
		idle();
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		// Measuring and laying out the ListView at 1000 by 2000 makes it create the row children
		// that getChildAt returns.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list.getChildAt(i);
	}

	private View view(int i, int id) {
		return row(i).findViewById(id);
	}

	private void click(int i, int id) {
		view(i, id).performClick();
		idle();
	}

	private static int res(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// The shadow records which resource id a drawable was loaded from, so icons can be
		// compared as ids.
		return shadowOf(d).getCreatedFromResId();
	}

	private static Intent started(Class<?> cls) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listShowsStateIconsAndMissingPassword() throws Exception {
		main = launch();
		assertEquals(3, ((ListView) main.findViewById(R.id.lv_contact)).getCount());
		// Rows follow insertion order, and defence state 2 shows the warning icon.
		int[][] icons = { { R.mipmap.device_online, R.mipmap.defence_on },
				{ R.mipmap.device_offline, R.mipmap.defence_off },
				{ R.mipmap.device_offline, R.mipmap.ic_defence_warning } };
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i][0], res(view(i, R.id.header_icon_play)));
			assertEquals(icons[i][1], res(view(i, R.id.iv_shuo)));
		}
		assertEquals("Cam1001", ((TextView) view(0, R.id.user_name)).getText().toString());
		Spanned name = (Spanned) ((TextView) view(2, R.id.user_name)).getText();
		// A contact without a password gets a red suffix that starts at index 6, right after the
		// six characters of Cam300.
		assertEquals("Cam300(无密码)", name.toString());
		ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xffff0000, red.getForegroundColor());
		assertEquals(6, name.getSpanStart(red));
	}

	@Test
	public void headTapOpensByType() throws Exception {
		add("1004", 2, "", 1, 0);
		main = launch();
		click(0, R.id.user_icon);
		Intent i = started(MonitorActivity.class);
		assertEquals("1001", i.getStringExtra("callId"));
		assertEquals(P2PHandler.getInstance().EntryPassword("123"), i.getStringExtra("password"));
		assertEquals("Cam1001", i.getStringExtra("contactName"));
		assertEquals(1, i.getIntExtra("type", 0));
		// Type 3 opens CallActivity and type 0 toasts an unknown device; 1004, online but with an
		// empty password, toasts a password error.
		click(1, R.id.user_icon);
		assertEquals("01002", started(CallActivity.class).getStringExtra("callId"));
		click(2, R.id.user_icon);
		assertEquals("未知设备", toast());
		click(3, R.id.user_icon);
		assertEquals("设备密码错误", toast());
		// The two started intents were already consumed, so null proves the last two taps started
		// nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private TextView monitor(final MonitorActivity m, final String state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(((TextView) m.findViewById(R.id.tv_monitor_state)).getText().toString());
			}
		});
		return (TextView) m.findViewById(R.id.tv_monitor_name);
	}

	@Test
	public void liveViewConnectsAndShowsScreenshots() throws Exception {
		File dir = new File(Constants.SCREENSHOT_PATH + "1001");
		dir.mkdirs();
		new File(dir, "a.jpg").createNewFile();
		new File(dir, "b.jpg").createNewFile();
		main = launch();
		click(0, R.id.user_icon);
		// Before the device is registered with the P2P handler, the connection ends in failure.
		monitor(next(MonitorActivity.class), "连接失败");
		P2PHandler.getInstance().addDevice("1001", "123");
		click(0, R.id.user_icon);
		// peek leaves the intent queued for next() while keeping it to compare later.
		Intent extras = shadowOf(app()).peekNextStartedActivity();
		MonitorActivity m = next(MonitorActivity.class);
		assertEquals("Cam1001", monitor(m, "已连接").getText().toString());
		RecyclerView rv = (RecyclerView) m.findViewById(R.id.rv_screenshot);
		// Two screenshot files give three items. Tapping item 2 opens b.jpg, and tapping item 0
		// starts the file screen.
		assertEquals(3, rv.getAdapter().getItemCount());
		rv.measure(0, 0);
		rv.layout(0, 0, 2000, 200);
		rv.getChildAt(2).findViewById(R.id.iv_sreenshot_monitor).performClick();
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(dir, "b.jpg").getPath(), view.getData().getPath());
		rv.getChildAt(0).findViewById(R.id.iv_sreenshot_monitor).performClick();
		// filterEquals compares action, data, type, class and categories, so retargeting a copy of
		// the file-screen intent shows it matches the monitor intent in everything but its target.
		assertTrue(extras.filterEquals(new Intent(started(MoniterFileActoivity.class)).setClass(app(), MonitorActivity.class)));
		P2PHandler.getInstance().addDevice("01002", "");
		click(1, R.id.user_icon);
		assertEquals("01002", monitor(next(CallActivity.class), "已连接").getText().toString());
	}

	/**
	 * Opens the editor from a row icon, saves a new name and password, then pauses and resumes
	 * main before the rows are read again.
	 */
	private void modify(int i, int icon, String name, String pwd) {
		click(i, icon);
		ModifyContactActivity m = next(ModifyContactActivity.class);
		((EditText) m.findViewById(R.id.et_modify_name)).setText(name);
		((EditText) m.findViewById(R.id.et_modify_pwd)).setText(pwd);
		m.findViewById(R.id.btn_modify_save).performClick();
		getInstrumentation().callActivityOnPause(main);
		getInstrumentation().callActivityOnResume(main);
	}

	@Test
	public void editorAndSettingsSaveNameAndPassword() throws Exception {
		main = launch();
		modify(2, R.id.iv_editor, "Garage", "123456");
		assertEquals("Garage", ((TextView) view(2, R.id.user_name)).getText().toString());
		Contact stored = DataManager.findContactByActiveUser(app(), ACCOUNT).get(2);
		assertEquals("123456", stored.userPassword);
		assertEquals(P2PHandler.getInstance().EntryPassword("123456"), stored.contactPassword);
		modify(0, R.id.iv_set, "Door", "123");
		assertEquals("Door", ((TextView) view(0, R.id.user_name)).getText().toString());
		// After 1001 is announced on the local network with password 123, a tap shows the
		// set-password toast and starts nothing; after the password is changed to 777, monitoring
		// starts with the encoded 777.
		P2PHandler.getInstance().announceLocalDevice("1001", InetAddress.getByName("192.168.1.23"), false);
		click(0, R.id.user_icon);
		assertEquals("请先为设备设置密码", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		modify(0, R.id.iv_editor, "Door", "777");
		click(0, R.id.user_icon);
		assertEquals(P2PHandler.getInstance().EntryPassword("777"), started(MonitorActivity.class).getStringExtra("password"));
	}

	@Test
	public void defenceButtonArmsDisarmsAndRequeries() throws Exception {
		P2PHandler.getInstance().addDevice("1001", "123");
		main = launch();
		View r = row(0);
		// The old row view shows the spinner before the looper runs; afterwards a freshly read row
		// shows 1001 disarmed.
		r.findViewById(R.id.layout_defence_bt).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.progress_defence).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_shuo).getVisibility());
		assertEquals(R.mipmap.defence_off, res(view(0, R.id.iv_shuo)));
		// A wrong device password ends in the warning icon, and restoring the right password
		// brings back the disarmed icon.
		P2PHandler.getInstance().addDevice("1001", "999");
		click(0, R.id.layout_defence_bt);
		assertEquals(R.mipmap.ic_defence_warning, res(view(0, R.id.iv_shuo)));
		P2PHandler.getInstance().addDevice("1001", "123");
		click(0, R.id.layout_defence_bt);
		assertEquals(R.mipmap.defence_off, res(view(0, R.id.iv_shuo)));
		assertEquals(View.VISIBLE, view(0, R.id.iv_shuo).getVisibility());
		click(2, R.id.layout_defence_bt);
		assertEquals("未知设备", toast());
	}

	@Test
	public void longPressDeletesDeviceAndHeader() throws Exception {
		File header = new File(Constants.Image.USER_HEADER_PATH + ACCOUNT + "/1001");
		header.getParentFile().mkdirs();
		header.createNewFile();
		main = launch();
		// A long press asks for confirmation. OK removes the device from the list, the database
		// and FList, and deletes its header file under the account directory.
		view(0, R.id.user_icon).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		idle();
		assertEquals(2, ((ListView) main.findViewById(R.id.lv_contact)).getCount());
		assertEquals("Cam01002", ((TextView) view(0, R.id.user_name)).getText().toString());
		List<Contact> stored = DataManager.findContactByActiveUser(app(), ACCOUNT);
		assertEquals(2, stored.size());
		assertNull(FList.getInstance().isContact("1001"));
		assertFalse(header.exists());
	}

	@Test
	public void rowsOfActiveAccountOnlyWithStateRules() throws Exception {
		// A contact added under another account must not appear, so the list holds the three
		// default rows plus the two new ones.
		login("13900000009", "1");
		add("2001", 2, "1", 1, 1);
		login(ACCOUNT, PASSWORD);
		add("1005", 2, "1", 0, 2);
		add("12", 0, null, 0, 5);
		main = launch();
		assertEquals(5, ((ListView) main.findViewById(R.id.lv_contact)).getCount());
		// Row 3, device 1005 with defence state 2, shows the spinner instead of an icon, while row
		// 4, device 12 with state 5, shows the limit icon.
		assertEquals(View.VISIBLE, view(3, R.id.progress_defence).getVisibility());
		assertEquals(View.GONE, view(3, R.id.iv_shuo).getVisibility());
		assertEquals(R.mipmap.limit, res(view(4, R.id.iv_shuo)));
		// Tapping device 12 starts monitoring with ipAddress 12, password 0 and connect type 1.
		click(4, R.id.user_icon);
		Intent i = started(MonitorActivity.class);
		assertEquals("12", i.getStringExtra("ipAddress"));
		assertEquals("0", i.getStringExtra("password"));
		assertEquals(1, i.getIntExtra("connectType", 0));
	}
}

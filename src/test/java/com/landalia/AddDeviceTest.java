/*
 * Covers adding a device by hand on the main screen's manual tab. open logs in, launches
 * MainActivity and switches to that tab, and add fills the id, name and password, saves and
 * returns the toast shown. The tests check that a successful add is stored, sent to the server,
 * broadcast and listed, that each input check shows its own toast, and that a server failure still
 * keeps the local record.
 */
package com.landalia;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;

import org.junit.Test;

import appserver.AppServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends TestSupport {
	private MainActivity main;

	private void open(String account) throws Exception {
		login(account, PASSWORD);
		main = launch();
		main.findViewById(R.id.tv_tab_manually).performClick();
		idle();
	}

	/** The tab titles' colours, highlighted one first: the shown page's title alone is blue. */
	private void assertTab(int shown) {
		int[] tabs = { R.id.tv_tab_contact, R.id.tv_tab_radar, R.id.tv_tab_manually };
		for (int id : tabs) {
			// The expected colour is read from resources, so the check holds whatever the colour
			// values are.
			int color = main.getResources().getColor(id == shown ? R.color.radar_blue : R.color.radar_hui);
			assertEquals(color, ((TextView) main.findViewById(id)).getCurrentTextColor());
		}
	}

	private String add(String id, String name, String pwd) {
		((EditText) main.findViewById(R.id.et_contact_id)).setText(id);
		((EditText) main.findViewById(R.id.et_contact_name)).setText(name);
		((EditText) main.findViewById(R.id.et_contact_pwd)).setText(pwd);
		main.findViewById(R.id.btn_manually_save).performClick();
		return toast();
	}

	@Test
	public void addedDeviceIsStoredBoundAndListed() throws Exception {
		AppServer server = startServer();
		open(ACCOUNT);
		assertTab(R.id.tv_tab_manually);
		add("1234567", "Door", "888888");
		awaitToast("添加成功");
		assertEquals("888888", DataManager.findContactByActiveUser(app(), ACCOUNT).get(0).userPassword);
		assertEquals("Door", server.devices(ACCOUNT).get("1234567"));
		String sent = shadowOf(app()).getBroadcastIntents().toString();
		assertTrue(sent.contains("ADD_CONTACT_SUCCESS") && sent.contains("MainActivity.refreshUI"));
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		assertEquals(1, list.getCount());
		assertEquals("Door", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
		// Saving also starts MainActivity, and this step takes that intent off the started queue.
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// A name with a space and a percent sign must reach the server unchanged, and the empty
		// password is accepted.
		add("2345678", "Gate 50%+", "");
		awaitStarted();
		assertEquals("Gate 50%+", server.devices(ACCOUNT).get("2345678"));
		assertEquals("1234567", FList.getInstance().get(0).contactId);
		// Delivering the started intent to the live activity as a new intent switches it back to
		// page 0 and refreshes the list to two rows.
		getInstrumentation().callActivityOnNewIntent(main, shadowOf(app()).getNextStartedActivity());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertTab(R.id.tv_tab_contact);
		assertEquals(2, list.getCount());
	}

	@Test
	public void inputChecksStopWithTheirToasts() throws Exception {
		Contact c = new Contact();
		c.contactId = "7654321";
		c.activeUser = ACCOUNT;
		DataManager.insertContact(app(), c);
		open(ACCOUNT);
		// Each input fails only the check its toast names: an empty id, a leading zero, more than
		// nine digits, a non-digit, a duplicate of the stored 7654321, a blank name and a
		// leading-zero password.
		assertEquals("请输入设备ID", add("", "Door", ""));
		assertEquals("设备ID不能以0开头", add("0123", "Door", ""));
		assertEquals("设备ID不能超过9位", add("1234567890", "Door", ""));
		assertEquals("设备ID必须为数字", add("12a", "Door", ""));
		assertEquals("该设备已存在", add("7654321", "Door", ""));
		assertEquals("请输入设备名称", add("1234567", " ", ""));
		assertEquals("设备密码不能以0开头", add("1234567", "Door", "0123"));
		// None of these inputs stored anything, so only the pre-inserted contact remains.
		assertEquals(1, DataManager.findContactByActiveUser(app(), ACCOUNT).size());
	}

	@Test
	public void unknownAccountFailsButKeepsDevice() throws Exception {
		startServer();
		// An account the server rejects makes binding fail, yet the device is still kept locally.
		open("13900000009");
		add("1234567", "Door", "");
		awaitToast("设备添加失败");
		assertEquals("1234567", DataManager.findContactByActiveUser(app(), "13900000009").get(0).contactId);
	}
}

/*
 * Drives the playback and local-file screens that MainActivity's buttons open. devices starts the
 * local AppServer, logs in, stores two contacts and launches the app. open clicks a main-screen
 * button and builds the PlayBackLocalDeviceActivity that the click started. tap and files read the
 * lists on those screens. The tests check which device type may open playback, the extras handed
 * to MoniterFileActoivity, file counts per tab, tab colours, and what starts when the file screen
 * is destroyed.
 */
package com.landalia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.activity.MoniterFileActoivity;
import com.landalia.activity.PlayBackLocalDeviceActivity;
import com.landalia.data.Contact;
import com.landalia.global.Constants;
import com.landalia.global.FList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackAndFilesTest extends TestSupport {
	private MainActivity main;

	private void devices() throws Exception {
		startServer();
		login(ACCOUNT, PASSWORD);
		// Type 2 gives id 7000002 and name cam2; type 3 gives 7000003 and cam3. The tests rely on
		// row 0 being the type-2 device.
		for (int type = 2; type < 4; type++) {
			Contact c = new Contact();
			c.contactId = "700000" + type;
			c.contactName = "cam" + type;
			c.contactType = type;
			c.activeUser = ACCOUNT;
			FList.getInstance().insert(c);
		}
		main = launch();
	}

	private Activity open(int button) {
		main.findViewById(button).performClick();
		return next(PlayBackLocalDeviceActivity.class);
	}

	private static ListView tap(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.lv_playback_device);
		// A negative row skips the click and only reads the list after the looper has run.
		if (row >= 0) {
			// Builds a fresh row view through the adapter and clicks it, which works without the
			// list having been laid out.
			list.getAdapter().getView(row, null, list).performClick();
		}
		idle();
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView files(MoniterFileActoivity a, int page) {
		// Page 0 holds the image list and page 1 the video list, as the file counts in
		// localFilesListsTabsAndReturns show.
		return (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lv_file);
	}

	@Test
	public void playbackListsDevicesAndOpensByType() throws Exception {
		devices();
		Activity screen = open(R.id.btn_playback);
		assertEquals("远程回放", text(screen, R.id.tv_title));
		// Both stored contacts are listed, and tapping row 0 (type 2) starts PlayBackListActivity
		// with that device's id and name.
		assertEquals(2, tap(screen, 0).getCount());
		Activity playback = next(PlayBackListActivity.class);
		assertEquals("7000002", text(playback, R.id.tv_playback_id));
		assertEquals("cam2", text(playback, R.id.tv_playback_name));
		// Row 1 is the type-3 device, which gets a toast and starts no activity.
		tap(screen, 1);
		assertEquals("该设备不支持回放", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		screen.findViewById(R.id.iv_playback_back).performClick();
		assertTrue(screen.isFinishing());
		// From the local-file button, row 0 starts MoniterFileActoivity with the device id and
		// type 1111.
		tap(open(R.id.btn_local_file), 0);
		Intent files = shadowOf(app()).getNextStartedActivity();
		assertEquals(MoniterFileActoivity.class.getName(), files.getComponent().getClassName());
		assertEquals("7000002", files.getStringExtra("callId"));
		assertEquals(1111, files.getIntExtra("type", 0));
		// An account with no stored contacts reloads FList empty, so the list has 0 rows and the
		// empty text shows.
		login("13900000009", PASSWORD);
		screen = open(R.id.btn_playback);
		assertEquals(0, tap(screen, -1).getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tx_empty_playback).getVisibility());
	}

	@Test
	public void localFilesListsTabsAndReturns() throws Exception {
		devices();
		// Two screenshots and one video go under the 7000002 folders; parent folders are made
		// first, because createNewFile needs them.
		for (String f : new String[] { Constants.SCREENSHOT_PATH + "7000002/a.jpg",
				Constants.SCREENSHOT_PATH + "7000002/b.jpg", Constants.VIDEO_PATH + "7000002/c.mp4" }) {
			new File(f).getParentFile().mkdirs();
			new File(f).createNewFile();
		}
		tap(open(R.id.btn_local_file), 0);
		ActivityController<MoniterFileActoivity> c = Robolectric.buildActivity(MoniterFileActoivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		MoniterFileActoivity a = c.get();
		assertEquals(2, files(a, 0).getCount());
		assertEquals(1, files(a, 1).getCount());
		TextView image = (TextView) a.findViewById(R.id.tv_image), video = (TextView) a.findViewById(R.id.tv_video);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Selecting the video tab moves the pager to page 1, turns the video label blue and the
		// image label grey.
		a.findViewById(R.id.ll_video).performClick();
		assertEquals(1, pager.getCurrentItem());
		int blue = a.getResources().getColor(R.color.radar_blue), grey = a.getResources().getColor(R.color.radar_hui);
		assertEquals(blue, video.getCurrentTextColor());
		assertEquals(grey, image.getCurrentTextColor());
		a.findViewById(R.id.ll_image).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(blue, image.getCurrentTextColor());
		files(a, 1).performItemClick(null, 0, 0);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Constants.VIDEO_PATH + "7000002/c.mp4", view.getData().getPath());
		assertEquals("video/*", view.getType());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
		c.destroy();
		// With type 1111, and after back was pressed, destroying the screen starts nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A screen opened with type 1, a password and a device that has no files shows the empty
		// text. Destroying it starts MonitorActivity carrying the same three extras.
		c = Robolectric.buildActivity(MoniterFileActoivity.class, new Intent(app(), MoniterFileActoivity.class)
				.putExtra("callId", "7000003").putExtra("password", "9").putExtra("type", 1)).setup();
		assertEquals(0, files(c.get(), 0).getCount());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.tv_file_empty).getVisibility());
		c.destroy();
		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(MonitorActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("7000003", back.getStringExtra("callId"));
		assertEquals("9", back.getStringExtra("password"));
		assertEquals(1, back.getIntExtra("type", 0));
	}
}

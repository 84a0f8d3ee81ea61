/*
 * Checks that on a 320dp-wide hdpi screen, with real text measuring, the device list row for a
 * contact that has no password shows its name with the no-password marker appended and without any
 * ellipsis.
 */
package com.landalia;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.global.FList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Real text measuring on a 480×800 px (hdpi) phone; reaches no server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class NarrowScreenTest extends TestSupport {

	@Test
	public void deviceNameWithNoPasswordMarkerShowsWhole() throws Exception {
		login(ACCOUNT, PASSWORD);
		Contact c = new Contact();
		c.contactId = "4096";
		c.contactName = "Cam4096";
		c.activeUser = ACCOUNT;
		FList.getInstance().insert(c);
		// MainActivity is built directly here rather than through launch, so the empty scan list
		// that launch would set is set by hand.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		// The width is exactly 480 px and the height spec 0 is UNSPECIFIED; the layout call then
		// creates the first row, so child 0 exists with a real text layout.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		list.layout(0, 0, 480, 800);
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.user_name);
		assertEquals("Cam4096(无密码)", name.getText().toString());
		assertEquals(0, name.getLayout().getEllipsisCount(0));
	}
}

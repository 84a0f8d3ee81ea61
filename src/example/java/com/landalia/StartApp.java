/*
 * Drives the app's real startup path headlessly and prints what each screen shows, so a run's
 * output reads as a walkthrough. Robolectric does not follow startActivity or startService by
 * itself. Every start is only queued on the shadow application, so next and follow poll that queue
 * and build the named activity. The service intent taken after the logo screen is created and
 * started by hand. The test branches once, on whether MainActivity finished itself in favour of
 * the login screen, and then ends on the device list after the add-device step.
 */
package com.landalia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.LogoActivity;
import com.landalia.service.IndexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would: launches LogoActivity, starts the service it
 * starts, builds each activity it starts, and prints each screen reached. The user logs in with
 * the account and password given as -Dstart.account and -Dstart.password, then adds one device by
 * hand.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		// Gives the shadow Wi-Fi manager an empty scan list before any screen is created, so code
		// that reads scan results finds a list.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		print(logo);
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("service started: " + service.getComponent().getClassName());
		// Creates the service and runs one start command with flags 0 and start id 1, since
		// Robolectric only records the start request.
		Robolectric.buildService(IndexService.class, service).create().startCommand(0, 1);
		Activity main = follow();
		System.out.println("saved keystr: " + app.getSharedPreferences("info", 0).getString("keystr", ""));
		System.out.println("saved version: " + app.getSharedPreferences("update", 0).getString("version", ""));
		// MainActivity finishes itself in onCreate and queues LoginActivity when the "gwell"
		// preferences hold no recentName, so isFinishing tells the two startups apart.
		if (main.isFinishing()) {
			System.out.println("-- no saved account: MainActivity opens the login screen --");
			Activity login = follow();
			print(login);
			System.out.println("-- the user logs in as " + System.getProperty("start.account") + " --");
			((EditText) login.findViewById(R.id.et_login_account)).setText(System.getProperty("start.account"));
			((EditText) login.findViewById(R.id.et_login_pwd)).setText(System.getProperty("start.password"));
			// Login runs on a worker thread, and MainActivity is only started from the dialog's
			// dismiss listener, so follow must keep idling the main looper until that start is
			// queued.
			login.findViewById(R.id.btn_login).performClick();
			main = follow();
		}
		print(main);

		System.out.println("-- the user adds device 1234567 \"Door\" on the add-device tab --");
		main.findViewById(R.id.tv_tab_manually).performClick();
		// Runs pending main-looper work so the add-device page selected by the tab click is laid
		// out before its fields are looked up.
		idle();
		((EditText) main.findViewById(R.id.et_contact_id)).setText("1234567");
		((EditText) main.findViewById(R.id.et_contact_name)).setText("Door");
		((EditText) main.findViewById(R.id.et_contact_pwd)).setText("888888");
		main.findViewById(R.id.btn_manually_save).performClick();
		// The save is expected to queue an activity start; the test does not build a new activity
		// from it but hands it to the running MainActivity, whose onNewIntent switches back to the
		// device list page.
		Intent back = next();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("-- " + back.getComponent().getShortClassName() + " (singleTask) takes the new intent --");
		getInstrumentation().callActivityOnNewIntent(main, back);
		idle();
		print(main);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start an activity and returns its intent. */
	private Intent next() throws Exception {
		// Polls at most 1000 times with a 20 ms sleep, about 20 seconds. Peek leaves the intent
		// queued, and the final get removes it, returning null if nothing was started in time.
		for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			idle();
			Thread.sleep(20);
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the app to start an activity, then builds it. */
	private Activity follow() throws Exception {
		Intent intent = next();
		// Builds the class named by the intent with that same intent, so the new activity's
		// getIntent sees its extras; setup runs create, start and resume.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		// Only screens showing the device list have lv_contact; for those each row's user_name is
		// printed, and for any other screen every visible non-empty text is printed.
		ListView list = (ListView) activity.findViewById(R.id.lv_contact);
		if (list != null) {
			System.out.println("device rows: " + list.getCount());
			for (int i = 0; i < list.getCount(); i++) {
				// Each row is built straight from the adapter with no recycled view, so rows are
				// printed even if the ListView has not laid out its children.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.user_name)).getText());
			}
		} else {
			printTexts(activity.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		// Buttons and edit fields are TextViews too, so their texts are printed as well; only
		// ViewGroups are walked further.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

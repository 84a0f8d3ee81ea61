/*
 * Hosts the device list, Wi-Fi setup and add-device pages in a ViewPager, with a row of tabs and
 * buttons for playback, local files, about and more. When no account name has been saved, it
 * redirects to the login screen and finishes before building any view. It listens for the
 * refreshUI broadcast that FList sends when device state changes and refreshes the device list
 * page in response. Returning to it with a new intent, as after adding a device, selects the
 * device list page.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.fragment.ContactFrag;
import com.landalia.listener.MainFragmentAdapter;
import com.landalia.listener.ManuallyFragment;
import com.landalia.listener.RadarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：设备列表、无线配置、添加设备三个页签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private ContactFrag contactFrag;
	private TextView[] tabs;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			contactFrag.refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing recentName means no one has logged in yet; returning here leaves
		// viewPager null and no receiver registered.
		if (TextUtils.isEmpty(SharedPreferencesManager.getInstance().getData(this, "gwell", "recentName"))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		List<Fragment> fragments = new ArrayList<Fragment>();
		contactFrag = new ContactFrag();
		fragments.add(contactFrag);
		fragments.add(new RadarFragment());
		// Page order 0, 1, 2 must match the tabs array and the setCurrentItem numbers in onClick.
		fragments.add(new ManuallyFragment());
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), fragments));
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_contact), (TextView) findViewById(R.id.tv_tab_radar),
				(TextView) findViewById(R.id.tv_tab_manually) };
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabs.length; i++) {
					// Colours the selected tab radar_blue and the rest radar_hui; for example,
					// selecting page 2 colours only the add-device tab blue.
					tabs[i].setTextColor(getResources().getColor(i == position ? R.color.radar_blue : R.color.radar_hui));
				}
			}
		});
		int[] ids = { R.id.tv_tab_contact, R.id.tv_tab_radar, R.id.tv_tab_manually, R.id.btn_playback,
				R.id.btn_local_file, R.id.btn_about, R.id.btn_more };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// The action string must equal the one FList.refreshUI broadcasts.
		registerReceiver(refreshReceiver, new IntentFilter("com.landalia.activity.MainActivity.refreshUI"));
	}

	/** 添加设备成功后回到主页：显示设备列表 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_contact:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_radar:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_tab_manually:
			viewPager.setCurrentItem(2);
			break;
		case R.id.btn_playback:
			startPlayBack("fornet", "远程回放");
			break;
		case R.id.btn_local_file:
			startPlayBack("forloc", "本地文件");
			break;
		case R.id.btn_about:
			startActivity(new Intent(this, AboutNewCuActivity.class));
			break;
		case R.id.btn_more:
			startActivity(new Intent(this, Activity_More.class));
			break;
		}
	}

	/**
	 * Remote playback and local files open the same screen, told apart by type "fornet" or
	 * "forloc" and given the title to use.
	 */
	private void startPlayBack(String type, String title) {
		Intent intent = new Intent(this, PlayBackLocalDeviceActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// viewPager is only set when onCreate went past the login redirect, which is also the only
		// case where the receiver was registered, so it serves as the flag.
		if (viewPager != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public int getActivityInfo_2() {
		return 1;
	}
}

/*
 * Opens a connection to one device and shows its live state, with the device's saved screenshots
 * underneath. onCreate reads the call extras and starts an RTSPConnectTask whose handler turns the
 * reply into a connected or failed label. It then fills a horizontal strip from the device's
 * screenshot folder. A tap in the strip either leaves for the file browser with the same extras or
 * opens one image in a viewer.
 */
package com.landalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.Asynctask.RTSPConnectTask;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.MoniterFileActoivity;
import com.landalia.adapter.RecyclerAdapter;
import com.landalia.global.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实时监控：呼叫设备，下方为设备截图
 */
public class MonitorActivity extends BaseActivity {
	private TextView tvState;
	private List<String> screenshots = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		Intent intent = getIntent();
		String callId = intent.getStringExtra("callId");
		String contactName = intent.getStringExtra("contactName");
		String password = intent.getStringExtra("password");
		String ipAddress = intent.getStringExtra("ipAddress");
		((TextView) findViewById(R.id.tv_monitor_name)).setText(contactName == null ? callId : contactName);
		tvState = (TextView) findViewById(R.id.tv_monitor_state);
		tvState.setText(R.string.connecting);
		findViewById(R.id.iv_monitor_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A message whose what is 0 means connected; any other value shows the failure text.
		Handler rtspHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				tvState.setText(msg.what == 0 ? R.string.connected : R.string.connect_failed);
			}
		};
		// Missing extras are replaced by an empty address, password "0", isOutCall true and type
		// 1.
		new RTSPConnectTask(ipAddress == null ? "" : ipAddress, rtspHandler, callId,
				password == null ? "0" : password, intent.getBooleanExtra("isOutCall", true),
				intent.getIntExtra("type", 1), callId, "", "").execute();
		initScreenshots(callId);
	}

	private void initScreenshots(String callId) {
		// 第0位是本地文件入口
		screenshots.add("");
		// listFiles returns null when the folder is missing or unreadable, which leaves only the
		// entry at index 0; sorting puts the paths in name order.
		File[] files = new File(Constants.SCREENSHOT_PATH + callId).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				screenshots.add(file.getPath());
			}
		}
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_screenshot);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		RecyclerAdapter adapter = new RecyclerAdapter(this, screenshots,
				(RelativeLayout) findViewById(R.id.rl_recycle));
		adapter.setOnItemClickListener(new RecyclerAdapter.onItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				// A negative position opens MoniterFileActoivity with a copy of this screen's
				// intent and closes this screen. Any other position is shifted past the entry at
				// index 0, so position 0 shows the first screenshot.
				if (position < 0) {
					Intent files = new Intent(getIntent());
					files.setClass(MonitorActivity.this, MoniterFileActoivity.class);
					startActivity(files);
					finish();
				} else {
					Intent view_image = new Intent(Intent.ACTION_VIEW);
					view_image.setDataAndType(Uri.fromFile(new File(screenshots.get(position + 1))), "image/*");
					startActivity(view_image);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public int getActivityInfo_2() {
		return 2;
	}
}

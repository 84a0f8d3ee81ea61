/*
 * Sends a Wi-Fi network name and password, passed as extras, to a device awaiting setup, and shows
 * whether the send call succeeded; it reports page number 20.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cu2new.R;
import com.p2p.core.P2PHandler;

/**
 * 把无线网络设置发给等待配置的设备
 */
public class ShakeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		Intent intent = getIntent();
		String ssid = intent.getStringExtra("ssidname");
		((TextView) findViewById(R.id.tv_shake_ssid)).setText(ssid);
		TextView tvState = (TextView) findViewById(R.id.tv_shake_state);
		tvState.setText(R.string.shake_sending);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Missing auth mode and local address extras become -1 and 0; only a return of 0 switches
		// the label to sent, otherwise it keeps showing the sending text.
		if (P2PHandler.getInstance().setWifi(ssid, intent.getStringExtra("wifiPwd"),
				intent.getByteExtra("mAuthMode", (byte) -1), intent.getIntExtra("LocalIp", 0)) == 0) {
			tvState.setText(R.string.shake_sent);
		}
	}

	@Override
	public int getActivityInfo_2() {
		return 20;
	}
}

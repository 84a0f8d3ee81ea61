/*
 * Shows the Wi-Fi network the phone is on, works out an authentication-mode code for it from scan
 * results, and forwards SSID, password, mode and local IP address to ShakeActivity. onCreateView
 * builds the view and registers br, onResume reruns updateWifiInfo to refresh ssid, mAuthMode,
 * isWiFiOpen and the password row, and onDestroy unregisters br. The receiver and updateWifiInfo
 * both write ssid, so whichever runs last decides what the next button sends.
 */
package com.landalia.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.ShakeActivity;
import com.landalia.utils.T;
import com.landalia.utils.Utils;

import java.util.List;

@SuppressLint("NewApi")
public class RadarFragment extends Fragment implements View.OnClickListener {

	Button bt_next;
	TextView tv_ssid;
	EditText edit_pwd;
	private Context mContext;
	String ssid;
	boolean isRegFilter = false;
	ImageView seePwd;
	boolean isPlaintextpassword = false;
	private RelativeLayout rlSeePw;

	private static final String TAG = "RadarFragment";

	/**
	 * A CURRENT_WIFI_NAME broadcast replaces ssid and the label with its "ssid" extra, without
	 * changing mAuthMode or isWiFiOpen.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.new2cu.CURRENT_WIFI_NAME")) {
				ssid = intent.getStringExtra("ssid");

				tv_ssid.setText(ssid);
			} else if (intent
					.getAction()
					.equals("com.new2cu.SETTING_WIFI_SUCCESS")) {
			}
		}

	};

	private RelativeLayout layout_pwd;
	/**
	 * Starts at -1, and updateWifiInfo resets it to -1 on each run; it stays -1 when no scan
	 * result matches the SSID, and that value is what the next button sends.
	 */
	private byte mAuthMode = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radar, container, false);
		mContext = getActivity();
		initUI(view);
		regFilter();
		return view;
	}

	private void initUI(View view) {
		tv_ssid = (TextView) view.findViewById(R.id.tv_ssid_radar);
		edit_pwd = (EditText) view.findViewById(R.id.edit_pwd);
		edit_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		bt_next = (Button) view.findViewById(R.id.btn_next);
		seePwd = (ImageView) view.findViewById(R.id.btn_see_password);
		rlSeePw = (RelativeLayout) view.findViewById(R.id.rl_see_password);
		layout_pwd = (RelativeLayout) view.findViewById(R.id.layout_pwd);

		rlSeePw.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * Mode codes stored in mAuthMode and sent as the "mAuthMode" extra to ShakeActivity.
	 */
	private byte AuthModeAutoSwitch = 0x02;
	private byte AuthModeOpen = 0x00;
	private byte AuthModeShared = 0x01;
	private byte AuthModeWPA = 0x03;
	private byte AuthModeWPA1PSKWPA2PSK = 0x09;
	private byte AuthModeWPA1WPA2 = 0x08;
	private byte AuthModeWPA2 = 0x06;
	private byte AuthModeWPA2PSK = 0x07;
	private byte AuthModeWPANone = 0x05;
	private byte AuthModeWPAPSK = 0x04;

	/**
	 * Sets isRegFilter so onDestroy knows the receiver is registered; unregistering a receiver
	 * that is not registered throws IllegalArgumentException.
	 */
	public void regFilter() {
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.new2cu.CURRENT_WIFI_NAME");
		filter.addAction("com.new2cu.SETTING_WIFI_SUCCESS");
		mContext.registerReceiver(br, filter);
	}

	int mLocalIp;

	void updateWifiInfo() {
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		// Reset before the Wi-Fi check, so a disabled radio leaves no mode or open flag from an
		// earlier run.
		mAuthMode = -1;
		isWiFiOpen = false;
		// With Wi-Fi off, ssid is cleared and the mode reset. The label and password visibility
		// keep their previous values.
		if (!wifiManager.isWifiEnabled()) {
			ssid = "";
			return;
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			ssid = info.getSSID();
			mLocalIp = info.getIpAddress();
			// startScan is asynchronous, so getScanResults returns the list from the latest
			// finished scan, not from the one just requested.
			wifiManager.startScan();
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (ssid == null) {
				return;
			}
			// The platform wraps a UTF-8 SSID in double quotes, so a reported "Home" in quotes
			// becomes Home here before it is compared with ScanResult.SSID, which carries no
			// quotes.
			if (ssid.length() > 0 && ssid.charAt(0) == '"') {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			// These are placeholder values reported when the SSID is not available, so the label
			// asks the user to pick a network instead.
			if (ssid.equals("<unknown ssid>") || ssid.equals("0x")
					|| ssid.length() <= 0) {
				tv_ssid.setText(R.string.please_choose_wireless);
			} else {
				tv_ssid.setText(ssid);
			}

			// Each matching entry overwrites the previous flags and mode. PSK wins over EAP, and
			// WPA plus WPA2 PSK gives 0x09. An entry with none of the four flags sets the open
			// code and ends the loop. With no matching entry the mode stays -1 and the network
			// counts as not open.
			for (int i = 0; i < scanResults.size(); i++) {
				ScanResult scanResult = scanResults.get(i);
				if (scanResult.SSID.equals(ssid)) {
					if (Utils.isWifiOpen(scanResult)) {
						isWiFiOpen = true;
					} else {
						isWiFiOpen = false;
					}
					Log.e("dxswifi", "result.capabilities---->"
							+ scanResult.capabilities);
					this.hasWpaPsk = scanResult.capabilities.contains("WPA-PSK");
					this.hasWpa2Psk = scanResult.capabilities.contains("WPA2-PSK");
					this.hasWpaEap = scanResult.capabilities.contains("WPA-EAP");
					this.hasWpa2Eap = scanResult.capabilities.contains("WPA2-EAP");
					if (scanResult.capabilities.contains("WEP")) {
						mAuthMode = AuthModeOpen;
					}
					if (!hasWpaPsk && !hasWpa2Psk && !hasWpaEap && !hasWpa2Eap) {
						mAuthMode = AuthModeOpen;
					}
					if (hasWpaPsk && hasWpa2Psk) {
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
					} else if (hasWpa2Psk) {
						mAuthMode = AuthModeWPA2PSK;
					} else if (hasWpaPsk) {
						mAuthMode = AuthModeWPAPSK;
					} else if (hasWpaEap && hasWpa2Eap) {
						mAuthMode = AuthModeWPA1WPA2;
					} else if (hasWpa2Eap) {
						mAuthMode = AuthModeWPA2;
					} else if (hasWpaEap) {
						mAuthMode = AuthModeWPA;
					} else {
						break;
					}
				}
			}

			// An open network hides the password row, and onClick then sends an empty password for
			// it.
			if (isWiFiOpen) {
				layout_pwd.setVisibility(View.GONE);
			} else {
				layout_pwd.setVisibility(View.VISIBLE);
			}

		}

	}

	boolean hasWpaPsk;
	boolean hasWpa2Psk;
	boolean hasWpaEap;
	boolean hasWpa2Eap;

	private boolean isWiFiOpen = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between masked and plain display; HideReturnsTransformationMethod shows the text
		// as typed, and the eye icon follows the state.
		case R.id.rl_see_password:
			if (isPlaintextpassword) {
				isPlaintextpassword = false;
				seePwd.setImageResource(R.mipmap.pwd_eye_gray);
				edit_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				isPlaintextpassword = true;
				seePwd.setImageResource(R.mipmap.pwd_eye_blue);
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		// For an open network the password is empty and the SSID checks are skipped; otherwise an
		// empty or unknown SSID stops here with a toast. The mode byte, the SSID and the raw
		// integer IP from WifiInfo go along in either case.
		case R.id.btn_next:
			Intent qr_code = new Intent(mContext, ShakeActivity.class);
			if (isWiFiOpen) {
				qr_code.putExtra("wifiPwd", "");
			} else {
				String wifiPwd = edit_pwd.getText().toString();
				if (ssid == null || "".equals(ssid)) {
					T.showShort(mContext, R.string.please_choose_wireless);
					return;
				}
				if (ssid.equals("<unknown ssid>")) {
					T.showShort(mContext, R.string.please_choose_wireless);
					return;
				}
				if (wifiPwd == null || wifiPwd.length() <= 0) {
					wifiPwd = "";
				}
				qr_code.putExtra("wifiPwd", wifiPwd);
			}
			Log.e("dxswifi", "ssid-->" + ssid + "---mAuthMode-->" + mAuthMode);
			qr_code.putExtra("mAuthMode", mAuthMode);
			qr_code.putExtra("ssidname", ssid);
			qr_code.putExtra("LocalIp", mLocalIp);
			mContext.startActivity(qr_code);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		updateWifiInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag keeps a second onDestroy call, or a receiver that was never registered, from
		// reaching unregisterReceiver.
		if (isRegFilter) {
			mContext.unregisterReceiver(br);
			isRegFilter = false;
		}
	}

}

/*
 * Small static helpers: an SDK level check, resource string formatting through the app singleton,
 * a 100 ms vibration, recursive file deletion, a leading-zero password check and an open Wi-Fi
 * test.
 */
package com.landalia.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Vibrator;

import com.landalia.global.MyApp;

import java.io.File;

public class Utils {
	public static boolean isSpecification(int sdkInt) {
		return Build.VERSION.SDK_INT >= sdkInt;
	}

	public static String getFormatString(int resId, String param) {
		return String.format(MyApp.app.getResources().getString(resId), param);
	}

	public static void PhoneVibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	/**
	 * Children are deleted depth first, so each directory is already empty when its own delete
	 * runs.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 密码是否以0开头 */
	public static boolean checkPwdFor0(String password) {
		return password.trim().startsWith("0");
	}

	public static boolean isWifiOpen(ScanResult result) {
		String capabilities = result.capabilities;
		// A network counts as open when its capabilities string names none of WEP, PSK or EAP.
		return !capabilities.contains("WEP") && !capabilities.contains("PSK") && !capabilities.contains("EAP");
	}
}

/*
 * A lazily created single instance that gives named access to preference files, forwarding each
 * read and each one-pair write to MyUtil.
 */
package com.landalia.data;

import android.content.Context;

import com.landalia.net.FlowConsts;
import com.landalia.utils.MyUtil;

public class SharedPreferencesManager {
	private static SharedPreferencesManager manager;

	public static synchronized SharedPreferencesManager getInstance() {
		if (manager == null) {
			manager = new SharedPreferencesManager();
		}
		return manager;
	}

	public boolean getIsFirstStart(Context context) {
		// Anything but the exact string "false", including a missing key, counts as a first start.
		return !"false".equals(getData(context, FlowConsts.xmlname, "isFirstStart"));
	}

	public void putIsFirstStart(Context context, boolean isFirstStart) {
		putData(context, FlowConsts.xmlname, "isFirstStart", String.valueOf(isFirstStart));
	}

	public String getData(Context context, String fileName, String key) {
		// MyUtil.getDate takes the key before the file name.
		return MyUtil.getDate(context, key, fileName);
	}

	public void putData(Context context, String fileName, String key, String value) {
		MyUtil.saveData(context, new String[][] { { key, value } }, fileName);
	}
}

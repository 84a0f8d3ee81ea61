/*
 * Storage paths, all under a new2cu folder on external storage, fixed once when the class loads.
 * Per-device folders are named by appending the device id.
 */
package com.landalia.global;

import android.os.Environment;

public class Constants {
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/new2cu/";
	/** 设备截图目录，其下按设备ID分文件夹 */
	public static final String SCREENSHOT_PATH = ROOT_PATH + "screenshot/";
	/** 设备录像目录，其下按设备ID分文件夹 */
	public static final String VIDEO_PATH = ROOT_PATH + "videorecode/";

	public static class Image {
		/** 设备头像目录，其下按帐号分文件夹 */
		public static final String USER_HEADER_PATH = ROOT_PATH + "header/";
	}
}

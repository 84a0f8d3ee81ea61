/*
 * Stand-in for the P2P camera SDK's UpdateManager (com.p2p.core.update), which no package registry
 * serves. It downloads the apk from the address handed to it into external storage and reports to
 * the handler: what 17 with arg1 = percent, 18 done, 19 failed.
 */
package com.p2p.core.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	private static UpdateManager manager;
	private String downloadUrl;
	private volatile boolean isDowning;

	public static synchronized UpdateManager getInstance() {
		if (manager == null) {
			manager = new UpdateManager();
		}
		return manager;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean getIsDowning() {
		return isDowning;
	}

	public void downloadApk(Handler handler, String dir, String name) {
		isDowning = true;
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), dir);
			folder.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			if (conn.getResponseCode() != 200) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(folder, name));
			byte[] buffer = new byte[8192];
			int count = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				count += n;
				handler.sendMessage(Message.obtain(handler, 17, length > 0 ? count * 100 / length : 0, 0));
			}
			out.close();
			in.close();
			handler.sendEmptyMessage(18);
		} catch (Exception e) {
			handler.sendEmptyMessage(19);
		} finally {
			isDowning = false;
		}
	}
}

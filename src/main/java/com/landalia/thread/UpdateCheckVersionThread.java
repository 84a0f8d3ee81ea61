/*
 * Background version check: it requests version info from the server and compares the installed
 * version name with the reported version and minimum version. When the server's version is newer,
 * it stores the download URL in UpdateManager before notifying the handler.
 */
package com.landalia.thread;

import android.os.Handler;
import android.os.Message;

import com.landalia.global.MyApp;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;
import com.p2p.core.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 检查新版本：有新版本发 18（obj 为更新说明），否则或失败发 17
 */
public class UpdateCheckVersionThread extends Thread {
	private Handler handler;

	public UpdateCheckVersionThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String[] xmlParams = new String[] { "version", "downloadurl", "miniversion", "message" };
		try {
			Object[] obj = CommonBus.httpRequest(MyApp.app, FlowConsts.xmlname_info, FlowConsts.VERSION_UPDATE,
					new String[0][], xmlParams, false, false, true);
			// obj[0] is the reply state and obj[3] the list of parsed records; only the first
			// record is read.
			if (FlowConsts.STATE_Y.equalsIgnoreCase((String) obj[0])) {
				HashMap<String, String> info = ((ArrayList<HashMap<String, String>>) obj[3]).get(0);
				String version = MyUtil.getAppVersionName(MyApp.app)[0];
				if (MyUtil.checkAppVersion(version, info.get("version").trim(), info.get("miniversion").trim()) > 0) {
					UpdateManager.getInstance().setDownloadUrl(info.get("downloadurl"));
					handler.sendMessage(Message.obtain(handler, 18, info.get("message")));
					return;
				}
			}
		} catch (Exception e) {
			LogMgr.showLog("check version exception :" + e.toString());
		}
		// Reached on a non-Y state, on no newer version or on any exception, so the handler gets
		// exactly one message per run.
		handler.sendEmptyMessage(17);
	}
}

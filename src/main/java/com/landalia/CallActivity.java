/*
 * Reuses the monitor screen unchanged, differing only in reporting page number 3.
 */
package com.landalia;

/**
 * 呼叫设备（type 0），与实时监控同一画面
 */
public class CallActivity extends MonitorActivity {

	@Override
	public int getActivityInfo_2() {
		return 3;
	}
}

/*
 * Same list as the screenshot fragment, but over each device's recordings folder, opened as video.
 */
package com.landalia.fragment;

import com.landalia.global.Constants;

/**
 * 设备的录像列表
 */
public class VideoRecodeFragment extends ImageScreenFragment {

	@Override
	protected String getFolder(String callId) {
		return Constants.VIDEO_PATH + callId;
	}

	@Override
	protected String getMimeType() {
		return "video/*";
	}
}

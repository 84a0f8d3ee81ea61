/*
 * Sticky EventBus event whose callId tells the file list fragments which device to show.
 */
package com.landalia.entity;

/** 屏幕宽高及当前设备，粘性事件 */
public class wandh {
	public int w;
	public int h;
	public String callId;
	public int type;

	public wandh(int w, int h, String callId, int type) {
		this.w = w;
		this.h = h;
		this.callId = callId;
		this.type = type;
	}
}

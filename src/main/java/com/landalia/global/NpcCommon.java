/*
 * Holds the current account name as shared static state, set by MyApp at startup.
 */
package com.landalia.global;

public class NpcCommon {
	/** 当前登录的帐号 */
	public static String mThreeNum;
}

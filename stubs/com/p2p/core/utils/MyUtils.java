/*
 * Stand-in for the P2P camera SDK's MyUtils (com.p2p.core.utils), which no package registry serves.
 */
package com.p2p.core.utils;

public class MyUtils {
	/** The version of the SDK stand-in. */
	public static String getVersion() {
		return "00.46.00.08";
	}
}

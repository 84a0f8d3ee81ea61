/*
 * Stand-in for the P2P camera SDK's MediaPlayer (com.p2p.core), which no package registry serves.
 * It places a call to a camera of the P2PHandler stand-in instead of streaming video.
 */
package com.p2p.core;

public class MediaPlayer {
	private static MediaPlayer manager;
	private int callPassword;

	public static synchronized MediaPlayer getInstance() {
		if (manager == null) {
			manager = new MediaPlayer();
		}
		return manager;
	}

	/** Forgets the password of the last call. */
	public void des_password() {
		callPassword = 0;
	}

	/** Calls the camera: 0 when it answers, else an error code. */
	public int native_p2p_call(long id, int callType, int password, int p1, int p2, byte[] flags,
			byte[] pushMes, String ipAddress, long callId) {
		callPassword = password;
		return P2PHandler.getInstance().call(id, callPassword);
	}
}

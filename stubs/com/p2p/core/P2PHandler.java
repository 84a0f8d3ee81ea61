/*
 * Stand-in for the P2P camera SDK's P2PHandler (com.p2p.core), which no package registry serves.
 * It plays the cameras: a table of devices, each with its password and defence state, that answers
 * the app's defence commands through the listener registered at start, and takes the Wi-Fi
 * settings that the setup screen hands over. A run can also announce a device on the LAN.
 */
package com.p2p.core;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class P2PHandler {
	/** Answers of the devices. */
	public interface Listener {
		/** state: 0 disarmed, 1 armed, 3 wrong password, 4 device not reachable */
		void vRetDefenceState(String contactId, int state);

		void vRetLocalDevice(String contactId, InetAddress address, boolean hasPassword);
	}

	static class Device {
		int password;
		int defence;
	}

	private static P2PHandler manager;
	private final Map<Long, Device> devices = new HashMap<Long, Device>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;
	private String[] wifiSettings;

	public static synchronized P2PHandler getInstance() {
		if (manager == null) {
			manager = new P2PHandler();
		}
		return manager;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Turns a device password into the numeric form the devices take; "" for none. */
	public String EntryPassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		return String.valueOf(password.hashCode() & 0x7fffffff);
	}

	/** Puts a camera on the network, with its password as the user sets it, disarmed. */
	public synchronized void addDevice(String contactId, String password) {
		Device device = new Device();
		String entry = EntryPassword(password);
		device.password = entry.length() == 0 ? 0 : Integer.parseInt(entry);
		devices.put(Math.abs(Long.parseLong(contactId)), device);
	}

	/** Announces a camera found on the LAN. */
	public void announceLocalDevice(final String contactId, final InetAddress address, final boolean hasPassword) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.vRetLocalDevice(contactId, address, hasPassword);
			}
		});
	}

	synchronized int call(long id, int password) {
		Device device = devices.get(Math.abs(id));
		if (device == null) {
			return 4;
		}
		return device.password == password ? 0 : 3;
	}

	public void setRemoteDefence(String contactId, String password, int state) {
		answerDefence(contactId, password, state);
	}

	public void getDefenceStates(String contactId, String password) {
		answerDefence(contactId, password, -1);
	}

	private void answerDefence(final String contactId, String password, int newState) {
		int answer;
		synchronized (this) {
			int pwd = password == null || password.length() == 0 ? 0 : Integer.parseInt(password);
			answer = call(Long.parseLong(contactId), pwd);
			if (answer == 0) {
				Device device = devices.get(Math.abs(Long.parseLong(contactId)));
				if (newState >= 0) {
					device.defence = newState;
				}
				answer = device.defence;
			}
		}
		final int state = answer;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.vRetDefenceState(contactId, state);
			}
		});
	}

	/** Takes the Wi-Fi settings for the cameras waiting to be set up; 0 when taken. */
	public synchronized int setWifi(String ssid, String password, byte authMode, int localIp) {
		wifiSettings = new String[] { ssid, password, String.valueOf(authMode), String.valueOf(localIp) };
		return 0;
	}

	/** The Wi-Fi settings last handed over: ssid, password, auth mode, local IP. */
	public synchronized String[] getWifiSettings() {
		return wifiSettings;
	}
}

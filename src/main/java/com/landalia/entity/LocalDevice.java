/*
 * Device seen on the local network, recorded by FList when a P2P reply reports it; FList.update
 * can later set hasPassword.
 */
package com.landalia.entity;

import java.net.InetAddress;

/** 局域网内发现的设备 */
public class LocalDevice {
	public String contactId;
	public InetAddress address;
	public boolean hasPassword;

	public LocalDevice(String contactId, InetAddress address, boolean hasPassword) {
		this.contactId = contactId;
		this.address = address;
		this.hasPassword = hasPassword;
	}
}

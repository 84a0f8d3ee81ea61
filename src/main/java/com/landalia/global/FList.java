/*
 * Holds the current account's devices in memory as a lazily created single instance, along with
 * devices seen on the local network and pending defence-state queries. loadContacts must run after
 * NpcCommon.mThreeNum is set, since it reloads the list from storage for that account and clears
 * both maps. insert, update and delete change the list and the stored rows together. The P2P reply
 * callbacks update this state and broadcast refreshUI, which MainActivity turns into a device list
 * refresh.
 */
package com.landalia.global;

import android.content.Intent;
import android.os.Handler;

import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.LocalDevice;
import com.p2p.core.P2PHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 当前帐号的设备列表，与本地存储同步；也接收设备（P2P）的应答。
 */
public class FList implements P2PHandler.Listener {
	private static FList manager;
	private List<Contact> lists = new ArrayList<Contact>();
	/** 局域网内的设备 */
	private HashMap<String, LocalDevice> localDevices = new HashMap<String, LocalDevice>();
	/** 由点击发起的布防状态查询 */
	private HashMap<String, Boolean> clickGetDefenceStates = new HashMap<String, Boolean>();

	public static synchronized FList getInstance() {
		if (manager == null) {
			manager = new FList();
		}
		return manager;
	}

	/** 从本地存储读入当前帐号的设备 */
	public void loadContacts() {
		lists = DataManager.findContactByActiveUser(MyApp.app, NpcCommon.mThreeNum);
		localDevices.clear();
		clickGetDefenceStates.clear();
	}

	public int size() {
		return lists.size();
	}

	public Contact get(int position) {
		return lists.get(position);
	}

	public Contact isContact(String contactId) {
		for (Contact contact : lists) {
			// Linear search by id that returns the first match, or null.
			if (contact.contactId.equals(contactId)) {
				return contact;
			}
		}
		return null;
	}

	public void insert(Contact contact) {
		lists.add(contact);
		DataManager.insertContact(MyApp.app, contact);
	}

	public void update(Contact contact) {
		Contact old = isContact(contact.contactId);
		// The id must already be in the list: with no match, indexOf(null) gives -1 and set
		// throws.
		lists.set(lists.indexOf(old), contact);
		DataManager.updateContact(MyApp.app, contact);
		LocalDevice localDevice = localDevices.get(contact.contactId);
		// A non-empty new password marks a device on the local network as having one, so
		// isContactUnSetPassword stops returning it.
		if (localDevice != null && contact.userPassword != null && contact.userPassword.length() > 0) {
			localDevice.hasPassword = true;
		}
	}

	public void delete(Contact contact, int position, Handler handler) {
		// remove compares with equals, which Contact does not override, so the instance must be
		// the one held in the list. The stored row is deleted by account and id either way, and
		// position is sent as the message's what.
		lists.remove(contact);
		DataManager.deleteContact(MyApp.app, contact.activeUser, contact.contactId);
		handler.sendEmptyMessage(position);
	}

	/** 局域网内设备的地址，不在局域网则为"" */
	public String getCompleteIPAddress(String contactId) {
		LocalDevice localDevice = localDevices.get(contactId);
		return localDevice == null ? "" : localDevice.address.getHostAddress();
	}

	/** 局域网内未设密码的设备，否则为null */
	public LocalDevice isContactUnSetPassword(String contactId) {
		LocalDevice localDevice = localDevices.get(contactId);
		return localDevice != null && !localDevice.hasPassword ? localDevice : null;
	}

	public void setIsClickGetDefenceState(String contactId, boolean isClick) {
		clickGetDefenceStates.put(contactId, isClick);
	}

	@Override
	public void vRetDefenceState(String contactId, int state) {
		Contact contact = isContact(contactId);
		// Replies for ids not in the list are ignored.
		if (contact != null) {
			contact.defenceState = state;
			clickGetDefenceStates.remove(contactId);
			refreshUI();
		}
	}

	@Override
	public void vRetLocalDevice(String contactId, InetAddress address, boolean hasPassword) {
		// Stores the device even when its id is not in the list, replacing any earlier entry for
		// the same id.
		localDevices.put(contactId, new LocalDevice(contactId, address, hasPassword));
		refreshUI();
	}

	private void refreshUI() {
		MyApp.app.sendBroadcast(new Intent("com.landalia.activity.MainActivity.refreshUI"));
	}
}

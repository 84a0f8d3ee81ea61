/*
 * Collects a device ID, name and optional password, checks them, records the device as a contact
 * and then binds it to the signed-in account on a server. A click on the save button runs save,
 * which checks the ID and builds mContact, then save2, which checks the name and password, looks
 * for duplicates and inserts the contact into FList. addDeviceToService then sends the bind
 * request on a background thread and, on success, broadcasts the new contact and opens
 * MainActivity. mContact is the state shared along this path, so save must build it before save2
 * or the broadcasts read it.
 */
package com.landalia.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cu2new.R;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.MyEditextWithPass;
import com.landalia.widget.MyNewEditextWithPass;
import com.landalia.widget.MyPassLinearLayout;
import com.p2p.core.P2PHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public class ManuallyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Built fresh by save once the ID passes its checks; save2 fills in the name and passwords,
	 * and sendSuccessBroadcast puts it into intent extras, so Contact must be Serializable or
	 * Parcelable for those putExtra calls to compile.
	 */
	Contact mContact;
	/**
	 * Set from getActivity in onCreateView; every toast, DataManager query and broadcast uses it,
	 * so none of them may run before the view is created.
	 */
	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_1, container, false);
		mContext = getActivity();
		initUI(view);
		return view;
	}

	private Button btnSave;

	private MyPassLinearLayout llpass;
	private MyEditextWithPass EditextTest;
	private MyNewEditextWithPass EditextNewTest;

	/**
	 * Only binds the views and the save listener; the Contact made here is replaced by save before
	 * it is read again.
	 */
	private void initUI(View view) {
		mContact = new Contact();
		contactId = (EditText) view.findViewById(R.id.et_contact_id);
		contactName = (EditText) view.findViewById(R.id.et_contact_name);
		contactPwd = (EditText) view.findViewById(R.id.et_contact_pwd);
		contactPwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		llpass = (MyPassLinearLayout) view
				.findViewById(R.id.ll_p);
		llpass.setEditextListener(contactPwd);
		EditextTest = (MyEditextWithPass) view
				.findViewById(R.id.et_test);
		EditextNewTest = (MyNewEditextWithPass) view
				.findViewById(R.id.et_newtest);
		btnSave = (Button) view.findViewById(R.id.btn_manually_save);
		btnSave.setOnClickListener(this);
		if (mContact != null) {
			contactId.setText(mContact.contactId);
		}
	}

	EditText contactId;

	EditText contactName;

	EditText contactPwd;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_manually_save:
			save();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks the ID in order and stops at the first failure with a toast: blank, leading '0', more
	 * than nine characters, not numeric per MyUtil.isNumeric1, already in FList. The blank check
	 * comes first, so charAt(0) is never reached on an empty string. For example "0123" stops at
	 * the second check, "1234567890" at the third, and "123456" reaches the else branch.
	 */
	private void save() {
		String input_id = contactId.getText().toString();
		if (input_id != null && input_id.trim().equals("")) {
			T.showShort(mContext, R.string.input_contact_id);
		} else if (input_id.charAt(0) == '0') {
			T.showShort(mContext, R.string.robot_id_not_first_with_zero);
		} else if (input_id.length() > 9) {
			T.showShort(mContext, R.string.contact_id_too_long);
		} else if (!MyUtil.isNumeric1(input_id)) {
			T.showShort(mContext, R.string.contact_id_must_digit);
		} else if (FList.getInstance().isContact(input_id) != null) {
			T.showShort(mContext, R.string.contact_already_exist);
		} else {
			mContact = new Contact();
			if (input_id.charAt(0) == '0') {
				mContact.contactType = 3;
			} else {
				mContact.contactType = 0;
			}
			// The contact is tied to the active user number, the same key save2 uses to look up
			// stored contacts.
			mContact.activeUser = NpcCommon.mThreeNum;
			mContact.contactId = input_id;
			save2(input_id);
		}

	}

	/**
	 * Runs only from save, after mContact is built. A blank name stops here. A non-empty password
	 * must be at most 30 characters and must pass the leading '0' and Utils.checkPwdFor0 checks,
	 * in that order. An empty or all-space password skips those checks and is stored as typed.
	 */
	void save2(String input_id) {
		String input_name = contactName.getText().toString();
		String input_pwd = contactPwd.getText().toString();
		if (input_name != null && input_name.trim().equals("")) {
			T.showShort(mContext, R.string.input_contact_name);
		} else {
			if (mContact.contactType != 3) {

				if (input_pwd != null && !input_pwd.trim().equals("")) {
					if (input_pwd.length() > 30) {
						T.showShort(mContext, R.string.contact_pwd_too_long);
						return;
					}
					if (input_pwd.charAt(0) == '0') {
						T.showShort(mContext, R.string.contact_pwd_must_digit);
						return;
					}
					if (Utils.checkPwdFor0(input_pwd)) {
						T.showShort(mContext, "密码不能以0开头哦");
						return;
					}
				}

				// A second duplicate check, against the contacts DataManager holds for the active
				// user, beside the FList check in save.
				List<Contact> contactlist = DataManager
						.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
				for (Contact contact : contactlist) {
					if (contact.contactId.equals(mContact.contactId)) {
						T.showShort(mContext, R.string.contact_already_exist);
						return;
					}
				}

				mContact.contactName = input_name;
				// Both the typed password and the form P2PHandler.EntryPassword derives from it
				// are kept on the contact.
				mContact.userPassword = input_pwd;
				mContact.contactPassword = P2PHandler.getInstance()
						.EntryPassword(input_pwd);

				// The contact enters FList before the server request, and nothing in this class
				// removes it if that request fails.
				FList.getInstance().insert(mContact);

				// The name as GBK carries it, since the form is sent GBK-encoded. If GBK throws
				// UnsupportedEncodingException, the name sent to the server stays empty.
				String name_gbk = "";
				try {
					name_gbk = new String(input_name.getBytes("GBK"), "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				addDeviceToService(input_id, name_gbk);

			}
		}
	}

	/**
	 * Reads the saved account name on the calling thread, then sends account, device ID and name
	 * as the bind request on a new thread, so the network call stays off the UI thread.
	 */
	private void addDeviceToService(final String cuid, final String name) {
		final String account = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentName");
		new Thread() {
			public void run() {
				String[][] params = new String[][] { 
						{ "account", account },
						{ "cuid", cuid },
						{ "devicename", name } };
				String[] xmlParams = new String[] { "cuid", "uid", "name" };
				try {
					LogMgr.showLog("optDocument is add.");
					Object[] obj = CommonBus.httpRequest(getActivity(),
							FlowConsts.xmlname_info, FlowConsts.MONITOR_BIND_DEVICE, params,
							xmlParams, false, true, true);
					// The first three entries of the result are read as state, error code and
					// error info. A state MyUtil.isNotNull accepts and that equals
					// FlowConsts.STATE_N, ignoring case, shows a failure toast. Any other such
					// state runs the success broadcasts and opens MainActivity. Any exception is
					// only logged.
					String state = (String) obj[0];
					String errorcode = (String) obj[1];
					String errorinfo = (String) obj[2];
					LogMgr.showLog("state_errorcode_errorinfo:" + state + "_" + errorcode + "_" + errorinfo);
					if (MyUtil.isNotNull(state, true)) {
						if (FlowConsts.STATE_N.equalsIgnoreCase(state)) {
							T.showShort(mContext, "设备添加失败");
						} else {
							sendSuccessBroadcast();
							sendRefreshUICast();
							startActivity(new Intent(mContext,
									MainActivity.class));
						}
					}
				} catch (Exception e) {
					LogMgr.showLog("reg is exception :" + e.toString());
				}

			}
		}.start();

	}

	/**
	 * Unlike the broadcasts in sendSuccessBroadcast, this one sets no package, so it is not
	 * limited to this app.
	 */
	private void sendRefreshUICast() {
		Intent refreshUI = new Intent();
		refreshUI.setAction("com.landalia.activity.MainActivity.refreshUI");
		mContext.sendBroadcast(refreshUI);
	}

	/**
	 * Sends three package-limited broadcasts carrying the new contact or its ID, then a refresh
	 * broadcast with no package, then a success toast. It reads mContact, so it must run after
	 * save has built it.
	 */
	public void sendSuccessBroadcast(){
		Intent refreshContans = new Intent();
		refreshContans.setAction("com.new2cu.refresh.contants");
		refreshContans.putExtra("contact", mContact);
		refreshContans.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(refreshContans);

		Intent createPwdSuccess = new Intent();
		createPwdSuccess.setAction("com.new2cu.UPDATE_DEVICE_FALG");
		createPwdSuccess.putExtra("threeNum", mContact.contactId);
		createPwdSuccess.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(createPwdSuccess);

		Intent add_success = new Intent();
		add_success.setAction("com.new2cu.ADD_CONTACT_SUCCESS");
		add_success.putExtra("contact", mContact);
		add_success.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(add_success);

		Intent refreshNearlyTell = new Intent();
		refreshNearlyTell
				.setAction("com.new2cu.ACTION_REFRESH_NEARLY_TELL");
		mContext.sendBroadcast(refreshNearlyTell);
		T.showShort(mContext, R.string.add_success);
	}

}

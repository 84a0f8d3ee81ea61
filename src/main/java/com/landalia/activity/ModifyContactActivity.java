/*
 * Edits the name and password of the device passed as "contact" and saves them through FList,
 * which updates both its in-memory list and the stored row. The id is shown but cannot be changed,
 * since FList finds the device by it.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.utils.T;
import com.p2p.core.P2PHandler;

/**
 * 修改设备名称和密码
 */
public class ModifyContactActivity extends BaseActivity implements View.OnClickListener {
	private Contact contact;
	private EditText etName;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_contact);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		((TextView) findViewById(R.id.tv_modify_id)).setText(contact.contactId);
		etName = (EditText) findViewById(R.id.et_modify_name);
		etPwd = (EditText) findViewById(R.id.et_modify_pwd);
		etName.setText(contact.contactName);
		etPwd.setText(contact.userPassword);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_modify_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_modify_save:
			String name = etName.getText().toString();
			String pwd = etPwd.getText().toString();
			// Only a blank name is refused; the name is saved untrimmed, and the password may be
			// empty.
			if (name.trim().equals("")) {
				T.showShort(this, R.string.input_contact_name);
				return;
			}
			contact.contactName = name;
			contact.userPassword = pwd;
			// contactPassword is derived from the typed password on every save, so the two fields
			// stay in step.
			contact.contactPassword = P2PHandler.getInstance().EntryPassword(pwd);
			// FList.update looks the device up by contactId, so this object replaces the list
			// entry even when it is not the same instance.
			FList.getInstance().update(contact);
			T.showShort(this, R.string.modify_success);
			finish();
			break;
		}
	}

	@Override
	public int getActivityInfo_2() {
		return 12;
	}
}

/*
 * Lets a user sign in with an account and password and, on success, makes that account current and
 * moves to the main screen. The login request runs on a worker thread that only writes the state,
 * errorcode and errorinfo fields and then dismisses a non-cancelable progress dialog. The dialog's
 * dismiss listener reads those fields and chooses between an error toast and the success path. The
 * fields are thus shared between two threads, with the dismiss as the hand-off.
 */
package com.landalia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cu2new.R;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;
import com.landalia.widget.MyEditextRightDra;

/**
 * 手机登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private MyEditextRightDra et_account;
	private MyEditextRightDra et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_account = (MyEditextRightDra) findViewById(R.id.et_login_account);
		et_pwd = (MyEditextRightDra) findViewById(R.id.et_login_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills both fields from the remembered values on every resume, including on return from
		// the forgot-password screen.
		et_account.setText(MyUtil.getDate(this, "account", FlowConsts.xmlname_remember));
		et_pwd.setText(MyUtil.getDate(this, "pwd", FlowConsts.xmlname_remember));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String account = et_account.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (!MyUtil.isNotNull(account, true)) {
				Toast.makeText(this, "帐号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.isNotNull(pwd, true)) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				login(account, pwd);
			}
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}

	ProgressDialog dialog;
	String state;
	String errorcode;
	String errorinfo;

	/**
	 * 登录请求，成功后保存帐号并进入主页
	 * @param account 帐号
	 * @param pwd 密码
	 */
	private void login(final String account, final String pwd) {
		// Cleared first so a state left by an earlier attempt cannot pass for success when this
		// request throws.
		state = null;
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在登录");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// A null state means the request threw before returning; a state equal to STATE_N,
				// ignoring case, is also treated as failure.
				if (state == null || FlowConsts.STATE_N.equalsIgnoreCase(state)) {
					Toast.makeText(LoginActivity.this, MyUtil.getMsgFromKey(errorcode, errorinfo), Toast.LENGTH_SHORT).show();
					return;
				}
				// recentName in "gwell" is the key MainActivity checks to decide whether to show
				// the login screen, so it must be written before MainActivity starts.
				MyUtil.saveData(LoginActivity.this, new String[][] { { "recentName", account }, { "recentPass", pwd } }, "gwell");
				MyUtil.saveData(LoginActivity.this, new String[][] { { "account", account }, { "pwd", pwd } },
						FlowConsts.xmlname_remember);
				// Set before loadContacts, which reads the devices stored for NpcCommon.mThreeNum.
				NpcCommon.mThreeNum = account;
				FList.getInstance().loadContacts();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				String[][] params = new String[][] { { "account", account }, { "pwd", pwd } };
				try {
					Object[] obj = CommonBus.httpRequest(LoginActivity.this, FlowConsts.xmlname_info, FlowConsts.MONITOR_LOGIN, params, null,
							false, true, true);
					errorcode = (String) obj[1];
					errorinfo = (String) obj[2];
					// state is assigned after the error fields, from the first three entries of
					// the returned array.
					state = (String) obj[0];
				} catch (Exception e) {
					LogMgr.showLog("errer---->" + e.toString());
				} finally {
					// Dismissing in finally means the listener runs whether the request returned
					// or threw.
					dialog.dismiss();
				}
			}
		}.start();
	}

	@Override
	public int getActivityInfo_2() {
		return 69;
	}
}

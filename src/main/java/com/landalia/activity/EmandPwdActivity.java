/*
 * Lets the signed-in user change their login password. On a button press the three masked fields
 * are read and checked locally against the password saved in the "gwell" preferences. If they
 * pass, the request is sent to the server on a background thread while a non-cancelable progress
 * dialog blocks the screen. The worker stores the outcome in the fields result and msg and then
 * dismisses the dialog. The dismiss listener reads those fields to show a toast, and on success it
 * saves the new password and closes the screen.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cu2new.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;
import com.landalia.widget.MyEditextRightDra;

/**
 * 更改密码
 * 
 *
 */
public class EmandPwdActivity extends Activity {

	/**
	 * Old, new and confirmation password inputs. initView masks all three with
	 * PasswordTransformationMethod.
	 */
	private MyEditextRightDra et_pwd_old;
	private MyEditextRightDra et_pwd_new;
	private MyEditextRightDra et_pwd_new_mesure;
	private Button btn_eamnd;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emand_pwd);
		initView();
		initListener();
	}

	private void initListener() {
		btn_eamnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each value is trimmed before validation, so leading or trailing spaces never
				// count toward the 6-character minimum.
				String oldPwd = et_pwd_old.getText().toString().trim();
				String newPwd = et_pwd_new.getText().toString().trim();
				String mesurePwd = et_pwd_new_mesure.getText().toString().trim();
				sendMsgToEmandPwd(oldPwd, newPwd, mesurePwd);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void initView() {
		et_pwd_old = (MyEditextRightDra) findViewById(R.id.et_pwd_old);
		et_pwd_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_pwd_new = (MyEditextRightDra) findViewById(R.id.et_pwd_new);
		et_pwd_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_pwd_new_mesure = (MyEditextRightDra) findViewById(R.id.et_pwd_new_mesure);
		et_pwd_new_mesure.setTransformationMethod(PasswordTransformationMethod.getInstance());
		btn_eamnd = (Button) findViewById(R.id.btn_emand);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}
	/**
	 * 发送修改密码请求
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @param mesurePwd 确认密码
	 */
	private void sendMsgToEmandPwd(String oldPwd, String newPwd,
			String mesurePwd) {
		// The account and the last saved password come from the "gwell" preferences under the keys
		// recentName and recentPass. The old password typed by the user is compared with the saved
		// one.
		String account = SharedPreferencesManager.getInstance().getData(this, "gwell", "recentName");
		String recentPwd = SharedPreferencesManager.getInstance().getData(this, "gwell", "recentPass");
		if(checkPassword(oldPwd, newPwd, mesurePwd, recentPwd))
			modifyPassword(account, oldPwd, newPwd);
	}
	/**
	 * The worker thread and the dismiss listener share these fields. result 0 means success; any
	 * other value means failure, and msg may then hold the server's error text.
	 */
	ProgressDialog dialog;
	int result;
	String msg;
	/**
	 * 修改密码的方法
	 * @param account
	 * @param oldpassword
	 * @param newpassword
	 */
	private void modifyPassword(final String account, final String oldpassword, final String newpassword) {
		// Starts at -1 so an empty state, or an exception before any assignment, is reported as
		// failure.
		result = -1;
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在修改登录密码");
		dialog.setIndeterminate(true);
		// Not cancelable, so the dialog closes only through the worker's finally block, after
		// result has been set.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				switch (result) {
				case 0:
					
					Toast.makeText(EmandPwdActivity.this, "登录密码修改成功！", Toast.LENGTH_SHORT).show();
					// The new password is saved back under recentPass, so the next change in this
					// screen is checked against it.
					SharedPreferencesManager.getInstance().putData(EmandPwdActivity.this, "gwell", "recentPass", newpassword);

					LogMgr.showLog( "登录密码修改成功！");
					finish();
					break;
				default:
					// Falls back to a generic failure text when the server gave no message.
					if (!MyUtil.isNotNull(msg, true)) {
						msg = "登录密码修改失败！";
					}
					// The result code, as a string, and the fallback text go to
					// MyUtil.getMsgFromKey, which picks the text shown.
					Toast.makeText(EmandPwdActivity.this, MyUtil.getMsgFromKey(result + "", msg), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				String[][] params;
				params = new String[][] { { "account", account },
						{ "pwd", oldpassword }, 
						{ "newpwd", newpassword } };
				try {
					LogMgr.showLog( "optDocument is add.");
					Object[] obj = CommonBus.httpRequest(EmandPwdActivity.this, FlowConsts.xmlname_info, FlowConsts.MONITOR_USER_UPDATEPWD, params, null, false, true,
							true);
					String state = (String) obj[0];
					String errorcode = (String) obj[1];
					String errorinfo = (String) obj[2];
					// An empty state returns before result changes. The finally block still
					// dismisses the dialog, and the listener reports failure with -1.
					if (!MyUtil.isNotNull(state, true)) {
						return;
					}
					// STATE_N marks a failed request. Any other non-empty state is treated as
					// success.
					if (FlowConsts.STATE_N.equalsIgnoreCase(state)) {
						// Error codes are mapped to negative values so they never collide with the
						// success value 0. For example, "3" becomes -3, "0" becomes -1 and "-5"
						// stays -5. A non-numeric code throws inside the try, and result stays -1.
						result = Integer.valueOf(errorcode);
						if (result > 0) {
							result = -result;
						} else if (result == 0) {
							result = -1;
						}
						msg = errorinfo;
					} else {
						result = 0;
					}
				} catch (Exception e) {
					LogMgr.showLog( "errer---->" + e.toString());
				} finally {
					// Dismissing in finally guarantees the listener runs on every path, including
					// exceptions.
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, which shows its own toast.
	 * The order is: matches the saved password, not empty, at least 6 characters for each field,
	 * then new equals confirmation. A 6-character password passes, since only lengths below 6 are
	 * rejected.
	 */
	private boolean checkPassword(String oldpassword, String newpassword,
			String cpassword, String savePwd) {
		
		if (!savePwd.equals(oldpassword)) {
			Toast.makeText(this, "旧密码输入错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isNotNull(oldpassword, true)) {
			Toast.makeText(this, "旧密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (oldpassword.length() < 6) {
			Toast.makeText(this, "旧密码不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isNotNull(newpassword, true)) {
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newpassword.length() < 6) {
			Toast.makeText(this, "密码长度必须大于6位！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isNotNull(cpassword, true)) {
			Toast.makeText(this, "确认新密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (cpassword.length() < 6) {
			Toast.makeText(this, "密码长度必须大于6位！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isEqual(newpassword, cpassword)) {
			Toast.makeText(this, "新密码和确认密码不相同！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}

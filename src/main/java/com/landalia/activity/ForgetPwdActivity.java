/*
 * Resets a forgotten password using an SMS verification code. The user requests a code for an
 * 11-digit account starting with 1. A broadcast receiver fills the code field from the incoming
 * SMS, and confirming validates account, passwords and code before sending the reset. sendCode and
 * resetPassword share the dialog, result and msg fields. Each starts a worker thread that sets
 * result and dismisses a non-cancelable dialog, whose dismiss listener reports the outcome. The
 * receiver registered in initView is unregistered in onDestroy, so the two must stay paired.
 */
package com.landalia.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cu2new.R;
import com.landalia.net.DataConsts;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;
import com.landalia.widget.MyEditextRightDra;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementing View.OnClickListener lets one onClick method serve the get-code, confirm and cancel
 * views.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private MyEditextRightDra et_Account;
	private MyEditextRightDra et_Password;
	private MyEditextRightDra et_Pwd_Mesurese;
	private Button btn_mesurese;
	private Button btn_cancel;
	private MyEditextRightDra et_PhoneCode;
	private TextView tv_get_phone_code;
	private BroadcastReceiver broadcastReciver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call must
		// stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		initListener();
	}

	private void initListener() {
		btn_mesurese.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_get_phone_code.setOnClickListener(this);
		
	}
	private void initView() {
		et_Account = (MyEditextRightDra) findViewById(R.id.et_change_pwd_account);
		et_Password = (MyEditextRightDra) findViewById(R.id.et_change_pwd_pwd);
		et_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_Pwd_Mesurese = (MyEditextRightDra) findViewById(R.id.et_change_pwd_mesursepwd);
		et_Pwd_Mesurese.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_PhoneCode = (MyEditextRightDra) findViewById(R.id.et_change_pwd_phone_code);
		btn_mesurese = (Button) findViewById(R.id.bt_change_pwd_mesurese);
		btn_cancel = (Button) findViewById(R.id.bt_change_pwd_cancle);
		tv_get_phone_code = (TextView) findViewById(R.id.tv_get_phone_code);
		// Listens for incoming SMS and copies the verification code into the code field, so the
		// user need not type it.
		broadcastReciver = new BroadcastReceiver() {  
		  	 
            @Override  
            public void onReceive(Context context, Intent intent) {  
                Bundle bundle = intent.getExtras();  
                if(bundle!=null){  
                    // The "pdus" extra holds the raw PDUs of the received message.
                    Object[] pdusObj = (Object[])bundle.get("pdus");  
                    // 只处理第一条短信
                    if(0 < pdusObj.length){  
                        // Only the first PDU is decoded, so in a multi-part message only the text
                        // of its first part is searched.
                        Object p = pdusObj[0];
                        SmsMessage msg = SmsMessage.createFromPdu((byte[]) p);  
                        String msgTxt = msg.getMessageBody();  
                        Date date = new Date(msg.getTimestampMillis());//时间  
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                        String receiveTime = format.format(date);  
                        String senderNumber = msg.getOriginatingAddress();  
                        
                        // The code is the text right after the DataConsts.SMS_CONTENT marker, up
                        // to SMS_YZMCD characters, clipped at the end of the message. For example,
                        // if the marker ends at index 10, the message is 14 characters long and
                        // the code length is 6, substring(10, 14) yields just 4 characters.
                        if(null != msgTxt && msgTxt.indexOf(DataConsts.SMS_CONTENT)!=-1){
                        	int index = msgTxt.indexOf(DataConsts.SMS_CONTENT) + DataConsts.SMS_CONTENT.length();
                        	String yzm = msgTxt.substring(index, Math.min(index + DataConsts.SMS_YZMCD, msgTxt.length()));
                        	et_PhoneCode.setText(yzm);
                        }
                        LogMgr.showLog("发送人："+senderNumber+"接受时间："+receiveTime);
                          
                    }  
                }  
            }  
        };   
	        //绑定广播接收器  
        IntentFilter filter = new IntentFilter(DataConsts.SMS_RECEIVED);  
        // Registered here and unregistered in onDestroy. If either call is removed, the receiver
        // will leak or unregistering will throw.
        registerReceiver(broadcastReciver, filter); 
	}
	@Override
	public int getActivityInfo_2() {
		return 66;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_phone_code://获取手机验证码
			// Emptiness is checked on the raw text, but the trimmed text is what gets sent.
			String account = et_Account.getText().toString();
			if(!TextUtils.isEmpty(account)){
				sendCode(et_Account.getText().toString().trim());
			}else{
				Toast.makeText(this, "亲，帐号不能为空哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_change_pwd_mesurese://确定修改密码
			confirmAmend();
			break;
		case R.id.bt_change_pwd_cancle://取消
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 确认修改密码
	 */
	private void confirmAmend() {
		String account = et_Account.getText().toString();
		String pwd = et_Password.getText().toString();
		String pwd_mesurese = et_Pwd_Mesurese.getText().toString();
		String phoneCode = et_PhoneCode.getText().toString();
		// && short-circuits, so the password and code checks run only after the account passes.
		// resetPassword receives the confirmation value, which by then equals the password.
		if(checkAccount(account) && checkPasswordAndCode(pwd,pwd_mesurese,phoneCode))
			resetPassword(account,pwd_mesurese,phoneCode);
	
	}
	ProgressDialog dialog;
	int result;
	String msg;
	/**
	 * 重置账号密码
	 * @param account 账号
	 * @param password 密码
	 * @param code 验证码
	 */
	private void resetPassword(final String account, final String password,
			final String code) {
		// Both shared fields are reset, so a stale result or message from an earlier request
		// cannot leak into this one.
		result = -1;
		msg = null;
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在重置密码");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				switch (result) {
				case 0:
					
					Toast.makeText(ForgetPwdActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
					// On success the "pwd" entry in the remember preferences is overwritten with
					// an empty string.
					MyUtil.saveData(ForgetPwdActivity.this, new String[][] {{"pwd", ""}},FlowConsts.xmlname_remember);
					LogMgr.showLog( "重置密码成功！");
					finish();
					break;
				default:
					if (!MyUtil.isNotNull(msg, true)) {
						msg = "重置密码失败！";
					}
					Toast.makeText(ForgetPwdActivity.this, MyUtil.getMsgFromKey(result + "", msg), Toast.LENGTH_SHORT).show();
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
						{ "newpwd", password }, 
						{ "smscode", code } };
				try {
					LogMgr.showLog( "optDocument is add.");
					Object[] obj = CommonBus.httpRequest(ForgetPwdActivity.this, FlowConsts.xmlname_info, FlowConsts.MONITOR_USER_MODIFYPWD, params, null, false, true,
							true);
					String state = (String) obj[0];
					String errorcode = (String) obj[1];
					String errorinfo = (String) obj[2];
					if (!MyUtil.isNotNull(state, true)) {
						return;
					}
					// The mapping matches the change-password screen: a positive code is negated,
					// 0 becomes -1, a negative code stays as it is, and any non-STATE_N state
					// means success.
					if (FlowConsts.STATE_N.equalsIgnoreCase(state)) {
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
					dialog.dismiss();
				}
			}
		}.start();
	}
	/**
	 * 发送手机验证码
	 * @param account 手机号码
	 */
	private void sendCode(final String account) {
		// Only result is reset. This request's dismiss listener never reads msg.
		result = -1;
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在请求发送验证码");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				switch (result) {
				case 0:
					Toast.makeText(ForgetPwdActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
					break;
				default:
					// Every non-zero result shows the same failure toast, and any server error
					// text is ignored.
					Toast.makeText(ForgetPwdActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				String[][] params;
				params = new String[][] { { "account", account }};
				try {
					LogMgr.showLog( "optDocument is add.");
					Object[] obj = CommonBus.httpRequest(ForgetPwdActivity.this, FlowConsts.xmlname_info, FlowConsts.MONITOR_GETSMSCODE, params, null, false, false,
							true);
					String state = (String) obj[0];
					String errorcode = (String) obj[1];
					String errorinfo = (String) obj[2];
					if (!MyUtil.isNotNull(state, true)) {
						return;
					}
					// Same code mapping as in resetPassword, but msg is not set here.
					if (FlowConsts.STATE_N.equalsIgnoreCase(state)) {
						result = Integer.valueOf(errorcode);
						if (result > 0) {
							result = -result;
						} else if (result == 0) {
							result = -1;
						}
					} else {
						result = 0;
					}
				} catch (Exception e) {
					LogMgr.showLog( "errer---->" + e.toString());
				} finally {
					// The dialog is dismissed on every path, so the listener always reports an
					// outcome.
					dialog.dismiss();
				}
			}
		}.start();
		
	}
	/**
	 * 验证手机验证码和密码可靠性
	 * @param password 密码
	 * @param cpassword 确认密码
	 * @param code 验证码
	 * @return
	 */
	private boolean checkPasswordAndCode(String password, String cpassword,
			String code) {
		// The checks run in order: password not empty and at least 6 characters, the same for the
		// confirmation, the two equal, then the code not empty, at least SMS_YZMCD long and
		// numeric per MyUtil.isNumeric1. The first failure shows a toast and returns false.
		if (!MyUtil.isNotNull(password, true)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (password.length() < 6) {
			Toast.makeText(this, "密码长度不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isNotNull(cpassword, true)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (cpassword.length() < 6) {
			Toast.makeText(this, "确认密码长度不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isEqual(password, cpassword)) {
			Toast.makeText(this, "密码与确认密码不相同！", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!MyUtil.isNotNull(code, true)) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (code.length() < DataConsts.SMS_YZMCD) {
			Toast.makeText(this, "验证码长度不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyUtil.isNumeric1(code)) {
			Toast.makeText(this, "验证码不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * 验证帐号可靠性
	 * @param account 帐号
	 * @return 
	 */
	private boolean checkAccount(String account) {
		if (!MyUtil.isNotNull(account, true)) {
			Toast.makeText(this, "帐号不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The account must be exactly 11 characters, numeric, and start with '1'. For example,
		// "12345678901" passes, while "22345678901" fails the indexOf test.
		if (account.length() != 11 || !MyUtil.isNumeric1(account) || account.indexOf("1") != 0) {
			Toast.makeText(this, "帐号不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Unregisters the SMS receiver registered in initView.
		 unregisterReceiver(broadcastReciver);
	}
}

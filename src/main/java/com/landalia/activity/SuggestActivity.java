/*
 * Lets a user send feedback text with a phone number after both pass validation. Submit runs
 * checkNumAndSuggest, then sendMessage shows a cancelable progress dialog and posts the request on
 * a background thread. That thread writes the outcome into the shared result and msg fields and
 * then dismisses the dialog. The dismiss listener reads those fields on the UI thread, then either
 * toasts success and closes the screen or toasts the failure text.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cu2new.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;

public class SuggestActivity extends Activity {

	private ImageView iv_back;
	private Button btn_submit;
	private EditText et_suggest;
	private EditText et_phone;
	/**
	 * Outcome code read by the dismiss listener: 0 means success, negatives mean failure, and -100
	 * marks an exception during the request.
	 */
	private int result;
	private ProgressDialog dialog;
	private boolean isIMIS = true;
	/**
	 * Server error text from the last failed reply, used by the dismiss listener as the message to
	 * show.
	 */
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
		initListener();

	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String suggest = et_suggest.getText().toString();
				final String phone = et_phone.getText().toString();
				if(checkNumAndSuggest(suggest, phone)){
					sendMessage(suggest,phone);
				}
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_suggest = (EditText) findViewById(R.id.suggest);
		et_phone = (EditText) findViewById(R.id.phone);
		btn_submit = (Button) findViewById(R.id.submit);
	}

	/**
	 * Checks run in order and only the first failure is toasted; the phone must be 11 characters,
	 * pass MyUtil.isNumeric1 and start with "1", so "13800000000" passes while "23800000000"
	 * fails.
	 */
	private boolean checkNumAndSuggest(String suggest, String phone) {
		boolean result = false;
		if (TextUtils.isEmpty(suggest)) {
			showToast("亲，意见不能为空哦");
		}
		else if (suggest.length() > 120) {
			showToast("亲，最多只能输入120个字符哦");
		} else if (phone.length() != 11 || !MyUtil.isNumeric1(phone)
				|| phone.indexOf("1") != 0) {
			showToast("亲，电话号码不对哦");
		}else{
			result = true;
		}
		return result;
	}

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	private void sendMessage(final String suggest,final String phone) {
		isIMIS = true;
		// Reset before each send so a reply that leaves result untouched, such as STATE_N with
		// errorcode "0", is reported as failure -1 and not as an earlier success.
		result = -1;
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在反馈意见");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on the UI thread after the worker dismisses the dialog, or after the user
				// cancels it, in which case result may still be -1.
				switch (result) {
				case 0:
					Toast.makeText(SuggestActivity.this, "意见反馈成功！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					if (!MyUtil.isNotNull(msg, true)) {
						msg = "意见反馈失败！";
					}
					// The code is passed as a string key, with msg as the fallback text.
					String r = MyUtil.getMsgFromKey(String.valueOf(result), msg);
					Toast.makeText(SuggestActivity.this, r, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		dialog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				String recentName = SharedPreferencesManager.getInstance()
						.getData(SuggestActivity.this,
								"gwell", "recentName");
				// Request parameters as key/value pairs; account comes from the stored recentName
				// preference and email is sent empty.
				String[][] p = {{"account", recentName},
							{"text", suggest},
							{"phone", phone},
							{"email", ""}};

				isIMIS = MyUtil.isIMSILogin(SuggestActivity.this);
				try {
					LogMgr.showLog("optDocument is add.");
					Object[] obj = CommonBus.httpRequest(
							SuggestActivity.this, FlowConsts.xmlname_info,
							FlowConsts.USER_COMMENT, p, null, false, false, true);
					String state = (String) obj[0];
					String errorcode = (String) obj[1];
					String errorinfo = (String) obj[2];
					LogMgr.showLog("state_errorcode_errerinfo:" + state + "_"
							+ errorcode + "_" + errorinfo);
					if (!MyUtil.isNotNull(state, true))
						return;
					// Any state other than STATE_N counts as success.
					if (FlowConsts.STATE_N.equalsIgnoreCase(state)) {
						if (!"0".equalsIgnoreCase(errorcode)) {
							// Server error codes are kept negative so they never look like success (0)
							result = Integer.parseInt(errorcode);
							if (result >= 0)
								result = -result;
						}
						msg = errorinfo;
						return;
					} else {
						result = 0;
					}
				} catch (Exception e) {
					result = -100;
				} finally {
					// Runs on every path, including the early returns, so the dialog closes and
					// the dismiss listener reports the outcome.
					dialog.dismiss();
				}
			}
		};
		thread.start();
	}

}

/*
 * Title-less dialog built from one layout that holds a title, content text, a loading spinner and
 * OK and Cancel buttons. The constructor finds the views and wires the buttons: OK dismisses and
 * then calls the optional listener, while Cancel cancels the dialog. The five-argument constructor
 * fills the texts after that setup. setStyle(5) reduces the dialog to a single confirm button, and
 * showLoadingDialog hides both buttons and shows the spinner.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cu2new.R;

/** 通用对话框：提示确认、加载中 */
public class NormalDialog extends Dialog {
	private TextView tvTitle;
	private TextView tvContent;
	private ProgressBar pbLoading;
	private Button btnOk;
	private Button btnCancel;
	private OnButtonOkListener onButtonOkListener;

	public interface OnButtonOkListener {
		void onClick();
	}

	public NormalDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_normal);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvContent = (TextView) findViewById(R.id.tv_dialog_content);
		pbLoading = (ProgressBar) findViewById(R.id.pb_dialog_loading);
		btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the dialog is already closed when a
				// listener opens another one.
				dismiss();
				if (onButtonOkListener != null) {
					onButtonOkListener.onClick();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public NormalDialog(Context context, String title, String content, String ok, String cancel) {
		this(context);
		tvTitle.setText(title);
		tvContent.setText(content);
		btnOk.setText(ok);
		btnCancel.setText(cancel);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setOnButtonOkListener(OnButtonOkListener onButtonOkListener) {
		this.onButtonOkListener = onButtonOkListener;
	}

	/** 5：只有一个确认按钮 */
	public void setStyle(int style) {
		if (style == 5) {
			btnCancel.setVisibility(View.GONE);
			btnOk.setText(R.string.confirm);
		}
	}

	public void showLoadingDialog() {
		tvContent.setText(R.string.loading);
		pbLoading.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		show();
	}

	public void showDialog() {
		show();
	}
}

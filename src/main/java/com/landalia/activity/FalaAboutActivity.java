/*
 * Shows the about screen from its layout and closes it when the back image is tapped.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cu2new.R;

/**
 * 关于页面
 * 
 * 
 */
public class FalaAboutActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_download_path;
	private TextView tv_tel;
	private TextView tv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fala_about);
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
		
	}
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_download_path = (TextView) findViewById(R.id.tv_download_path);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}
	/**
	 * Returns the fixed value 67 for BaseActivity's getActivityInfo_2. Each activity here returns
	 * its own constant.
	 */
	@Override
	public int getActivityInfo_2() {
		return 67;
	}
}

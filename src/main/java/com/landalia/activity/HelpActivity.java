/*
 * Shows the help layout and nothing else; its back icon closes the screen, and it reports page
 * number 68.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;

import com.cu2new.R;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getActivityInfo_2() {
		return 68;
	}
}

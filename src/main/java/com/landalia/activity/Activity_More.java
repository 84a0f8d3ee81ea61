/*
 * Menu screen whose rows open the alarm password, suggestion, about and help screens or share a
 * download link. One click handler dispatches on the view ID, and the back icon finishes the
 * activity.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cu2new.R;
import com.landalia.net.FlowConsts;
import com.landalia.utils.MyUtil;

public class Activity_More extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	/** 设备防拆报警密码 */
	private RelativeLayout rl_emand_pwd;
	/** 分享好友 */
	private RelativeLayout rl_share;
	/** 意见建议 */
	private RelativeLayout rl_suggest;
	/** 关于 */
	private RelativeLayout rl_about;
	/** 帮助 */
	private RelativeLayout rl_help;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__more);
		// initView fills the view fields that initListener then uses, so this order is required.
		initView();
		initListener();
	}
	/**
	 * 初始化监听
	 */
	private void initListener() {
		// All six views share this activity as listener, so onClick must handle each of their IDs.
		rl_emand_pwd.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_suggest.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_emand_pwd = (RelativeLayout) findViewById(R.id.emand_pwd);
		rl_share = (RelativeLayout) findViewById(R.id.share_friend);
		rl_suggest = (RelativeLayout) findViewById(R.id.suggest);
		rl_about = (RelativeLayout) findViewById(R.id.about);
		rl_help = (RelativeLayout) findViewById(R.id.help);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		/** 设备防拆报警密码 */
		case R.id.emand_pwd:
			Intent i_main = new Intent(this, EmandPwdActivity.class);
			startActivity(i_main);
			break;
		/** 分享好友 */
		case R.id.share_friend:
			showShare();
			break;
		/** 建议 */
		case R.id.suggest:
			Intent i_suggest = new Intent(this, SuggestActivity.class);
			startActivity(i_suggest);
			break;
		/** 关于 */
		case R.id.about:
			Intent i_about = new Intent(this, FalaAboutActivity.class);
			startActivity(i_about);
			break;
		/** 帮助 */
		case R.id.help:
			Intent i_help = new Intent(this, HelpActivity.class);
			startActivity(i_help);
			break;
		}
	}
	/**
	 * 分享
	 */
	private void showShare(){
		// The download link is read from stored app info under the key "downloadurl" and appended
		// to the share text.
		String downurl = MyUtil.getDate(this, "downloadurl", FlowConsts.xmlname_info);
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("image/jpeg");
		// This second setType replaces the first, so the intent is shared as text/plain.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "#天翼云看家#  我正在使用“天翼云看家”客户端，提供专业细致且靠谱的特色化看家服务哟^_^，快来体验吧~~客户端下载请戳："+downurl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick any app that accepts plain text, titled with the share
		// label.
		startActivity(Intent.createChooser(intent, "好友分享"));  
	}
	
}

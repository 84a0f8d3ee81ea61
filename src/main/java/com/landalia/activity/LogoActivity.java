/*
 * Splash screen that starts IndexService and waits on a static Handler for a message whose Bundle
 * holds a "Result" int array and an "errorMsg" string array. On receipt it logs the first three
 * results, clears the first-start flag if it was set, opens MainActivity and finishes. onDestroy
 * stops the service it started.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cu2new.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.MyApp;
import com.landalia.service.IndexService;
import com.landalia.utils.LogMgr;
import com.landalia.utils.Utils;

/**
 * logo页
 * 
 */
public class LogoActivity extends BaseActivity {
	private ImageView ivLogo;
	/**
	 * Kept as a field so onDestroy can stop the same service that onCreate started.
	 */
	private Intent serviceIntent=new Intent();
	private String[] errorMsg;
	private int[] Result;
	/**
	 * Public and static so other code can post to it without a reference to this activity. Each
	 * onCreate replaces it.
	 */
	public static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		// Status and navigation bars are made translucent only when Utils.isSpecification accepts
		// KITKAT.
		if (Utils.isSpecification(Build.VERSION_CODES.KITKAT)) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
		ivLogo=(ImageView) findViewById(R.id.iv_logo);
		// 收到结果后记录日志并进入主页面
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle=msg.getData();
				Result=bundle.getIntArray("Result");
				errorMsg=bundle.getStringArray("errorMsg");
				// Result must hold at least three entries, or these reads throw
				// ArrayIndexOutOfBoundsException.
				LogMgr.showLog("result0---->"+Result[0]);
				LogMgr.showLog("result1---->"+Result[1]);
				LogMgr.showLog("result2---->"+Result[2]);
				// Both branches open MainActivity. The first branch also clears the first-start
				// flag, so it runs only once.
				if(SharedPreferencesManager.getInstance().getIsFirstStart(MyApp.app)){
					SharedPreferencesManager.getInstance().putIsFirstStart(MyApp.app, false);
					Intent i=new Intent(LogoActivity.this,MainActivity.class);
					startActivity(i);
				}else{
					Intent i=new Intent(LogoActivity.this,MainActivity.class);
					startActivity(i);
				}
				finish();
			}
		};
		serviceIntent.setClass(this, IndexService.class);
		startService(serviceIntent);
		
	}
	@Override
	public int getActivityInfo_2() {
		return 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped when this screen is destroyed, which follows soon after
		// MainActivity is launched.
		stopService(serviceIntent);
	}
}

/*
 * Shows the app version and runs a manual update check and download. The check button opens a
 * loading dialog and starts UpdateCheckVersionThread with MyHandler, where a what of 17 shows a
 * no-update dialog and 18 broadcasts the update text. mReceiverUpdata, registered only between
 * onResume and onPause, turns that broadcast into an update dialog whose confirm button downloads
 * the APK on a new thread. That thread reports to handlers, which updates the download
 * notification and opens the installer when done. isCancelCheck lets a cancelled loading dialog
 * silence the check result.
 */
package com.landalia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.global.MyApp;
import com.landalia.thread.UpdateCheckVersionThread;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.p2p.core.MediaPlayer;
import com.p2p.core.update.UpdateManager;
import com.p2p.core.utils.MyUtils;

import java.io.File;

public class AboutNewCuActivity extends BaseActivity implements View.OnClickListener
{

	private ImageView back;
	private Context mContext;
	private TextView tvVersion;
	private Button btnCheckVersion;
	private NormalDialog dialog;
	private Handler handler;
	private boolean isCancelCheck=false;
	private AlertDialog dialog_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutnew);
		mContext=this;
		initUI();
		initData();
	}
	private void initUI()
	{
		back=(ImageView) findViewById(R.id.iv_about_back);
		tvVersion=(TextView) findViewById(R.id.tv_about_version);
		btnCheckVersion=(Button) findViewById(R.id.btn_check_version);
		handler=new MyHandler();
		back.setOnClickListener(this);
		btnCheckVersion.setOnClickListener(this);
	}

	private void initData()
	{
		// The layout's version text acts as a format pattern, so its placeholder is filled with
		// the current version from MyUtils.
		String version = String.format(tvVersion.getText().toString(), MyUtils.getVersion());
		tvVersion.setText(version);
		MediaPlayer.getInstance().des_password();
	}

	/**
	 * Tracks registration so onPause unregisters only a receiver that is registered, since
	 * unregistering an unknown receiver throws IllegalArgumentException.
	 */
	boolean isUpdataRegFilter=false;
	void regFilterUpdata()
	{
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.new2cu.ACTION_UPDATE");
		AboutNewCuActivity.this.registerReceiver(mReceiverUpdata, filter);
		isUpdataRegFilter=true;
	}

	private BroadcastReceiver mReceiverUpdata = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			if(action.equals("com.new2cu.ACTION_UPDATE"))
			{
				// A dialog already on screen is kept and the new broadcast is only logged, so
				// repeated broadcasts never stack dialogs.
				if(dialog_update!=null && dialog_update.isShowing())
				{
					Log.e("my", "isShowing");
				}
				else
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					LayoutInflater inflater=LayoutInflater.from(mContext);
					View mView=inflater.inflate(R.layout.dialog_update, null);
					//标题
					TextView title=(TextView) mView.findViewById(R.id.title_text);
					//内容
					WebView content=(WebView) mView.findViewById(R.id.content_text);
					//立即更新button
					TextView buttonOK=(TextView) mView.findViewById(R.id.button1_text);
					//下次更新button
					TextView buttonNO=(TextView) mView.findViewById(R.id.button2_text);
					title.setText(R.string.update);
					content.setBackgroundColor(Color.TRANSPARENT);
					content.getBackground().setAlpha(0);
					String data=intent.getStringExtra("updateDescription");
					// The update description from the broadcast extra is rendered as HTML in the
					// transparent WebView.
					content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
					buttonOK.setText(R.string.update_now);
					buttonNO.setText(R.string.next_time);
					buttonOK.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							if(dialog_update!=null)
							{
								dialog_update.dismiss();
								dialog_update=null;
							}
							// The download starts only when UpdateManager reports none running, so
							// a second tap does not launch a parallel download; the notification
							// starts at progress 0.
							if(!UpdateManager.getInstance().getIsDowning())
							{
								MyApp.app.showDownNotification(17,0);
								T.showShort(mContext, R.string.start_down);
								new Thread()
								{
									public void run() 
									{
										UpdateManager.getInstance().downloadApk(handlers,"new2cu/apk","new2cu.apk");
									};
								}.start();
							}
						}
					});
					buttonNO.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							if(dialog_update!=null)
							{
								dialog_update.cancel();
							}
						}
					});
					// The custom view is set after show(), and its layout params are read only
					// then, once the view sits in the dialog's FrameLayout; the width from
					// resources is applied to them.
					dialog_update=builder.create();
					dialog_update.show();
					dialog_update.setContentView(mView);
					FrameLayout.LayoutParams layout=(FrameLayout.LayoutParams)mView.getLayoutParams();
					layout.width=(int) mContext.getResources().getDimension(R.dimen.update_dialog_width);
					mView.setLayoutParams(layout);
					dialog_update.setCanceledOnTouchOutside(false);
					dialog_update.getWindow().setWindowAnimations(R.style.dialog_normal);
				}
			}
		}
	};
	Handler handlers = new Handler()
	{
		// Time of the last notification update; it starts at 0, so the first progress message
		// always passes the throttle.
		long last_time ;
		@Override
		public void handleMessage(Message msg) 
		{
			int progress = msg.arg1;
			switch (msg.what)
			{
			case 17:
				// Progress reaches the notification at most about once a second: with last_time
				// 10000, a message at 10800 is dropped and one at 11200 is shown.
				if(System.currentTimeMillis() - last_time > 1000)
				{
					MyApp.app.showDownNotification(17,progress);
					last_time = System.currentTimeMillis();
				}
				break;
			case 18:
				MyApp.app.hideDownNotification();
				Intent intent = new Intent(Intent.ACTION_VIEW);
						// This path matches the directory and file name passed to downloadApk, and
						// the installer is opened only if the file is there.
						File file = new File(Environment.getExternalStorageDirectory()
						+"/new2cu/apk/new2cu.apk");
						if (file.exists())
						{
							intent.setDataAndType(
							Uri.fromFile(file),
							"application/vnd.android.package-archive");
							mContext.startActivity(intent);
						}
				break;
			case 19:
				MyApp.app.showDownNotification(19,progress);
				T.showShort(mContext, R.string.down_fault);
				break;
			}
		};
	};
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.iv_about_back:
			finish();
			break;
		case R.id.btn_check_version:
			if(dialog!=null && dialog.isShowing())
			{
				Log.e("my", "isShowing");
			}
			else
			{
				dialog=new NormalDialog(mContext);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					isCancelCheck=true;
				}
			});
			dialog.setTitle(mContext.getResources().getString(R.string.check_update));
			dialog.showLoadingDialog();
			dialog.setCanceledOnTouchOutside(false);
			// The flag is cleared before the thread starts so a cancel from an earlier check
			// cannot hide this result.
			isCancelCheck=false;
			new UpdateCheckVersionThread(handler).start();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		regFilterUpdata();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if(isUpdataRegFilter)
		{
			isUpdataRegFilter=false;
			mContext.unregisterReceiver(mReceiverUpdata);
		}
	}
	@Override
	public int getActivityInfo_2() 
	{
		return 54;
	}
	/**
	 * Receives the version check result: 17 means no newer version, and 18 carries the update
	 * description in msg.obj; the loading dialog is closed in both cases.
	 */
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 17:
				Log.e("my", "diss");
				if(dialog!=null)
				{
					Log.e("my", "diss ok");
					dialog.dismiss();
					dialog=null;
				}
				// If the user cancelled the loading dialog, the result is dropped and no dialog
				// appears.
				if(!isCancelCheck)
				{
				dialog=new NormalDialog(mContext,mContext.getResources().getString(R.string.update_prompt_title),Utils.getFormatString(R.string.update_check_false, MyUtils.getVersion()),"","");
				dialog.setStyle(5);
				dialog.showDialog();
				}
				break;
			case 18:
				if(dialog!=null)
				{
					dialog.dismiss();
					dialog=null;
				}
				if(!isCancelCheck)
				{
					// The update is passed on as a broadcast, which this activity's own receiver
					// turns into the update dialog while it is resumed.
					Intent i=new Intent("com.new2cu.ACTION_UPDATE");
					i.putExtra("updateDescription", (String)msg.obj);
					mContext.sendBroadcast(i);
				}
				break;
			}
		}
	}
}

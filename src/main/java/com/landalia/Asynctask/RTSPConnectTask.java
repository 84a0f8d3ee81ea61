/*
 * Places one native P2P call on a background thread and tells a Handler the outcome. The
 * constructor derives a numeric id from the call ID, doInBackground passes it to the native call,
 * and onPostExecute sends message 0 when that call returned 0, else message 1.
 */
package com.landalia.Asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.p2p.core.MediaPlayer;

import java.io.UnsupportedEncodingException;

public class RTSPConnectTask extends AsyncTask<Void, Void, Integer>
{

	private String ipAddress;
	private boolean isOutCall;
	private int callType;
	private String callId;
	private String ipFlag;
	private String pushMes;
	private Handler rtspHandler;
	private String password;
	private int connectTime=3;
	private long id;
	
	public RTSPConnectTask(String ipAddress,Handler rtspHandler,String ContactId,String password,boolean isOutCall,int callType,String callId,String ipFlag,String pushMes)
	{
		this.ipAddress=ipAddress;
		this.rtspHandler=rtspHandler;
		this.password=password;
		this.isOutCall=isOutCall;
		this.callType=callType;
		this.callId=callId;
		this.ipFlag=ipFlag;
		this.pushMes=pushMes;
		// A leading '0' digit marks the ID as negative: "0123" parses to 123 and is stored as
		// -123.
		this.id=Long.parseLong(callId);
		if(callId.charAt(0) == 0x30)
			this.id=0-this.id;
		connectTime=3;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		int ret=0;
		try {
			// password must be a decimal integer string, and the same id is given as both the
			// first and the last argument.
			ret = MediaPlayer.getInstance().native_p2p_call(id, callType, Integer.parseInt(password), -1, -1, new byte[8], pushMes.getBytes("utf-8"), ipAddress, id);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	@Override
	protected void onPostExecute(Integer result)
	{
		if(result.intValue()==0)
		{
			rtspHandler.sendEmptyMessage(0);
		}
		else
		{
			rtspHandler.sendEmptyMessage(1);
		}
	}


}

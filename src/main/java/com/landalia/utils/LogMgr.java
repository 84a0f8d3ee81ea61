/*
 * Writes log lines to the Android log under one fixed tag, gated by the logOn switch, and can dump
 * native and Java heap figures. The one-argument showLog, which CommonBus and MyUtil call, logs at
 * INFO level.
 */
package com.landalia.utils;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class LogMgr {
	/**
	 * Level codes for showLog; any other value matches no case and logs nothing.
	 */
	public static final int DEBUG   = 111;
	public static final int ERROR   = 112;
	public static final int INFO    = 113;
	public static final int VERBOSE = 114;
	public static final int WARN   = 115;
	
	private static final String TAG = "safeEShop_guangdong";
	/**
	 * Public and mutable: false silences showLog everywhere, but logHeap ignores it.
	 */
	public static boolean logOn = true;	
	
	
	public static void showLog(String Message,int Style){
		if(logOn){
			switch(Style){
				case DEBUG:
				{Log.d(TAG,Message);break;}
				case ERROR:
				{Log.e(TAG,Message);break;}
				case INFO:
				{Log.i(TAG,Message);break;}
				case VERBOSE:
				{Log.v(TAG,Message);break;}
				case WARN:
				{Log.w(TAG,Message);break;}
			
			}			
		}
	    
	}
	
	public static void showLog(String Message){
		showLog(Message,INFO);
	}
	
	public static void logHeap(Class clazz) {
		// Native sizes are divided as doubles, so 3,145,728 bytes prints 3.00 MB; the Runtime
		// figures below divide as longs first, so 1.5 MB prints 1.00.
		Double allocated   = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		Double available   = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free        = new Double(Debug.getNativeHeapFreeSize())/1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.i(TAG, "debug. =================================");
		Log.i(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
		Log.i(TAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
		// Collection is requested only after the figures are read, so they describe the heap
		// before it.
		System.gc();
		Log.i(TAG, "debug. =================================");
	}
}

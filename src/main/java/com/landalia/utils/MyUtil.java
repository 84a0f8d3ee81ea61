/*
 * Gathers helpers for the networking code: connectivity checks, device identifiers,
 * SharedPreferences reads and writes, MD5 signing, app version lookup and comparison, and text for
 * error codes. getDate and saveData both use the default preferences file when the name is null or
 * empty and otherwise a private file of that name, so data saved by one is read by the other.
 * CommonBus uses hasInternet, getImsiImei, getDate, encodeMD5 and getAppVersionName to build each
 * request, and getMsgFromKey turns its codes into messages.
 */
package com.landalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.landalia.global.FalaMD5;
import com.landalia.net.FlowConsts;

import java.lang.reflect.Array;
import java.util.HashMap;

public class MyUtil {
	/**
	 * 判断一个字符串是否非空。且长度大于0
	 * 
	 * @param params
	 *            待判断的字符串
	 * @param isTrim
	 *            去掉左右空格
	 */
	public static boolean isNotNull(String params, boolean isTrim) {
		// With trimming "  " gives false, without it true; null is false either way.
		if (isTrim) {
			return params != null && !params.trim().equalsIgnoreCase("")
					&& params.trim().length() > 0;
		} else {
			return params != null && !params.equalsIgnoreCase("")
					&& params.length() > 0;
		}
	}
	
	/**
	 * 判断当前手机是否登录
	 * @param activity
	 * @return boolean
	 */
	public static boolean isIMSILogin(Context activity) {  
	    // True only when the stored LOGIN_TYPE, trimmed, equals IMSI ignoring case; a missing
	    // value reads as "" and gives false.
	    String isLogined = getDate(activity, FlowConsts.LOGIN_TYPE, FlowConsts.xmlname_info);
	    if (MyUtil.isNotNull(isLogined, true)) {
	      if (isLogined.trim().equalsIgnoreCase("IMSI")) {			      
          return true;
	      }  else {  
	    	  return false;
	      }             
	    } else {   
	    	
	      return false;
	    }
		
	  	
	  }
	
	/*****
	 * 将栏位 信息保存到shared配置文件,
	 * xmlname 保存的shared配置文件名称，如果为"" 保存至系统缺省的shared配置文件
	 * @param activity
	 * @param param 数组
	 * @param xmlname
	 * 
	 * */
	public static void saveData(Context activity,String[][] param,String xmlname){
	    SharedPreferences.Editor shareEditor;
	    SharedPreferences shareInfo;
	    if(xmlname == null || "".equalsIgnoreCase(xmlname)){
	    	shareInfo = PreferenceManager.getDefaultSharedPreferences(activity);
	    }else{
	    	shareInfo = activity.getSharedPreferences(xmlname, Context.MODE_PRIVATE);
	    }
	    // A null or empty array writes nothing. Only the first row's length is checked, and a
	    // wrong length throws before anything is written; commit then stores all rows together.
	    if(param != null && param.length > 0){
		      if(param[0].length != 2){
		        throw new IllegalArgumentException("参数格式不对,key-value");
		      }else{
			    	shareEditor = shareInfo.edit();
			    	for(String[] p:param){
						LogMgr.showLog("savedate param=" + p[0] + " value:" +p[1]);    		
						shareEditor.putString(p[0], p[1]);				
			    	}
			    	shareEditor.commit();
		      }
		    }
	}
	
	/**
	 * One {key, value} row per key, in key_value order; a key absent from params makes get return
	 * null and toString throw NullPointerException.
	 */
	public static String[][] hashmapToString(HashMap<String, String> params,String[] key_value){
	    int[] dimensions = {key_value.length, 2};
	    String[][] sPostQueryStr = (String[][]) Array.newInstance(String.class, dimensions);
	    for (int x = 0; x < key_value.length; x++) {
	    	sPostQueryStr[x][0] = key_value[x];
	    	
	    	sPostQueryStr[x][1] = params.get(key_value[x]).toString();
	    	
	    }
	      return sPostQueryStr;
	    
	  }
	
	
	
	/**
	   * 检查版本方法
	   * check----
	   * int checkflag = 0,当前版本为最新版本
	   *                 1,当前版本为旧版本
	   *                 2,当前版本为废弃版本
	   * 
	   * 
	   * **/
	 public static int checkAppVersion(String currentVersion,String newVersion,String minVersion){
		    
	    	int checkflag = 0;
	    	
	    	double currentVersionDou =  checkChar(currentVersion.toCharArray());
	    	LogMgr.showLog("oldVersionDou--------->" + currentVersionDou);
	    	double newVersionDou =  checkChar(newVersion.toCharArray());
	    	LogMgr.showLog("newVersionDou--------->" + newVersionDou);
	    	double minVersionDou =  checkChar(minVersion.toCharArray());
	    	LogMgr.showLog("minVersionDou--------->" + minVersionDou);
	    	
	    	// The minimum is tested first, so current 1.0 (1.000) with minimum 1.5 (1.005) returns
	    	// 2 even though it is also below the newest.
	    	if(currentVersionDou < minVersionDou){
	    		/*发现废弃版本*/
	    		checkflag = 2;
	    	}	else if(currentVersionDou < newVersionDou){
	    		/*发现新版本*/
	    		checkflag = 1;
	    	}else if(currentVersionDou >= newVersionDou){
	    		/*当前为最新*/
	    		checkflag = 0;
	    	}

	    	return checkflag;
	   }
	 /**
	  * 获取版本
	  * 
	  * **/
	 
	 
	  public static double checkChar(char[] data){
		  
		  String s = null;
		  boolean isdot= false;
		  
		  for (int i=0; i<data.length; i++) {  
		    if(s != null && i != 0){
		      if(String.valueOf(data[i]).equalsIgnoreCase(".")){
		        // Each part after a dot takes three digits, so 1.10 comes after 1.9.
		        if(!isdot){
		          s += String.valueOf(data[i]);
		          isdot = true;
		        }
		        // Tracing "1.9": "1", then "1." padded to "1.00", then "1.009"; "1.10" becomes
		        // "1.010". A second dot adds only padding, so "1.2.3" becomes "1.002003"; segments
		        // over three digits get none.
		        int n = 0;
		        while(i + 1 + n < data.length && data[i + 1 + n] != '.') n++;
		        for(; n < 3; n++) s += "0";
		      }else if(Character.isDigit(data[i])) {  
		        s +=String.valueOf(data[i]);  
		      }else{  
		        // Non-digit characters become 0, as does a leading one at the first position.
		        s += "0";
		      }
		    }else {  
		      if(Character.isDigit(data[i])){  
		        s=String.valueOf(data[i]);  
		      }else{  
		        s="0";
		      }  
		    }   
		  }  
		  
		  // An empty array leaves s null, and parseDouble then throws NullPointerException.
		  return Double.parseDouble(s);
		  
	  }
	   
	  /**
	   * 根据错误代码将代码转换实际中文含义
	   * 
	   * **/
	  public static String getMsgFromKey(String result,String resultMSG){
	    
	    String message = "";
	    // A non-empty server message wins; otherwise the code is looked up, and an unknown or null
	    // code gives the generic unknown-error text.
	    if(resultMSG!=null && !"".equalsIgnoreCase(resultMSG)){
	    	message = resultMSG;
	    }else{
	      
	      	HashMap<String, String> messages = new HashMap<String,String>();
		  	messages.put("-100", "网络不可用");
	      	messages.put("-101", "返回数据失败");
	      	messages.put("-102", "参数失败");
	      	messages.put("-103", "连接网络失败");
	      	messages.put("-104", "数据错误");
	      	messages.put("-105", "请求出错");
	      	messages.put("-106", "操作失败");
	      	messages.put("-107", "请求超时,请稍候再试");
	      	messages.put("-108", "该手机没有插入SIM,请检查SIM是否插入再启动！");
	      	messages.put("-109", "该手机暂无网络，请检查网络是否开启！");
	      	messages.put("-110", "解析数据出错");
	      
	      	message = messages.get(result);
	      	if(message == null || "".equalsIgnoreCase(message)){
	      		message = "未知错误";
	      	}
	    }
	    return message;
	}
	
	 /**
	  * 判断网络是否开启
	  * 
	  * **/
	 
	 public static boolean hasInternet(Context activity) {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo nInfo = cm.getActiveNetworkInfo();
	    boolean hasInternet = false;
	    // No active network means false; otherwise isAvailable decides, with isConnected as
	    // fallback when it is false.
	    if (nInfo == null) {
	      hasInternet = false;
	    } else {
	      hasInternet = nInfo.isAvailable();
	      if (!hasInternet) {
	        hasInternet = nInfo.isConnected();
	      }
	    }
	    return hasInternet;
	  }
	  
	  public static String getImsiImei(Context activity,String key){
	    TelephonyManager mTelephonyManager;
	    //生成telephonyManager
	    mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    // Both identifiers are read on each call; a key other than imsi or imei, compared ignoring
	    // case, returns the IMSI.
	    String imsi = mTelephonyManager.getSubscriberId();
	    String imei = mTelephonyManager.getDeviceId();   
	    
	  if ("imsi".equalsIgnoreCase(key)) {
		  return imsi;
	  } else if ("imei".equalsIgnoreCase(key)){
		  return imei;
	  }
	  return imsi;
	  }
	  
	  
	/**
	 * 获取保存至 对应的xmlname配置文件中存放的数据
	 * @param activity
	 * @param xmlname 配置文件名，为空时使用系统缺省的shared配置文件
	 * @param datakey 
	 * @return 对应的 栏位值，如果为空字符串，则表示获取失败 
	 * */
	public static String getDate(Context activity, String datakey,
			String xmlname) {
		SharedPreferences shareInfo = PreferenceManager
				.getDefaultSharedPreferences(activity);

		if (xmlname == null || "".equalsIgnoreCase(xmlname)) {
			shareInfo = PreferenceManager.getDefaultSharedPreferences(activity);
		} else {
			shareInfo = activity.getSharedPreferences(xmlname,
					Context.MODE_PRIVATE);
		}
		// A missing key yields "", so callers test for emptiness rather than null.
		return shareInfo.getString(datakey, "");
	}
	  
	
/***
 * 
 * MD5加密
 * 
 * **/
	public static String encodeMD5(String str){
	    String endodedstr = null;
	    if (str != null) {
	      endodedstr = FalaMD5.compile(str);
	    }else{
	      endodedstr = str;
	      
	    }
		return endodedstr;
	    
	  }
	
	/***
	 * 
	 * 获取版本相关的信息
	 * @return String[2]，String[0]为版本号，String[1]为日期
	 * **/
	public static String[] getAppVersionName(Context activity){
	    String versionname = "";
	    String prodate = "20130415";
	    String[] codename;
	    try {
	       PackageManager manager = activity.getPackageManager();
	       PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
	       String versioncode = info.versionCode + "";
	       versionname = info.versionName;
	       // A hyphenated versionName is split: "2.1-b7" gives {"2.1", "b7"}. Without a hyphen
	       // slot 0 is versionCode as text and slot 1 keeps its default; any exception gives {"0",
	       // ""}.
	       if(versionname != null && versionname.indexOf("-") >= 0){
	    	   versioncode = versionname.substring(0, versionname.indexOf("-"));
	    	   prodate  = info.versionName;
	    	   prodate = prodate.substring(prodate.indexOf("-") + 1, prodate.length());
	    	  
		   }
	       codename = new String[2];
	       codename[0] = versioncode;
	       codename[1] = prodate;
	       
	    } catch (Exception e) {
	       codename = new String[2];
	       codename[0] = "0";
	       codename[1] = "";
	       
	       Log.d("getAppVersionName", "getAppVersionName->"+e.toString());
	    } 
	    return codename;
	  }
	
	/**
	 *   这里先把两个字符串都做一遍trim操作以免字符串尾有空字符
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean isEqual(String str1 ,String str2){
	        // Both arguments must be non-null since trim is called on each; case is ignored.
	        return str1.trim().equalsIgnoreCase(str2.trim());
	}
	
	/**
	* 判断一个字符串是否皆有数字组成
	* @param str 字符串
	*/
	public static boolean isNumeric1(String str){
	  // Only ASCII digits pass, so signs and decimal points fail; an empty string returns true
	  // because the loop never runs.
	  for (int i = 0; i < str.length(); i++){
	     char c = str.charAt(i);
	     if (c < '0' || c > '9'){
	       return false; 
	     }    
	   }
	   return true;
	}
}

/*
 * Sends form-encoded POST requests to a server and turns the reply into a result array.
 * httpRequest calls httpRequestPostStr, which checks connectivity, builds the fields through
 * getParams and posts them with up to three attempts. It reports a state, a numeric code and the
 * trimmed body. getParams reads device identifiers and a stored key through MyUtil and signs each
 * request with an MD5 of a seconds timestamp. Only a successful state with a body reaches
 * XmlParser; a failure yields the state, the code, an empty string and an empty list instead.
 */
package com.landalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.landalia.net.FlowConsts;
import com.landalia.xmlParser.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * httpRequest(http请求公共方法),参数中methodname 为http请求的头标签，host，为http请求的url，
 * others为http请求时传递的参数，为key-value型，如 {{"imsi",imsi},{"imei",imei}} 两个长度为2的一维数组,
 * valueinfo为返回的xml中的信息，如{"code","message"}
 * 
 */
public class CommonBus {
	public CommonBus() {

	}
	 /**
	  * On failure the result is {state, error code, "", empty list}, and the code can be turned
	  * into text by MyUtil.getMsgFromKey; on success the array is whatever
	  * XmlParser.doInBackground returns for methodname and valueinfo.
	  */
	 public static Object[] httpRequest(Context activity, String methodname,String host,String[][] others,String[] valueinfo,boolean isproxy,boolean isneeddynCode,boolean isneedVersion) {
		    
		    Object[] infos = new Object[4];
		    
		    XmlParser xmlpParser=null;
		    
		    String[] returnstringd =  httpRequestPostStr(activity,host, others,isproxy,isneeddynCode, isneedVersion);
		    
		    // httpRequestPostStr sets state N on every failure path and keeps state Y only after
		    // storing a non-empty body, so this test sends just real replies to the parser.
		    if(returnstringd != null && returnstringd[0] != null && FlowConsts.STATE_Y.equalsIgnoreCase(returnstringd[0]) && returnstringd[2] != null){
		    	//解析xml
		    	xmlpParser = new XmlParser(returnstringd[2]);
		    	infos = xmlpParser.doInBackground(methodname, valueinfo);
		    }else{
		    	ArrayList<HashMap<String, String>> resultinfos = new ArrayList<HashMap<String, String>>();
		    	infos[0] = returnstringd[0];
		    	infos[1] = returnstringd[1];
		    	infos[2] = "";
		    	infos[3] = resultinfos;
		    	
		    }
		    
		    return infos;
		    
		   }

 
 /**
  * Starts from {STATE_Y, "0", ""}, and each failure overwrites the first two slots. Example: a
  * non-200 status leaves the body unread, giving {STATE_N, "-101", ""} with no retry.
  */
 public static String[] httpRequestPostStr(Context activity,String host,String[][] others,boolean isproxy,boolean isneeddynCode,boolean isneedVersion) {
		    String resultstr=null;
		    
		    int counts = 4;//接口重连，最大重连数
		    int i=1;//连接第几申
		    boolean reconnect = true;//是否重连
		    boolean isgohttp=false;
		    String[] returnParam = new String[3];
		    returnParam[0] = FlowConsts.STATE_Y;
		    returnParam[1] = "0";
		    returnParam[2] = "";
		    
		    
		    //while 循环针对SocketException,Exception 异常重连机制
		    
		    while(i<counts && reconnect){
		      
		      // Connectivity is checked before every attempt; with no network the method stops at
		      // once with -100 and no retry.
		      if(!MyUtil.hasInternet(activity)){//网络不可用
		        returnParam[0] = FlowConsts.STATE_N;
		        returnParam[1] = "-100";
		        LogMgr.showLog("网络不可用");
		        isgohttp = false;
		        break;
		      }else{
		        // The attempt counter is incremented inside this log call, and the loop bound of
		        // three attempts (i from 1 while below 4) depends on it.
		        LogMgr.showLog("这是第"+ (i++) +"次请求。");
		        isgohttp = true;
		      }
		    
		        if(isgohttp){  
		           
		          //开始http请求
		          int timeoutConnection = 1000*20;
		          int timeoutSocket = 1000*20;
		          
		          HttpParams httpParameters = new BasicHttpParams();
		          //设置连接超时，连接服务器时，若20s没反应则视为连接不到
		          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		          //请求超时，向服务器请求数据时，若20s没返回数据，则视为请求不到。
		          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		          // A new client is built for each attempt, and the finally block shuts its
		          // connection manager down even when a catch continues to the next attempt.
		          HttpClient httpclient = new DefaultHttpClient(httpParameters);
		          if(isproxy){
		        	  //设置代理
		              HttpHost proxy = new HttpHost("10.0.0.200", 80);
		              httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		              LogMgr.showLog(CommonBus.class.getName() + ","+	"代理方式连网");
		          }else {
		        	  LogMgr.showLog(CommonBus.class.getName() + ","+	"无代理方式连网");
		          }
			      HttpPost httppost = new HttpPost(host);
			    
			      List<NameValuePair> params = getParams(activity,host,others,isneeddynCode,isneedVersion);
			      
			      try {
			       
				      // Fields are form-encoded as GBK; an unsupported charset ends with -102 and
				      // no retry.
				      httppost.setEntity(new UrlEncodedFormEntity(params,"gbk"));
	
				      HttpResponse response = httpclient.execute(httppost);
				      // Any status other than 200 leaves resultstr null, which the next check
				      // reports as -101; an empty reply is not retried either.
				      if(response.getStatusLine().getStatusCode() == 200){
				        resultstr = EntityUtils.toString(response.getEntity());
				        LogMgr.showLog("Right Response:" + response.getStatusLine().toString());
				      }else {
				        LogMgr.showLog("Error Response:"+response.getStatusLine().toString());
				      }
				      if(resultstr == null || "".equalsIgnoreCase(resultstr) ){
				        returnParam[0] = FlowConsts.STATE_N;
				        returnParam[1] = "-101";
				        LogMgr.showLog("请求返回为空");
				        reconnect = false;
				      }else{
				        resultstr = resultstr.trim();
				        returnParam[2] = resultstr;
				        LogMgr.showLog(resultstr);
				        reconnect = false;//解析成功，就不需要再次连接
				      }
				      
				    }catch(UnsupportedEncodingException e){
				      LogMgr.showLog("httpRequest.setEntity 参数解码失败 exception:" + e.toString());
				      returnParam[0] = FlowConsts.STATE_N;
				      returnParam[1] = "-102";//参数解析异常     
				      reconnect = false;
				    }catch (SocketException e) {
				      reconnect = true;
				      LogMgr.showLog("This is NO.2 SocketException:" + e.toString());
				      if(i<counts){
				    	  continue;
				      }
				      returnParam[0] = FlowConsts.STATE_N;
				      returnParam[1] = "-103";
				    }catch(IOException ex){
				      //连接异常
				      returnParam[0] = FlowConsts.STATE_N;
				      // Other I/O failures end without retry and default to -104.
				      returnParam[1] = "-104";
				      
				      //连接超时
				      if(ex.toString().toLowerCase().indexOf("TimeoutException".toLowerCase()) != -1){
				        // Timeout classes such as SocketTimeoutException contain TimeoutException
				        // in toString, so they become -107, which getMsgFromKey shows as a
				        // timeout.
				        returnParam[1] = "-107";
				      }
					  LogMgr.showLog("This is NO.3 IOException exception:"+ex.toString());
					  reconnect = false;
				      
				    }catch(Exception e){
				    	// Any other exception is retried like a socket error and gives -105 once
				    	// all three attempts fail.
				    	reconnect = true;
				    	LogMgr.showLog("This is NO.4 exception:" + e.toString());
				    	if(i<counts){
				    		continue;
					    	
				    	}
				    	returnParam[0] = FlowConsts.STATE_N;
				    	returnParam[1] = "-105";

				    }finally{
				        LogMgr.showLog("The finally is runing");
				        if(httpclient.getConnectionManager() != null){
				          httpclient.getConnectionManager().shutdown();
				          LogMgr.showLog("shoutdown,shotdown is ok");
				          
				        }
				    } 
		        }
		    }
		    LogMgr.showLog("httpRequestPostStr--->returnParam[0]="+returnParam[0] + ",returnParam[1]="+returnParam[1] + ",returnParam[2]=" + returnParam[2]);	
		    
		    return returnParam;
		    
		   }
 /**
  * 获取Htpp请求时发送的参数 params
  * @param activity
  * @return List<NameValuePair> 
  */
  public static List<NameValuePair> getParams(Context activity,String host,String[][]others,boolean isneeddynCode,boolean isneedVersion){
	  
	  	//获取nameValuePair
	    List<NameValuePair> params = new ArrayList<NameValuePair>();  	
	    
	    //各个项的值	    
	    long currentTime = System.currentTimeMillis()/1000;
	    // Only the value of a "pwd" row feeds the signature; with several such rows the last one
	    // wins.
	    String password = "" ;
	    // Whole seconds: 12345678 ms becomes "12345", and this same string is sent as a field and
	    // hashed into authstring.
	    String timestamp = currentTime+"";
	    String versioncode="0";
	    	    
	    StringBuilder Params = new StringBuilder();	
	    
	    Params.append("Post Send request to URL=").append(host);
	    
	    if(others != null && others.length > 0){
	      // Only the first row is checked, and a bad length is just logged; every row still needs
	      // at least two entries, or reading param[1] throws.
	      if(others[0].length != 2){
	        LogMgr.showLog("参数格式不对,key-value");
	        
	      }
	    	  
	      for(String[] param:others){
	    	  if("pwd".equalsIgnoreCase(param[0])){
	    		  password = param[1];
	    	  }
	      }
	    }
	    
		    String imsi = MyUtil.getImsiImei(activity, "imsi");		    
		    String imei = MyUtil.getImsiImei(activity, "imei");		    
		   
	    // With a stored key, a non-blank password and isneeddynCode, authstring is MD5(timestamp +
	    // key + password); with a key otherwise, MD5(timestamp + key); with no key, MD5(timestamp
	    // + a fixed string).
	    String dyncode = MyUtil.getDate(activity,"keystr",FlowConsts.xmlname_info);
	    
	    String authstring = "";
	    
	    if(!TextUtils.isEmpty(dyncode)){  
	      if(MyUtil.isNotNull(password, true) && isneeddynCode){
	    	authstring =  MyUtil.encodeMD5(timestamp + dyncode + password);
	    	LogMgr.showLog("authstring1---->" + authstring);
	      }else{
	    	authstring =  MyUtil.encodeMD5(timestamp + dyncode);
	    	LogMgr.showLog("authstring2---->" + authstring);
	      }
	    }else{
	      authstring = MyUtil.encodeMD5(timestamp + "AUTH_KEY_PLACEHOLDER");
	      LogMgr.showLog("authstring3---->" + authstring);
	    }
	    
	    if(isneedVersion){
	    	versioncode = MyUtil.getAppVersionName(activity)[0];
	    	params.add(new BasicNameValuePair("version", versioncode));
	    }
	    
    	// Field order is version if requested, then service, os, imsi, deviceid, timestamp,
    	// authstring, then the caller's rows.
    	params.add(new BasicNameValuePair("service",FlowConsts.SERVICE));
	    params.add(new BasicNameValuePair("os",FlowConsts.OS));
	    params.add(new BasicNameValuePair("imsi",imsi));
	    params.add(new BasicNameValuePair("deviceid",imei));
	    params.add(new BasicNameValuePair("timestamp",timestamp));
	    params.add(new BasicNameValuePair("authstring",authstring));
      
      
    	Params.append("os=" + FlowConsts.OS + "&service=" + FlowConsts.SERVICE + "&imsi=" + imsi + "&deviceid=" + imei + "&version=" + versioncode  + "&timestamp=" + timestamp + "&authstring=" + authstring);

    	if(others != null && others.length > 0){
    		  if(others[0].length != 2){
    	        LogMgr.showLog("参数格式不对,key-value");
    	        
    	      }
    	      for(String[] param:others){
          	      // With isneeddynCode the pwd row is left out because it is already folded into
          	      // authstring; otherwise it is sent as a plain field. The log shows *** for any
          	      // key ending in pwd.
          	      if(isneeddynCode){
	                if(!param[0].equalsIgnoreCase("pwd")){
	                  params.add(new BasicNameValuePair(param[0], param[1]));
	                  Params.append("&"+ param[0] + "=" + (param[0].toLowerCase().endsWith("pwd") ? "***" : param[1]));
	                }
          	      }else{
          	    	params.add(new BasicNameValuePair(param[0], param[1]));
          	    	Params.append("&" + param[0] + "=" + (param[0].toLowerCase().endsWith("pwd") ? "***" : param[1]));
          	      }
          	  }
    	}	
	    
	    
	    LogMgr.showLog("params---->" + params.size());
	    
	    LogMgr.showLog(Params.toString().trim());

    
    return params;
    
  }


}

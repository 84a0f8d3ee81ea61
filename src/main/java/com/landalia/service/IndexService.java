/*
 * Runs the startup requests on a background thread and reports the outcome to LogoActivity's
 * static handler. On each start, unless an earlier run is still alive, it either reports at once
 * that there is no connection, or fetches system parameters, saves the returned key and then
 * fetches and saves version data. The outcome travels in one Message whose Bundle holds the int
 * array "Result" and, on some failures, the string array "errorMsg". The arrays and the Bundle
 * belong to the service instance and are reused, so values from an earlier run stay until they are
 * overwritten.
 */
package com.landalia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.landalia.activity.LogoActivity;
import com.landalia.net.FlowConsts;
import com.landalia.utils.CommonBus;
import com.landalia.utils.LogMgr;
import com.landalia.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexService extends Service
{
    /**
     * Slot 0 holds the parameter request's outcome, slot 2 the version check's, and slot 1 is only
     * written as 0 after a successful parameter request. The whole array is always sent, so a
     * failed login still carries whatever slot 2 last held, which is 0 on the first run.
     */
    private int[] Result = new int[3];

    /**
     * Server error text: slot 0 comes from the parameter request and slot 1 from the version
     * check; slot 2 is never written.
     */
    private String[] errerMsg = new String[3];

    private Context ctx;

    /**
     * Replaced in onStart before each run, because a Message that has already been sent to a
     * Handler must not be sent again; the Bundle below is not replaced.
     */
    private Message msg = new Message();

    private Bundle bundle = new Bundle();

    /**
     * Thread of the latest run; onStart checks it so that only one request chain writes the shared
     * arrays at a time.
     */
    private Thread indexThread;

    /**
     * Binding is not supported; the service does its work only when it is started.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        LogMgr.showLog("index_service_oncreate");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        LogMgr.showLog("index_service_onstart");
        // A request still running answers LogoActivity.handler, which is the newest LogoActivity's.
        if (indexThread != null && indexThread.isAlive())
        {
            return;
        }
        msg = new Message();
        ctx = getApplicationContext();
        if (MyUtil.hasInternet(ctx))
        {
            startApplication();
        }
        else
        {
            // -109 reports that there is no connection, and no thread is started; slots 1 and 2
            // keep their previous values.
            Result[0] = -109;
            bundle.putIntArray("Result", Result);
            msg.setData(bundle);
            LogoActivity.handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogMgr.showLog("index_service_destroy");
    }

    private void startApplication()
    {
        indexThread = new Thread(startRunnable);
        indexThread.start();
    }

    private Runnable startRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loginApp();
        }
    };

    /**
     * Requests version data from VERSION_UPDATE, saves the first returned record and sets
     * Result[2]. Its message is the only one for a run that gets this far, and it also carries the
     * login code already in Result[0].
     */
    private void checkAppVersion()
    {
        // This -1 remains as the code when the server reports a failure with errorcode "0".
        Result[2] = -1;
        String[][] params = new String[0][];
        String[] xmlParams = new String[]{"version", "downloadurl", "miniversion", "message","rtsp","roadname","bookkey","bookmsg"};
        try
        {
            LogMgr.showLog("optDocument is add.");
            Object[] obj = CommonBus.httpRequest(ctx,
                    FlowConsts.xmlname_info, FlowConsts.VERSION_UPDATE, params,
                    xmlParams, false, false, true);
            String state = (String) obj[0];
            String errorcode = (String) obj[1];
            String errorinfo = (String) obj[2];
            LogMgr.showLog("state_errorcode_errerinfo:" + state + "_"
                    + errorcode + "_" + errorinfo);
            if (MyUtil.isNotNull(state, true) && !FlowConsts.STATE_N.equals(state))// 请求的状态
            {
                LogMgr.showLog("upadte1");
                ArrayList<HashMap<String, String>> infos = (ArrayList<HashMap<String, String>>) obj[3];
                // Only the first record is used; an empty list throws here and ends in the -106
                // branch.
                String[][] versionData = MyUtil.hashmapToString(infos.get(0),
                        xmlParams);
                LogMgr.showLog("upadte2");
                // The whole record goes to the update node, and five of its fields are also copied
                // one by one into the info node below.
                MyUtil.saveData(ctx, versionData, FlowConsts.xmlname_update);
                LogMgr.showLog("upadte3");

                String[] version = MyUtil.getAppVersionName(ctx);
                LogMgr.showLog("upadte4");
                MyUtil
                        .saveData(ctx, new String[][]{{"downloadurl",
                                infos.get(0).get(xmlParams[1])}},
                                FlowConsts.xmlname_info);// 挂载远程服务器的APP下载地址
                MyUtil
                        .saveData(ctx, new String[][]{{"rtsp",
                                infos.get(0).get(xmlParams[4])}},
                                FlowConsts.xmlname_info);// 挂载远程服务器的视频权限
                MyUtil
                        .saveData(ctx, new String[][]{{"roadname",
                                infos.get(0).get(xmlParams[5])}},
                                FlowConsts.xmlname_info);// 挂载远程服务器的哪条线路有权限
                MyUtil
                        .saveData(ctx, new String[][]{{"bookkey",
                                infos.get(0).get(xmlParams[6])}},
                                FlowConsts.xmlname_info);// 挂载远程服务器的免费通话开始计时
                MyUtil
                        .saveData(ctx, new String[][]{{"bookmsg",
                                infos.get(0).get(xmlParams[7])}},
                                FlowConsts.xmlname_info);// 挂载远程服务器如果免费已过再次升级会根据这个来显示
                String newVersion;
                String minVersion;
                LogMgr.showLog("oldVersion--------->" + version[0]);

                // A missing version or miniversion falls back to the installed version name, so
                // that bound is compared against the installed version itself.
                if (infos.get(0).get(xmlParams[0]) != null)
                {
                    newVersion = infos.get(0).get(xmlParams[0]).trim();
                }
                else
                {
                    newVersion = version[0];
                }
                LogMgr.showLog("newVersion--------->" + newVersion);

                if (infos.get(0).get(xmlParams[2]) != null)
                {
                    minVersion = infos.get(0).get(xmlParams[2]).trim();
                }
                else
                {
                    minVersion = version[0];
                }
                LogMgr.showLog("minVersion--------->" + minVersion);
                Result[2] = MyUtil.checkAppVersion(version[0], newVersion,
                        minVersion);
                LogMgr.showLog("upadte5");
                bundle.putIntArray("Result", Result);
                msg.setData(bundle);
                LogoActivity.handler.sendMessage(msg);
            }
            else
            {
                // Worked cases: "0" keeps the preset -1; "5" is parsed and then negated to -5;
                // "-3" stays -3. A null or non-numeric code makes parseInt throw, and the catch
                // reports -106.
                if (!"0".equalsIgnoreCase(errorcode))
                {
                    Result[2] = Integer.parseInt(errorcode);
                }
                if (Result[2] >= 0)
                {
                    Result[2] = -Result[2];
                }
                errerMsg[1] = errorinfo;
                bundle.putIntArray("Result", Result);
                bundle.putStringArray("errorMsg", errerMsg);
                msg.setData(bundle);
                LogoActivity.handler.sendMessage(msg);
            }

        }
        catch (Exception e)
        {
            // Any failure in the request, the casts or the saves ends here. No errorMsg is put, so
            // the Bundle still holds any array left by an earlier run.
            Result[2] = -106;
            bundle.putIntArray("Result", Result);
            msg.setData(bundle);
            LogMgr.showLog("reg is exception :" + e.toString());
            LogoActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Fetches system parameters from MONITOR_GETPARAM and saves the returned keystr. On success it
     * hands over to checkAppVersion instead of sending a message itself.
     */
    private void loginApp()
    {
        Result[0] = -1;
        String[][] params = new String[0][];
        String[] xmlParams = new String[]{"keystr"};
        try
        {
            LogMgr.showLog("optDocument is add.");
            Object[] obj = CommonBus.httpRequest(ctx,
                    FlowConsts.xmlname_info,
                    FlowConsts.MONITOR_GETPARAM, params,
                    xmlParams, false, true, true);
            String state = (String) obj[0];
            String errorcode = (String) obj[1];
            String stateinfo = (String) obj[2];
            LogMgr.showLog("state_errorcode_stateinfo:" + state + "_"
                    + errorcode + "_" + stateinfo);
            if (MyUtil.isNotNull(state, true) && !FlowConsts.STATE_N.equals(state))// 请求的状态
            {
                // Slot 0 is set to 1 before the key is checked; if the key is empty, the code
                // below sets it back to -1.
                Result[0] = 1;
                Result[1] = 0; // nouse
                ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) obj[3];
                String keyString = result.get(0).get(xmlParams[0]);
                if (MyUtil.isNotNull(keyString, true)){
                    MyUtil.saveData(ctx,
                            new String[][]{{"keystr",
                                    keyString}},
                            FlowConsts.xmlname_info);
                    // Runs on this same worker thread, so the message it sends carries this
                    // Result[0] too.
                    checkAppVersion();
                }else{
                    Result[0] = -1;
                    errerMsg[0] = "获取系统参数失败！";
                    bundle.putIntArray("Result", Result);
                    bundle.putStringArray("errorMsg", errerMsg);
                    msg.setData(bundle);
                    LogoActivity.handler.sendMessage(msg);
                }
            }
            else
            {
                // Uses the same error-code rule as the version check, but a bad code lands in the
                // catch with -100.
                if (!"0".equalsIgnoreCase(errorcode))
                {
                    Result[0] = Integer.parseInt(errorcode);
                }
                if (Result[0] >= 0)
                {
                    Result[0] = -Result[0];
                }
                errerMsg[0] = stateinfo;
                bundle.putIntArray("Result", Result);
                bundle.putStringArray("errorMsg", errerMsg);
                msg.setData(bundle);
                LogoActivity.handler.sendMessage(msg);
            }

        }
        catch (Exception e)
        {
            // -100 marks an exception during the parameter request; unlike a server-reported
            // failure, it sets no errorMsg.
            Result[0] = -100;
            bundle.putIntArray("Result", Result);
            msg.setData(bundle);
            LogoActivity.handler.sendMessage(msg);
            LogMgr.showLog("reg is exception :" + e.toString());
        }

    }

}

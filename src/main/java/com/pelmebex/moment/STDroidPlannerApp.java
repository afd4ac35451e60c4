/*
 * Application subclass that keeps a static reference to itself and builds app-wide services at
 * startup: a local broadcast manager, a TCP MAVLink connection, the MavlinkManager that holds it,
 * and SDK authorization. onCreate reads signature info from FlightDataProvider and, when the first
 * entry reports RetCode 0, passes its Authorization and date to AuthInfoManager, adds a logging
 * listener and starts checkAuth. The broadcast helpers and getters rely on fields set in onCreate.
 */
package com.pelmebex.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.pelmebex.moment.connection.TcpConnection;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.flycontrol.FlightDataProvider;

import java.util.Map;

public class STDroidPlannerApp extends GlobalInfo {
    /**
     * Set in onCreate; null before the application has been created.
     */
    public static STDroidPlannerApp app;
    private Context appContext;
    private LocalBroadcastManager broadcastManager;
    private MavlinkManager mavlinkManager;
    /**
     * Built when the application object is constructed, so it is bound to that thread's looper;
     * MavlinkManager receives it.
     */
    private Handler handler=new Handler();

    public static STDroidPlannerApp getApp(){
        return app;
    }

    //管理本地广播
    public void unregisterLocalReceiver(BroadcastReceiver receiver){
        broadcastManager.unregisterReceiver(receiver);
    }
    public void registerLocalReceiver(BroadcastReceiver receiver,IntentFilter intentFilter){
        broadcastManager.registerReceiver(receiver,intentFilter);
    }
    public void sendLocalBroadcast(Intent intent){
        broadcastManager.sendBroadcast(intent);
    }
    public void sendLocalBroadcast(String action,Bundle bundle){
        Intent intent=new Intent(action);
        // A null bundle gives an intent with only the action.
        if (bundle!=null){
            intent.putExtras(bundle);
        }
        sendLocalBroadcast(intent);
    }
    public boolean isChineseLocale(Context context){
        // Compares only the language code, e.g. zh returns true and en returns false.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    public MavlinkManager getMavlinkManager(){
        return this.mavlinkManager;
    }
    public Handler getHandler(){
        return this.handler;
    }

    @Override
    public void onCreate(){
        // appContext is read before super.onCreate. app and broadcastManager are set only
        // after it.
        this.appContext=getApplicationContext();
        super.onCreate();
        app=this;
        this.broadcastManager=LocalBroadcastManager.getInstance(appContext);
        /**
         * 初始化tcp连接
         */
        TcpConnection tcpConnection=new TcpConnection(getApplicationContext(),
                System.getProperty("moment.drone.host", "192.168.1.1"),
                Integer.getInteger("moment.drone.writePort", 8888), Integer.getInteger("moment.drone.readPort", 8080));
        // The connection takes its host and ports from system properties, falling back to the
        // defaults in the call; it is only constructed here, then attached to the manager.
        this.mavlinkManager=new MavlinkManager(this.appContext,this.handler);
        this.mavlinkManager.setConnection(tcpConnection);

        /**
         * 鉴权
         */
       FlightDataProvider flightDataProvider=new FlightDataProvider();
        // Outer keys map to inner maps of values such as RetCode, x-amz-date and Authorization.
        Map<String,Map<String,Object>> stringMapMap=flightDataProvider.getSignatureInfo();
        Log.d("鉴权","stringMapMap size="+(stringMapMap == null ? 0 : stringMapMap.size()));

        // 只使用第一项
        Map<String, Object> map = stringMapMap.get(stringMapMap.entrySet().iterator().next().getKey());
        // Reads from the first entry of the outer map; any RetCode other than 0 skips SDK
        // authorization, so AuthInfoManager stays unauthorized.
        int i = (Integer) map.get("RetCode");
        if (i == 0) {

            String datestr = (String) map.get("x-amz-date");
            String Authortization = (String) map.get("Authorization");
            /**
             * 设置鉴权 回调接口 并且 进行鉴权
             */
            AuthInfoManager.getInstance().setAuthInfo(Authortization, datestr);
            // Added before checkAuth so the listener also hears results that checkAuth reports
            // immediately.
            AuthInfoManager.getInstance().addAuthResultListener(new AuthInfoManager.CheckAuthResultListener() {
                @Override
                public void onAuthResult(int i) {
                    Log.d("onAuthResult","i="+i);
                    Log.d("SDK鉴权结果==","" + AuthInfoManager.getInstance().getAuthState());
                }
            });
            // With only server auth info set, the result arrives later through the HTTP response
            // callback.
            AuthInfoManager.getInstance().checkAuth();
        }
    }
}

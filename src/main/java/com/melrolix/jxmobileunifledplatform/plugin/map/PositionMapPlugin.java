/*
 * Gets one device position for a page JavaScript request using the Baidu LocationClient. exec
 * creates the client on the application context, registers the inner listener, sets high-accuracy
 * GPS with gcj02 coordinates and a 1000 ms scan span, and starts it. Every fix arrives in
 * MyLocationListener, which shares the client, callback name and count with the outer instance. A
 * fix with non-zero latitude stops the client and sends the coordinates to the callback. Once
 * count has reached 5 with latitude still zero, it stops the client and sends a fail status.
 */
package com.melrolix.jxmobileunifledplatform.plugin.map;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * 定位地图
 */
@NBSInstrumented
public class PositionMapPlugin implements YHXXJSPlugin {
    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    private String callBackFunction = "";
    private String action;

    /**
     * The listener reads this field to stop the client, so it must be assigned before start() is
     * called.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myListener;
    /**
     * Counts non-null fixes. Because the fail branch checks equality with 5, it fires on the sixth
     * zero-latitude fix; later fixes skip it.
     */
    private int count =0;

    @Override
    public void exec(Activity activityContext, final WebView wv, int requestCode, String jsonData) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject obj = NBSJSONObjectInstrumentation.init(jsonData);
            action = obj.getString("action");
            callBackFunction = obj.optString("callback");

            //声明LocationClient类
            mLocationClient = new LocationClient(activityContext.getApplicationContext());
            //声明LocationListener类
            myListener = new MyLocationListener();
            //注册监听函数
            mLocationClient.registerLocationListener(myListener);

            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置返回的定位结果坐标系
            option.setCoorType("gcj02");
            //设置发起连续定位请求的间隔
            int span=1000;
            // A non-zero span makes the client keep delivering fixes, so the listener has to call
            // stop() itself.
            option.setScanSpan(span);
            //设置是否使用gps
            option.setOpenGps(true);
            //设置是否当GPS有效时按照1S/1次频率输出GPS结果
            option.setLocationNotify(true);
            option.setIgnoreKillProcess(false);

            //禁用模拟GPS定位数据
            option.setEnableSimulateGps(false);
            mLocationClient.setLocOption(option);
            //调用LocationClient的start()方法，便可发起定位请求

            mLocationClient.start();


        } catch (Exception e){
            e.printStackTrace();
            // Any setup exception, including a missing "action", shows the same toast text as the
            // map plugin. No callback is sent.
            a_2.a(Toast.makeText(activityContext, "未检测到百度地图客户端，请先下载安装", Toast.LENGTH_SHORT));

        }

    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

    }

    /**
     * 实现实位回调监听
     */
    @NBSInstrumented
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            a_2.a(this, location);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                //获取定位类型、定位错误返回码
                int errorCode = location.getLocType();

                // A latitude of exactly 0 is treated as no position. errorCode is only logged and
                // does not affect which branch runs.
                if (latitude != 0) {
                    // The client is stopped before the reply is built so that further periodic
                    // fixes cannot send a second result.
                    mLocationClient.stop();

                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("status", "success");
                        JSONObject data = new JSONObject();
                        data.put("latitude", latitude);
                        data.put("longitude", longitude);

                        jsonData.put("data", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: with callback "cb", latitude 30.5 and longitude 114.3, the page
                    // receives
                    // javascript:cb('{"status":"success","data":{"latitude":30.5,"longitude":114.3}}').
                    String finalCallStr = "javascript:" + callBackFunction + "('" + NBSJSONObjectInstrumentation.toString(jsonData) + "')";

                    a_2.a(wv, finalCallStr);

                } else if(count== 5){
                    mLocationClient.stop();
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("status", "fail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String finalCallStr = "javascript:" + callBackFunction + "('" + NBSJSONObjectInstrumentation.toString(jsonData) + "')";
                    a_2.a(wv, finalCallStr);
                }

                // Incremented after either branch, including a success.
                count++;
                // Logging happens only when ApiConfig.debugEnabled is set.
                if (ApiConfig.debugEnabled) {
                    Log.i("MyLocationListener", "  errorCode" + errorCode + "   latitude:" + latitude + "   longitude:" + longitude);
                }

            }
        }
    }
}

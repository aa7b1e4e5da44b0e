/*
 * Helpers that report the device's connection type, a label for that type, the carrier from the
 * SIM subscriber ID, and the device's IP address. getNetworkType and getLocalIp both read the
 * active network from ConnectivityManager, and getNetworkTypeName turns getNetworkType's code into
 * text. fetchExternalIp queries an external HTTP service on a new thread and takes the first IPv4
 * address in the reply. If none is found, it falls back to getLocalIp and reports through
 * IpCallback on that background thread.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkInfo {
    
    /**
     * * 获取网络状态，wifi,4g,3g,2g,无网络。
     *
     * @param context 上下文
     * @return int 网络状态<br>
     * <ul>
     * <li>0 : 无网络</li>
     * <li>1 : WIFI网络</li>
     * <li>2 : 2G移动网络</li>
     * <li>3 : 3G移动网络</li>
     * <li>4 : 4G移动网络</li>
     * </ul>
     */
    
    public static int getNetworkType(Context context) {
        // Stays 0 when there is no active network, or when the network is neither mobile nor
        // Wi-Fi.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int networkType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE gives 4 only when not roaming. LTE while roaming matches neither later condition
            // and ends in the final else as 2.
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                netType = 4;
            } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming()) {
                // && binds tighter than ||, so each roaming test applies only to the last subtype
                // in its condition. UMTS and HSDPA give 3 even when roaming, but EVDO_0 gives 3
                // only when not roaming.
                netType = 3;
            } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming()) {
                netType = 2;
            } else {
                // Every mobile subtype not listed above is also reported as 2.
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }
    
    /**
     * 获取网络类型名字
     */
    public static String getNetworkTypeName(int type) {
        String netName = "";
        // Maps the codes from getNetworkType; any other value returns the empty string.
        switch (type) {
            case 0:
                netName = "no network";
                break;
            case 1:
                netName = "wifi";
                break;
            case 2:
                netName = "2g";
                break;
            case 3:
                netName = "3g";
                break;
            case 4:
                netName = "4g";
                break;
        }
        return netName;
    }
    
    /**
     * 获取运营商名字
     */
    public static String getOperatorName(Context context) {
        // The first five digits of the subscriber ID are compared against the fixed prefixes
        // below.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        
        if (ApiConfig.debugEnabled) {
            Log.i("qweqwes", "运营商代码" + IMSI);
        }
        
        // A null ID returns a message string rather than null, and an ID with none of the listed
        // prefixes returns an empty string.
        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                return "中国移动";
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                return "中国联通";
            } else if (IMSI.startsWith("46003")) {
                return "中国电信";
            } else {
                return "";
            }
        } else {
            return "没有获取到sim卡信息";
        }
    }
    
    
    /**
     * 获取本地ip
     */
    
    public static String getLocalIp(Context context) {
        // Returns null when there is no connected active network, or when the network is neither
        // mobile nor Wi-Fi. It also returns null when interface enumeration throws
        // SocketException, or when no non-loopback IPv4 address is found.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // On mobile data, returns the first non-loopback IPv4 address in interface
                    // enumeration order, without checking which interface it belongs to.
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();
                        while (enumIpAddress.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddress.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifimanager.getConnectionInfo();
                // The Wi-Fi address comes from WifiInfo as an int and is formatted by intToIp.
                return intToIp(wifiinfo.getIpAddress());
            }
        }
        return null;
    }
    
    /**
     * Formats an int as a dotted IPv4 address, taking the lowest byte as the first octet. For
     * example, 0x0100A8C0 gives 192.168.0.1. Each shifted value is masked with 0xFF, which also
     * removes the sign bits that >> copies in for negative ints.
     */
    public static String intToIp(int i) {
        
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) +
                "." + (i >> 24 & 0xFF);
    }
    
    
    /**
     * 获取外网ip
    */
    public static void fetchExternalIp(final Context context,final IpCallback callback) {
        // Runs on a new thread, so every IpCallback method is invoked there rather than on the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream is = null;
                // ip and ex stay empty when the response code is not 200, which leads to the local
                // fallback below with an empty message.
                String ip = "";
                String ex = "";
                try {
                    URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
                    conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    // Only the connect timeout is set here; reading the body has no timeout set by
                    // this code.
                    conn.setConnectTimeout(30 * 1000);
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                        StringBuilder sb = new StringBuilder();
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        // Matches four dot-separated decimal octets from 0 to 255. find returns
                        // the first such address anywhere in the body.
                        String regex = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(sb.toString());
                        if (matcher.find()) {
                            ip = matcher.group();
                        } else {
                            ex = "获取外网ip失败";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e.getMessage();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Close errors are appended to ex on a new line, so the message passed to
                        // onFallback keeps any earlier error.
                        ex = ex + "\n" + exception.getMessage();
                    }
                }
                
                // When no external address was found, the result of getLocalIp is passed to
                // onFallback together with ex. That local IP may be null.
                if (TextUtils.isEmpty(ip)) {
                    ip = NetworkInfo.getLocalIp(context);
                    callback.onFallback(ip,ex);
                } else {
                    callback.onSuccess(ip);
                }
                // Checked again after the fallback: if getLocalIp also returned nothing, onFailure
                // is called right after onFallback, so both callbacks fire.
                if (TextUtils.isEmpty(ip)) {
                    callback.onFailure();
                }
                if(ApiConfig.debugEnabled) {
                    Log.i("NetWorkUtils","getNetIp>>>>ip: "+ip);
                }
            }
        }.start();
    }
    
    /**
     * Receives the result of fetchExternalIp: either onSuccess with the external address, or
     * onFallback with the local address and error text. onFallback is followed by onFailure when
     * the local address is also empty.
     */
    public interface IpCallback {
        void onSuccess(String networkIp);
        void onFallback(String networkIp,String message);
        void onFailure();
    }
    
}

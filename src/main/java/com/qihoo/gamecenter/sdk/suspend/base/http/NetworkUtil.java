/*
 * Classifies the active connection and finds its APN proxy. getActiveNetwork returns the active
 * NetworkInfo only while it is connected, and null otherwise. getNetworkType maps it to this
 * class's own codes, from TYPE_NONE to TYPE_OTHER, and splits mobile networks into 2G, 3G and 4G
 * by radio subtype. getProxy passes the network's extra info to HttpExecutor.getApnProxy for
 * HttpRequest.
 */
package com.qihoo.gamecenter.sdk.suspend.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;

import org.apache.http.HttpHost;

/**
 * 当前网络的类型与代理
 */
public class NetworkUtil {

    /** 网络类型: 无网络 */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_2G = 2;
    private static final int TYPE_3G = 3;
    private static final int TYPE_4G = 4;
    /** 其他网络(其他移动网络, 以太网等) */
    private static final int TYPE_OTHER = 5;

    /**
     * A network that exists but is not connected counts as none, and an exception from the system
     * service, such as a SecurityException, also gives null.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 当前网络的类型, TYPE_NONE 至 TYPE_OTHER
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Connections that are neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, are
        // reported as TYPE_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }
        // Mobile subtypes are grouped by generation: GPRS gives 2G, HSPA gives 3G and LTE gives
        // 4G. Subtypes not listed, including newer ones such as NR, fall to TYPE_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * @return 当前接入点的代理(wap接入点), 没有时为null
     */
    public static HttpHost getProxy(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // getExtraInfo holds the APN name on mobile connections; with no connected network there
        // is no proxy.
        return info != null ? HttpExecutor.getApnProxy(info.getExtraInfo()) : null;
    }
}

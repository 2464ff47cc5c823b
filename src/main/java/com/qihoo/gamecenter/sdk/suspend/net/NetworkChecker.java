/*
 * Reports whether any network interface is connected or connecting, giving false for a null
 * context, a missing connectivity service or any thrown error.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressLint("DefaultLocale")
public class NetworkChecker {
    public static boolean isNetworkAvailable(Context context) {
        if ((context == null))
            return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Scans every interface type rather than only the active one, so one connecting
                // interface is enough for true.
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo netInfo : info) {
                        if (netInfo.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}

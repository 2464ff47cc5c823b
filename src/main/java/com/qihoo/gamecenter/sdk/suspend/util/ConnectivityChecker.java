/*
 * Returns true as soon as any network known to the connectivity service is connected or
 * connecting; a null context, service or array and any Throwable all give false.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
    public static boolean isNetworkAvailable(Context context) {
        // Never changes from false; true is only returned from inside the loop.
        boolean result = false;
        if (context == null){
        	return result;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo[] infos = cm.getAllNetworkInfo();
                if(infos != null) {
                    for (NetworkInfo info : infos) {
                        if (info.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return result;
    }
}

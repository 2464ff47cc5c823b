/*
 * Named getters and setters over PrefsUtil for pay values: a reset-verify limit, a success status,
 * a last-modified time and a pay amount. Each pair shares one literal key, so a typo in either
 * breaks the round trip.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

public class PayPreferences {
    private static SharedPreferences sp = null;

    public static long getUserResetVerifyLimit(Context context) {
        // 20000 is returned until a value has been set.
        return PrefsUtil.getLong(context, "user_reset_verify_limit", 20000L);
    }

    public static void setUserResetVerifyLimit(Context context, long value) {
    	PrefsUtil.putLong(context, "user_reset_verify_limit", value);
    }

    public static void setPaySuccessStatus(Context context, String status) {
    	PrefsUtil.putString(context, "pay_success_status_key", status);
    }
    public static long getLastModifiedV105(Context context) {
        // Unlike the limit getter, no default is passed here.
        return PrefsUtil.getLong(context, "last_modified_v105");
    }
    public static void setLastModifiedV105(Context context, long millis) {
    	PrefsUtil.putLong(context, "last_modified_v105", millis);
    }
    public static void setPayMoney(Context context, String money) {
    	PrefsUtil.putString(context, "pay_money_key", money);
    }
    public static String getPaySuccessStatus(Context context){
        return PrefsUtil.getString(context, "pay_success_status_key", "");
    }
    public static long getPayMoney(Context context){
    	// The amount is stored as a string and read back as a long through
    	// DeviceInfoUtil.parseLong.
    	return DeviceInfoUtil.parseLong(PrefsUtil.getString(context, "pay_money_key"));
    }

}

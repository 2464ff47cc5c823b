/*
 * Reads device identifiers and build properties, memoizing each in a static field so later calls
 * reuse the first value. The serial comes from the SystemProperties class through reflection, the
 * IMEI from the telephony service and the Android ID from secure settings. The hash and
 * fingerprint combine these through HashUtil.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.suspend.core.util.HashUtil;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class DeviceInfo {
	
	
    public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;

    public static final String model = android.os.Build.MODEL.toLowerCase();
    
    
    private static String serialNoCache = null;

    public static String getSerialNo() {
        if (serialNoCache != null) {
            return serialNoCache;
        }
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Any failure, such as the class or method being absent, leaves the empty string,
            // which is cached like a real value.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        serialNoCache = serial;
        return serial;
    }
    

    private static String androidIdCache = null;

    public static String getAndroidId(ContentResolver contentResolver) {
        if (androidIdCache == null) {
            // A null result is not kept, so the lookup repeats on the next call.
            androidIdCache = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        }
        return androidIdCache;
    }
    
    private static String imeiCache = null;

    public static String getImei(Context context) {
        if (imeiCache != null) {
            return imeiCache;
        }
        String imei = "";
        try {
            // A null context, missing permission or other exception gives the empty string; a null
            // device ID is returned but not cached.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ignored) {
        }
        imeiCache = imei;
        return imei;
    }
    
    private static String deviceIdHash;
   
    public static String getDeviceIdHash(Context context) {
    	// With a null context nothing is computed, and null comes back until a later call supplies
    	// one.
    	if ((deviceIdHash == null) && (context != null)){
    		deviceIdHash = HashUtil.hash(getImei(context));
    	}
    	return deviceIdHash;
    }
    private static String deviceFingerprint;
    
    public static String getDeviceFingerprint(Context context) {
        if (deviceFingerprint == null) {
        	// Joins IMEI, serial and Android ID with no separator before hashing; context must be
        	// non-null here.
        	deviceFingerprint = HashUtil.hash(getImei(context) + getSerialNo() + getAndroidId(context.getContentResolver()));
        }
        return deviceFingerprint;
    }
    
    private final static String product = android.os.Build.PRODUCT.toLowerCase();
   
    private final static String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

    private final static String display = android.os.Build.DISPLAY.toLowerCase();
}

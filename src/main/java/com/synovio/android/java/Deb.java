/*
 * Static logging switchboard used by the extension functions. Each level writes "name:msg" to
 * logcat under logTag, and can also forward the same text to the AIR side as a status event whose
 * level is logD, logE or logW. The switches are public statics that SettingFunction flips at
 * runtime.
 */
package com.synovio.android.java;

import android.util.Log;

import com.adobe.fre.FREContext;

public class Deb
{
	public static String logTag = "KZXYMsg";
	public static boolean isLogD = true;
	public static boolean isLogE = true;
	public static boolean isLogW = true;
	public static boolean isSendEventD = false;
	public static boolean isSendEventE = false;
	public static boolean isSendEventW = false;
	/**
	 * Must be set through init before any isSendEvent flag is turned on, because the dispatch
	 * calls use it without a null check.
	 */
	private static FREContext _context;
	public static void init(FREContext context)
	{
		_context = context; 
	}
	public static void d(String name, String msg)
	{
		if(isLogD)
			Log.d(Deb.logTag, name+":"+msg);
		if(isSendEventD)
			_context.dispatchStatusEventAsync(name+":"+msg, "logD");
	}
	public static void e(String name, String msg)
	{
		if(isLogE)
			Log.e(Deb.logTag, name+":"+msg);
		if(isSendEventE)
			_context.dispatchStatusEventAsync(name+":"+msg, "logE");
	}
	public static void w(String name, String msg)
	{
		if(isLogW)
			Log.w(Deb.logTag, name+":"+msg);
		if(isSendEventW)
			_context.dispatchStatusEventAsync(name+":"+msg, "logW");
	}
}

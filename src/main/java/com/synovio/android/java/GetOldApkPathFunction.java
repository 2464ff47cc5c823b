/*
 * Returns the absolute path of the app's installed APK, taken from ApplicationInfo.sourceDir. It
 * returns null when that file does not exist or when any lookup step throws.
 */
package com.synovio.android.java;

import android.content.pm.ApplicationInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class GetOldApkPathFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
    	ApplicationInfo appinfo = null;
		FREObject fre_result = null;
		try {
			// Looking up the package info for the activity's own package name gives back that same
			// name, which then keys the ApplicationInfo lookup.
			String packageName = context.getActivity().getPackageManager().getPackageInfo(context.getActivity().getPackageName(), 0).packageName;
			appinfo = context.getActivity().getPackageManager().getApplicationInfo(packageName, 0);
			File appfile = new File(appinfo.sourceDir);
			if(appfile.exists())
				fre_result = FREObject.newObject(appfile.getAbsolutePath());
		} catch (Exception e) {
			Deb.e("getOldApkPath", e.toString());
		}         
	    return fre_result;
	}

}

/*
 * Activity control that initialises font sizes from its host, as soon as it is constructed, when
 * that host is an Activity. For any other host the font setup is skipped, and creation simply
 * passes through to the base class.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class ActivityControlEx extends BaseActivityControl{
	
	private Activity activity = null;

	public ActivityControlEx(ActivityHost host) {
		super(host);
		if(host instanceof Activity) { 
			activity = (Activity) host;
		}
		initFontSize();
	}
	
	protected void initFontSize(){
		LoginLog.logWithArgs("BaseActivityControlEx", "init font size!");
		if (activity != null)
			FontSizes.initSizes(activity);
	}
	
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
	}

}

/*
 * Stand-in for the 360 memory-cleaner SDK (com.qihoo360.mobilesafe.clearsdkwrapper). Only the members the SDK
 * calls; the cleaner service is absent here, so boot only logs.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.content.Context;
import android.util.Log;

public class ProcessClearWrapper {

	private final Context context;

	public ProcessClearWrapper(Context context) {
		this.context = context;
	}

	/** Starts the memory-clear service of the app. */
	public void boot() {
		Log.i("ProcessClearWrapper", "boot " + context.getPackageName());
	}
}

/*
 * Stand-in for the 360 push SDK (com.qihoo.psdk). Only the members the SDK calls; no push service runs here.
 */
package com.qihoo.psdk;

import android.util.Log;

public class QPushAgent {

	/** Binds the push channel to the user. */
	public static void set360Qid(String qid, String appKey) {
		Log.i("QPushAgent", "set360Qid qid=" + qid + " appKey=" + appKey);
	}
}

/*
 * Stand-in for the 360 statistics SDK (com.qihoo.stat). Only the members the SDK calls; events are logged, not sent.
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.Map;

public class QHStatDo {

	private static final String TAG = "QHStatDo";

	/** Sets the user whose events follow. */
	public static void set360Qid(String qid, String appKey) {
		Log.i(TAG, "set360Qid qid=" + qid + " appKey=" + appKey);
	}

	/** One event with its details (null for none). */
	public static void event(String eventId, Map<String, String> details) {
		Log.i(TAG, "event " + eventId + (details != null ? " " + details : ""));
	}
}

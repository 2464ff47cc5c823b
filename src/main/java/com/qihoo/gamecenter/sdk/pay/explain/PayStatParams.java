/*
 * Builds JSON strings that carry a UI type. buildStatParam also adds "t", the milliseconds since
 * resetStartTime last ran. That start time is shared static state and stays 0 until the first
 * reset, so before then "t" is the raw clock value.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class PayStatParams {
	private static long startTime = 0L;

	public static String buildStatParam(String uiType) {
		Map params = new HashMap();
		params.put("ui", uiType);

		params.put("t", Long.valueOf(System.currentTimeMillis() - startTime));

		return JsonUtils.mapToJsonString(params);
	}

	public static void resetStartTime() {
		startTime = System.currentTimeMillis();
	}

	public static String buildUiParam(String uiType) {
		Map params = new HashMap();
		params.put("ui", uiType);
		return JsonUtils.mapToJsonString(params);
	}
}

/*
 * Fetches the pay method configuration. doRequest builds a sorted map of the app key, a timestamp,
 * the user id from the Intent and the first call argument, and adds the stored last-modified value
 * when there is one. It signs the map with the app secret and sends it as the query string of a
 * GET through HttpExecutor.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import java.util.TreeMap;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayPreferences;

/**
 * 描述：异步请求支付方式
 */
public class PayTypeTask extends BaseAsyncTask {
	private HttpExecutor httpClient;

	public PayTypeTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = HttpExecutor.getInstance(this.context);
	}

	@Override
	public String doRequest(String... params) {
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("app_key", DeviceInfoUtil.getAppKey(context));
		paramsMap.put("t", String.valueOf(System.currentTimeMillis()));
		paramsMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
		// params[0] must exist; an empty argument array throws here.
		paramsMap.put("st", params[0]);
		long lastModified = PayPreferences.getLastModifiedV105(context);
		// Zero means no stored value, and then the last_modified key is omitted.
		if (lastModified != 0) {
			paramsMap.put("last_modified", String.valueOf(lastModified));
		}
		String paramsResult = DeviceInfoUtil.buildSignedParams(paramsMap, DeviceInfoUtil.getAppSecret(context));
		String requestUrl = "https://mgame.example/page/mobile_config_v3.json?" + paramsResult;
		DebugFlags.log("GetPayTypeTask", "url = " + requestUrl);
		return httpClient.get(requestUrl);
	}

	@Override
	public Object doInBackground(Object[] params) {
		return doRequest((String[])params);
	}

}

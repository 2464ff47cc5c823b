/*
 * Fetches the current user's feedback list with a signed GET and returns the raw response string
 * unparsed. The query string comes from the value DeviceInfoUtil.sign returns for the parameter
 * map, and the login cookies are set on the executor before the request is sent.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

public class FeedbackListTask extends BaseAsyncTask {

	private HttpExecutor httpClient;

	public FeedbackListTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = HttpExecutor.getInstance(context);
	}

	@Override
	protected String doRequest(String... params) {
		Map requestMap = new TreeMap();
		requestMap.put("app_key", DeviceInfoUtil.getAppKey(context));
		// A millisecond timestamp goes into each request, so two calls never carry the same query.
		requestMap.put("t", String.valueOf(System.currentTimeMillis()));
		String uid = AccountState.getUserId();
		// user_id is added only for a non-null, non-empty id; with no logged-in user, the list is
		// requested with app_key and t alone.
		if (null != uid && uid.length() > 0) {
			requestMap.put("user_id", uid);
		}

		String url = String.format("https://game-service.example/feedback/my_list.json?%1$s",
				DeviceInfoUtil.sign(requestMap, DeviceInfoUtil.getSignSecret(context)));
		httpClient.setCookies(AccountState.getQtCookies());
		return httpClient.get(url);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast requires that the task be run with a String[]; any other array type throws
		// ClassCastException.
		return doRequest((String[]) params);
	}

}

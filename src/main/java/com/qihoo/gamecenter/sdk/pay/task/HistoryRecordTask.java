/*
 * Loads the next page of payment history. requestHistory turns the count of records already shown
 * into a page number and signs the page, user, token and optional type filter. It encrypts them as
 * k and d under a random DES key and posts them, with that key, through the inherited crypto
 * helper. After the background work the reply string reaches deliver, and from there the callback
 * set with setCallback.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

public class HistoryRecordTask extends BaseAsyncTask {
	private HistoryCallback historyCallback;
	private int count;
	private String extraParam; // 本次请求的DES密钥, 也用来解密返回
	
	/**
	 * Fixed page size, sent to the server and used to turn count into a page number.
	 */
	private final int pageSize = 15;

	public HistoryRecordTask(Context context, int count, Intent intent) {
		super(context, intent);
		this.count = count;
	}

	private String requestHistory(String... params) {
		String resultContent = "";
		// count is rounded up to whole pages and then stepped one past. For example, count 20
		// gives 2 and then 3, count 15 gives 1 and then 2, and count 0 starts at page 1.
		int page = 1;
		
		// 页码计算
		if(count%pageSize == 0)
		{
			page = count/pageSize;
		}
		else
		{
			page = count/pageSize + 1;
		}
		
		// 订单列表从第一页开始，所以页码从1开始计算
		if(count == 0)
		{
			page = 1;
		}
		else
		{			
			page = page + 1;
		}
		
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("page", String.valueOf(page));
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("app_key", DeviceInfoUtil.getAppKey(context));
		paramsMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
		paramsMap.put("access_token", intent.getStringExtra("access_token"));
		String payType = intent.getStringExtra("Type");
		// A type of all sends no type key, so the server receives no filter.
		if(!payType.equals("all"))
		{
			paramsMap.put("type", payType);
		}
		
		paramsMap.put("t", String.valueOf(System.currentTimeMillis()));
		PayModuleLogger.logInfo("HistoryRecordTask", "count = ", count);
		PayModuleLogger.logInfo("HistoryRecordTask", "page = ", page);

		String paramsResult = DeviceInfoUtil.buildSignedParams(paramsMap, DeviceInfoUtil.getAppSecret(context));

		String url = "https://mgame.example/page/history_list_v2";

		PayModuleLogger.logInfo("HistoryRecordTask", url);

		// 1.生成随机密钥
		extraParam = DeviceInfoUtil.randomKey();
		// 2.加密参数，生成d
		String d = EncryptUtil.encryptDesBase64(paramsResult, extraParam);
		// 3.加密密钥，生成k
		String k = RsaUrlCipher.getInstance().encryptUrlSafe(extraParam);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("k", k));
		postParams.add(new BasicNameValuePair("d", d));

		resultContent = crypto.post(postParams, url, extraParam);

		return resultContent;
	}

	@Override
	protected String doRequest(String... params) {
		return requestHistory(params);
	}

	/**
	 * Must be set before the task finishes, since deliver reads it only at that point.
	 */
	public void setCallback(HistoryCallback callback) {
		this.historyCallback = callback;
	}

	@Override
	protected void deliver(String jsonString) {
		// The base delivery runs first, then the callback gets the same raw string.
		super.deliver(jsonString);

		if (historyCallback != null) {
			historyCallback.onHistoryLoaded(jsonString);
		}
	}

	@Override
	protected boolean isCancelable() {
		return true;
	}

	public interface HistoryCallback {
		public void onHistoryLoaded(String result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliver((String) result);
	}
}

/*
 * Fetches an order string from AlipayClient on a background thread and hands it, with the stored
 * context, to the callback on the main thread; fetchOrder and deliverResult are the overridable
 * steps.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;

public class AlipayOrderTask extends AsyncTask<String, Integer, String> {

	private Context context;

	private CancelableCallback callback;

	private AlipayClient payClient;

	public AlipayOrderTask(Context context, CancelableCallback callback,
			AlipayClient payClient) {
		this.context = context;
		this.callback = callback;
		this.payClient = payClient;
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchOrder(params);
	}

	protected String fetchOrder(String... params) {
		// Only the first argument is used; executing with no arguments throws here.
		return payClient.requestOrder(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	protected void deliverResult(String result) {
		callback.onResult(result, context);
	}
}

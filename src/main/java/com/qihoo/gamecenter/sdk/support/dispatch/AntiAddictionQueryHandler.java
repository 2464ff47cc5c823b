/*
 * Checks a user's anti-addiction status by sending the user id and access token from the intent to
 * a remote JSON endpoint. dispatch validates both extras and, when either is empty, shows a toast
 * and returns without calling the callback. Otherwise it starts an AsyncTask whose background step
 * builds the URL and sends it through CryptoFactory, and whose main-thread step passes the
 * response to the callback.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.http.CryptoFactory;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

/**
 * 防沉迷信息查询
 */
public class AntiAddictionQueryHandler implements ModuleInterface.DispatchModule {

	/**
	 * The request uses this context from the constructor, while dispatch uses its own context
	 * parameter only for toasts.
	 */
	private Context context;
	
	public AntiAddictionQueryHandler(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void dispatch(final Context context, Intent intent,
			final IDispatcherCallback callback) {
		final String accessToken = intent.getStringExtra("access_token");
		// Each early return here leaves the callback uncalled, so callers get no result for
		// missing parameters.
		if(TextUtils.isEmpty(accessToken)){
			ToastUtil.showToast(context, "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
			SupportLog.logDebug("AntiAddictionQueryTask", "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷");
			return;
		}
		final String userId = intent.getStringExtra("qihoo_user_id"); 
		if(TextUtils.isEmpty(userId)){
			ToastUtil.showToast(context, "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
			SupportLog.logDebug("AntiAddictionQueryTask", "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷");
			return;
		}
		SupportLog.logDebug("AntiAddictionQueryTask", "begin anti-addiction query... ");
		new AsyncTask<Void, Void, String>(){

			protected String query(Void ... p) {
				String qids = "qids="+userId;
				String access_token = "&access_token="+accessToken;
				// For user id 42 and token abc, the query string becomes qids=42&access_token=abc.
				String url = "https://api.example/user/check_authentication.json?"+(qids+access_token);
				return CryptoFactory.getInstance(AntiAddictionQueryHandler.this.context).request(url);
			}

			// Runs on the main thread from onPostExecute. The callback receives the raw response
			// string, or null when request returned null.
			protected void onResult(String result) {
				SupportLog.logDebug("AntiAddictionQueryTask", "anti-addiction query result is ", result);
				if(callback != null){
					if(result != null){
						callback.onFinished(result);
					} else {
						callback.onFinished(null);
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// The network call runs in doInBackground, off the main thread, and the result
				// handling runs in onPostExecute on it.
				return query(params);
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}
			
		}.execute();
	}

}

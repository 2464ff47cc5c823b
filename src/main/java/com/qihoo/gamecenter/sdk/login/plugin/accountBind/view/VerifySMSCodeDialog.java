/*
 * SMS-code step of the bind flow. It reuses the in-login step and also reports the bind outcome to
 * a BindResultCallback. The public constructor wraps the BindViewListener in a BindEventAdapter
 * and routes its verifying event to onVerifying. onShow, onHide and onClose forward to show and
 * hide. When a bind ends, onBound packs the outcome as JSON under the key "result", hands it to
 * the callback if one is set, then lets the superclass continue.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * BindPhoneManager 的输入短信验证码一步：同绑定引导中的一步，绑定的结果另交给 BindResultCallback
 */
public class VerifySMSCodeDialog extends com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifySMSCodeDialog {

	/**
	 * Optional; while null, onBound skips reporting.
	 */
	private BindResultCallback resultCallback;

	public VerifySMSCodeDialog(Activity activity, String sdkVersion, Intent intent, BindViewListener listener) {
		this(activity, sdkVersion, intent, new BindEventAdapter(listener));
	}

	/**
	 * Takes the adapter as a parameter so the same instance can go to super() and still be
	 * configured afterwards, since Java allows no local variable before the super call.
	 */
	private VerifySMSCodeDialog(Activity activity, String sdkVersion, Intent intent, BindEventAdapter adapter) {
		super(activity, sdkVersion, intent, adapter);
		adapter.setVerifying(new Runnable() {
			@Override
			public void run() {
				onVerifying();
			}
		});
	}

	public void onShow(Map<String, String> args) {
		show(args);
	}

	public void onHide() {
		hide();
	}

	/**
	 * Closing is handled exactly like hiding.
	 */
	public void onClose() {
		hide();
	}

	public void setBindResultCallback(BindResultCallback callback) {
		this.resultCallback = callback;
	}

	/** 绑定的结果：{"result":{"isBindSuccess":"yes|no","mobile","errno"}} */
	@Override
	protected void onBound(ResponseHolder response, String number) {
		if (resultCallback != null) {
			// A null response counts as errno -1 and reports "no"; e.g. code 0 with number N gives
			// {"isBindSuccess":"yes","mobile":N,"errno":0}.
			int errno = response == null ? -1 : response.code;
			Map<String, String> result = new HashMap<String, String>();
			try {
				JSONObject json = new JSONObject();
				json.put("isBindSuccess", errno == 0 ? "yes" : "no");
				json.put("mobile", number);
				json.put("errno", errno);
				result.put("result", json.toString());
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(tag, "bind result error!", e);
			}
			// Called even if building the JSON failed, in which case the map is empty.
			resultCallback.onResult(result);
		}
		super.onBound(response, number);
	}
}

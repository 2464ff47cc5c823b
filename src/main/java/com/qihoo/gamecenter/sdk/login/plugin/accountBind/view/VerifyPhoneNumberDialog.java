/*
 * Extends the shared phone-number step with a button that binds the device's own number by uplink
 * SMS. Dialog states reach the manager through a BindEventAdapter, whose verifying hook shows this
 * dialog's progress. The closed flag, cleared by onShow and set by onClose, causes an SMS result
 * that arrives late to be ignored.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.UpLineSmsBinder;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * BindPhoneManager 的输入手机号一步：同绑定引导中的一步，另可绑定当前手机号(上行短信，UpLineSmsBinder)
 */
public class VerifyPhoneNumberDialog extends com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyPhoneNumberDialog {

	private final BindEventAdapter adapter;
	private BindResultCallback resultCallback;
	private boolean closed;

	public VerifyPhoneNumberDialog(Activity activity, String sdkVersion, Intent intent, BindViewListener listener) {
		// The adapter is created before super is called, so one instance is both the parent's
		// state listener and the field used on the uplink success path.
		this(activity, sdkVersion, intent, new BindEventAdapter(listener));
	}

	private VerifyPhoneNumberDialog(Activity activity, String sdkVersion, Intent intent, BindEventAdapter adapter) {
		super(activity, sdkVersion, intent, adapter);
		this.adapter = adapter;
		// The hook is registered after super returns, because onVerifying belongs to this
		// instance.
		adapter.setVerifying(new Runnable() {
			@Override
			public void run() {
				onVerifying();
			}
		});
		addButton(str(LoginStringKey.verify_phone_number_bind_current), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindCurrentPhone();
			}
		});
	}

	public void onShow(Map<String, String> args) {
		closed = false;
		show(args);
	}

	public void onHide() {
		hide();
	}

	/** 界面关闭：上行短信绑定的结果不再处理 */
	public void onClose() {
		closed = true;
		hide();
	}

	public void setTipText(String tip) {
		tipView.setText(tip);
	}

	/** 上行短信绑定的结果另交给此回调 */
	public void setBindResultCallback(BindResultCallback callback) {
		this.resultCallback = callback;
	}

	private void bindCurrentPhone() {
		// A request already in progress, or no network, blocks a second bind.
		if (isBusy() || !checkNetwork()) {
			return;
		}
		onVerifying();
		new UpLineSmsBinder().start(activity, intent, new BindResultCallback() {
			@Override
			public void onResult(Map<String, String> result) {
				// A result arriving after onClose is dropped entirely, including hideBusy and the
				// extra callback.
				if (closed) {
					return;
				}
				hideBusy();
				JSONObject json = null;
				try {
					// A missing or malformed "result" value leaves json null, which is then
					// treated as failure.
					json = new JSONObject(result.get("result"));
				} catch (Exception e) {
					LoginLog.debugLogWithThrowable(tag, "upline bind result error!", e);
				}
				// The extra callback receives the raw result before success is decided, for both
				// outcomes.
				if (resultCallback != null) {
					resultCallback.onResult(result);
				}
				if (json != null && "yes".equals(json.optString("isBindSuccess"))) {
					// Event 3 hides the phone step, then bound sends event 8 with no data.
					adapter.bound(3, null);
				} else {
					toast(str(LoginStringKey.verify_phone_number_other_tip));
				}
			}
		});
	}
}

/*
 * Shared base of the two phone-binding steps. The constructor gives every step the same 300dp
 * rounded card and leaves it hidden until a subclass's show runs. Steps report progress through
 * changeState, which passes the state to the BindStateListener with extra -1 and the phone under
 * KEY_PHONE when one is given. onVerifying and hide switch the busy state that guards the step's
 * buttons. sendSmsCode requests a code and hands back the parsed reply.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.MessageCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.component.FormLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号两步(手机号、短信验证码)的公共部分：状态通知、进度、发送绑定用的短信验证码
 */
abstract class BindDialogBase extends FormLayout {

	/**
	 * Key of the phone number both in state data maps and in the map given to show.
	 */
	static final String KEY_PHONE = "phoneNumber";

	/** 手机号已是某个帐号的(注册验证码 condition 1 的应答) */
	static final int ERRNO_PHONE_USED = 1037;

	protected final String sdkVersion;
	private final BindStateListener listener;

	BindDialogBase(Activity activity, String sdkVersion, Intent intent, BindStateListener listener) {
		super(activity, intent);
		this.sdkVersion = sdkVersion;
		this.listener = listener;
		setLayoutParams(new ViewGroup.LayoutParams(dp(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.rgb(250, 250, 250));
		bg.setCornerRadius(dp(6.0F));
		setBackgroundDrawable(bg);
		// Starts hidden; a step becomes visible only when its show runs.
		setVisibility(View.GONE);
	}

	public void setVerifyProgress(ManualLoginProgress progress) {
		setOverlayProgress(progress);
	}

	/** 请求进行中(界面层在状态3、5时调用) */
	public void onVerifying() {
		// Sets the busy flag, so the step's button handler ignores taps until hideBusy runs.
		showBusy(str(LoginStringKey.verify_phone_number_progress));
	}

	public void hide() {
		// Clearing busy here means a step that was hidden mid-request accepts input again the next
		// time it is shown.
		hideBusy();
		setVisibility(View.GONE);
	}

	protected void changeState(int state, String phone) {
		// Data stays null when no phone is given, so listeners must accept a null map; e.g. state
		// 3 sends null, state 4 sends {phoneNumber: phone}.
		Map<String, String> data = null;
		if (phone != null) {
			data = new HashMap<String, String>();
			data.put(KEY_PHONE, phone);
		}
		listener.onStateChanged(state, -1, data);
	}

	/** 短信验证码请求的结果，已回到主线程 */
	interface SmsCodeListener {
		/**
		 * @param json 应答 {errno, errmsg}，网络失败时为null
		 */
		void onResult(JSONObject json);
	}

	/** 发送绑定用的验证码(与注册验证码相同，condition 1：手机号尚未属于任何帐号) */
	protected void sendSmsCode(String phone, final SmsCodeListener smsListener) {
		new SmsCodeFetcher(activity, phone).fetchCode(phone, false, true, new MessageCallback() {
			@Override
			public void onMessage(String message) {
				JSONObject json = null;
				try {
					// A null message and text that is not JSON both reach the listener as null,
					// the same as a network failure.
					json = message == null ? null : new JSONObject(message);
				} catch (Exception e) {
					LoginLog.debugLogWithThrowable(tag, "sms code result error!", e);
				}
				smsListener.onResult(json);
			}
		});
	}
}

/*
 * Handles state 6 using the account and the optional token passed to show. The main button's label
 * and action both depend on whether a token is present: with a token it logs in directly, and
 * without one it sends the user to login input (state 2) with the account filled in. The
 * reset-password link likewise goes to state 11 with the token, or, without one, requests a reset
 * SMS code and moves to state 10 on success.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号已被注册(状态6)：登录这个帐号，或忘记密码时重置密码。
 * 有登录token(上行短信已证明手机号属于本机)时直接登录、无短信验证码重置(状态11)；
 * 没有token时到登录输入(状态2)填好帐号，重置密码先发找回密码短信验证码(状态10)
 * <p/>
 * 参数：account 手机号，token 登录token(可无)
 */
public class PhoneRegistedDialog extends LoginDialogBase {

	private final TextView accountView;
	private final Button loginButton;
	/**
	 * Empty defaults until show supplies the values from the params.
	 */
	private String account = "";
	private String token = "";

	public PhoneRegistedDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.phonenumused_dlg_title));
		accountView = addText("");
		loginButton = addButton(str(LoginStringKey.pay_login_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		addLink(str(LoginStringKey.reg_phone_used_dlg_tip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
		account = get(params, KEY_ACCOUNT);
		token = get(params, KEY_TOKEN);
		accountView.setText(str(LoginStringKey.phone_number) + account);
		refresh();
	}

	@Override
	public void refresh() {
		// Shows "start game" when there is a token and the plain login label when there is not.
		loginButton.setText(str(TextUtils.isEmpty(token) ? LoginStringKey.pay_login_txt : LoginStringKey.reg_start_game));
	}

	/** 返回登录输入，填好这个帐号 */
	public void onBackPressed() {
		if (isBusy()) {
			return;
		}
		layerCallback.changeState(2, params(KEY_LOGIN_NAME, account));
	}

	private void login() {
		if (isBusy()) {
			return;
		}
		if (TextUtils.isEmpty(token)) {
			// No network check on this branch because switching to login input sends no request.
			layerCallback.changeState(2, params(KEY_LOGIN_NAME, account));
		} else if (checkNetwork()) {
			loginWithToken(account, token);
		}
	}

	private void resetPassword() {
		if (isBusy()) {
			return;
		}
		if (!TextUtils.isEmpty(token)) {
			layerCallback.changeState(11, params(KEY_ACCOUNT, account, KEY_TOKEN, token));
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		showProgress(str(LoginStringKey.verify_phone_number_progress));
		fetchSmsCode(account, false, true, new SmsCodeListener() {
			@Override
			public void onResult(JSONObject json) {
				hideProgress();
				// Unlike state 9, every non-zero errno here, including an unregistered account,
				// goes to the generic SMS error.
				if (json != null && json.optInt("errno", -1) == 0) {
					layerCallback.changeState(10, params(KEY_ACCOUNT, account, KEY_SMSCODE, json.optString(KEY_SMSCODE)));
				} else {
					showSmsCodeError(json);
				}
			}
		});
	}
}

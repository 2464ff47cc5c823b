/*
 * State 11. show stores the account and token, displays the account and clears the password field.
 * resetPassword checks the new password and the network, hashes the password with Utils.hashToHex,
 * builds the token-based reset URL and passes it with the account and the hash to
 * setPasswordAndLogin. No SMS code is involved.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

/**
 * 无短信验证码重置密码(状态11)：上行短信已证明手机号属于本机，凭手机号的登录token
 * CommonAccount.mobileResetPassByToken 设置新密码，然后用新密码登录
 * <p/>
 * 参数：account 手机号帐号，token 登录token
 */
public class ResetPwdWithoutSmsCode extends LoginDialogBase {

	private final TextView accountView;
	private final EditText passwordEdit;
	/**
	 * Empty defaults until show supplies them from the params.
	 */
	private String account = "";
	private String token = "";

	public ResetPwdWithoutSmsCode(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.resetpwd_dlg_title));
		accountView = addText("");
		passwordEdit = newPasswordEdit(str(LoginStringKey.reset_pwd_newpwd_hint));
		addInputRow(str(LoginStringKey.reset_pwd_newpwd_txt), passwordEdit);
		addButton(str(LoginStringKey.reg_resetpwd_start_game), new View.OnClickListener() {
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
		accountView.setText(str(LoginStringKey.reg_phone_account) + account);
		passwordEdit.setText("");
	}

	private void resetPassword() {
		if (isBusy()) {
			return;
		}
		// Validation runs on the raw text; only the hash is passed on to the URL and to login.
		String error = RegisterUtils.checkPassword(passwordEdit.getText().toString());
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		String passwordMd5 = Utils.hashToHex(passwordEdit.getText().toString());
		String url = LoginUtils.getResetPwdByTokenUrl(activity, account, token, passwordMd5, sdkVersion);
		setPasswordAndLogin(url, account, passwordMd5);
	}
}

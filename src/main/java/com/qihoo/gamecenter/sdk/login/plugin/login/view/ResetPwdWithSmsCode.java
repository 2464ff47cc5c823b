/*
 * State 10. show displays the sent-to tip, clears both fields, prefills any code passed in and
 * starts the refetch countdown. refetch requests a new reset code without the progress overlay.
 * resetPassword validates the code and then the password, hashes the password and hands the built
 * URL to setPasswordAndLogin. hide stops the countdown.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 短信验证码重置密码(状态10)：找回密码的短信验证码(收件箱中自动读取的会填好)和新密码，
 * CommonAccount.findAccountPwd 设置新密码后用新密码登录
 * <p/>
 * 参数：account 手机号帐号，smscode 已读到的验证码(可无)
 */
public class ResetPwdWithSmsCode extends LoginDialogBase {

	private final TextView sentTip;
	private final TextView gotCodeTip;
	private final EditText codeEdit;
	private final EditText passwordEdit;
	private final Countdown countdown;
	private String account = "";

	public ResetPwdWithSmsCode(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.checkphone_resetpwd_dlg_title));
		sentTip = addText("");
		codeEdit = newSmsCodeEdit(str(LoginStringKey.reset_pwd_sms_code_input_hint));
		LinearLayout codeRow = addInputRow(str(LoginStringKey.sms_code), codeEdit);
		Button refetchButton = newButton(str(LoginStringKey.reset_pwd_refetch_btn_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refetch();
			}
		});
		codeRow.addView(refetchButton);
		countdown = new Countdown(refetchButton, str(LoginStringKey.reset_pwd_refetch_btn_txt));
		gotCodeTip = addText("");
		passwordEdit = newPasswordEdit(str(LoginStringKey.reset_pwd_newpwd_hint));
		addInputRow(str(LoginStringKey.reset_pwd_newpwd_txt), passwordEdit);
		addButton(str(LoginStringKey.reset_pwd_btn_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
		account = get(params, KEY_ACCOUNT);
		// Only the displayed number goes through maskPhone; requests use account as given.
		sentTip.setText(str(LoginStringKey.reset_pwd_sms_send) + " " + maskPhone(account));
		codeEdit.setText("");
		passwordEdit.setText("");
		// Runs after the edit is cleared, so a missing code leaves the field empty and hides the
		// got-code tip.
		setSmsCode(get(params, KEY_SMSCODE));
		// Started at once because the state that opened this dialog has just requested a code.
		countdown.start();
	}

	@Override
	public void hide() {
		super.hide();
		countdown.stop();
	}

	private void setSmsCode(String smsCode) {
		// An empty code only hides the tip and never clears text the user typed.
		if (TextUtils.isEmpty(smsCode)) {
			gotCodeTip.setVisibility(View.GONE);
		} else {
			codeEdit.setText(smsCode);
			gotCodeTip.setText(str(LoginStringKey.reset_pwd_sms_code_getted_txt) + smsCode);
			gotCodeTip.setVisibility(View.VISIBLE);
		}
	}

	/** 重新发送找回密码验证码，不挡住输入 */
	private void refetch() {
		if (isBusy() || !checkNetwork()) {
			return;
		}
		countdown.start();
		fetchSmsCode(account, false, false, new SmsCodeListener() {
			@Override
			public void onResult(JSONObject json) {
				if (json != null && json.optInt("errno", -1) == 0) {
					// A late code is filled in only when the field is empty and no reset is
					// running, so it never overwrites what the user typed.
					if (!isBusy() && TextUtils.isEmpty(textOf(codeEdit))) {
						setSmsCode(json.optString(KEY_SMSCODE));
					}
				} else {
					countdown.stop();
					showSmsCodeError(json);
				}
			}
		});
	}

	private void resetPassword() {
		if (isBusy()) {
			return;
		}
		String smsCode = textOf(codeEdit);
		String error = LoginUtils.checkSmsCode(smsCode);
		// The code is checked first and the password only if the code passes, so a single toast
		// shows the first problem found.
		if (error == null) {
			error = RegisterUtils.checkPassword(passwordEdit.getText().toString());
		}
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// The same hash goes into the URL and to setPasswordAndLogin.
		String passwordMd5 = Utils.hashToHex(passwordEdit.getText().toString());
		String url = LoginUtils.getSetNewPwdBySmsCodeUrl(activity, account, smsCode, passwordMd5, sdkVersion);
		setPasswordAndLogin(url, account, passwordMd5);
	}
}

/*
 * State 8. show stores the phone and, through postWhileShowing, requests a registration SMS code;
 * the request does not block input and starts a countdown on the refetch button. If the response
 * already carries a code, the dialog shows it, fills it in and runs register at once; an "account
 * exists" errno jumps to state 6. register validates the code, creates a random initial password,
 * sends the registration request and on success passes the account and that password to state 5.
 * hide also stops the countdown.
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
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 等待注册短信验证码(状态8)：发送注册短信验证码(condition 1)，从收件箱读到验证码后即注册
 * (也可手动输入)。用生成的初始密码注册(CommonAccount.register，手机号帐号)，成功后到设置密码(状态5)；
 * 手机号已注册时到手机号已被注册(状态6)
 * <p/>
 * 参数：account 手机号
 */
public class RegWaitSmsCodeDialog extends LoginDialogBase {

	private final TextView tipView;
	private final EditText codeEdit;
	private final Countdown countdown;
	/**
	 * Set on each show; every request this dialog makes uses it.
	 */
	private String phone = "";

	public RegWaitSmsCodeDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.checkphone_dlg_title));
		tipView = addText("");
		codeEdit = newSmsCodeEdit(str(LoginStringKey.verify_sms_code_hint));
		LinearLayout codeRow = addInputRow(str(LoginStringKey.reg_wait_sms_edit_code_txt), codeEdit);
		Button refetchButton = newButton(str(LoginStringKey.reg_wait_sms_refetch_btn_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refetch is ignored while busy or when the network check fails.
				if (!isBusy() && checkNetwork()) {
					sendSmsCode();
				}
			}
		});
		codeRow.addView(refetchButton);
		// The countdown gets the button's normal label, which it can restore on the button.
		countdown = new Countdown(refetchButton, str(LoginStringKey.reg_wait_sms_refetch_btn_txt));
		addButton(str(LoginStringKey.reg_wait_sms_btn_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
		phone = get(params, KEY_ACCOUNT);
		tipView.setText(str(LoginStringKey.reg_wait_sms_tip));
		codeEdit.setText("");
		// Queued through postWhileShowing instead of run inline, after the fields have been reset.
		postWhileShowing(new Runnable() {
			@Override
			public void run() {
				if (checkNetwork()) {
					sendSmsCode();
				}
			}
		});
	}

	@Override
	public void hide() {
		super.hide();
		countdown.stop();
	}

	/** 发送注册验证码并等待短信，不挡住输入 */
	private void sendSmsCode() {
		// The countdown starts before the request; the failure branch below stops it again.
		countdown.start();
		fetchSmsCode(phone, true, false, new SmsCodeListener() {
			@Override
			public void onResult(JSONObject json) {
				int errno = json == null ? -1 : json.optInt("errno", -1);
				if (errno == 0) {
					String smsCode = json.optString(KEY_SMSCODE);
					// Registers automatically only when a code came back and nothing else is in
					// progress, so a response that arrives during a manual register does not start
					// a second one.
					if (!TextUtils.isEmpty(smsCode) && !isBusy()) {
						tipView.setText(str(LoginStringKey.reset_pwd_sms_code_getted_txt) + smsCode);
						codeEdit.setText(smsCode);
						register();
					}
				} else if (errno == ERRNO_ACCOUNT_EXISTS) {
					layerCallback.changeState(6, params(KEY_ACCOUNT, phone));
				} else {
					countdown.stop();
					showSmsCodeError(json);
				}
			}
		});
	}

	private void register() {
		if (isBusy()) {
			return;
		}
		String smsCode = textOf(codeEdit);
		String error = LoginUtils.checkSmsCode(smsCode);
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// Final so the callback can pass the same password to state 5. It is created before the
		// URL because the URL carries it.
		final String password = newInitialPassword();
		String url = RegisterUtils.buildRegisterWithSmsUrl(activity, phone, password, smsCode, LaunchParams.getInsdkVersion(intent));
		showProgress(str(LoginStringKey.reg_account_process).trim());
		request(url, new ResponseListener() {
			@Override
			public void onResponse(ResponseHolder response) {
				hideProgress();
				if (response != null) {
					// Stats are recorded for any non-null response, success or failure, before the
					// result is handled.
					RegisterUtils.statOnRegisterEnd(response.getContent(), "smscodereg");
				}
				// A null response falls through to showRegisterError.
				if (response != null && response.code == 0) {
					layerCallback.changeState(5, params(KEY_ACCOUNT, phone, KEY_PASSWORD, password));
				} else if (response != null && response.code == ERRNO_ACCOUNT_EXISTS) {
					layerCallback.changeState(6, params(KEY_ACCOUNT, phone));
				} else {
					showRegisterError(response);
				}
			}
		});
	}

	/** 初始密码：随机6位(不取弱密码) */
	private static String newInitialPassword() {
		String password = "";
		// Loops until generateRandomCode returns a non-empty value, so an empty result is never
		// used as the password.
		while (TextUtils.isEmpty(password)) {
			password = Utils.generateRandomCode();
		}
		return password;
	}
}

/*
 * Drives a one-tap phone sign-up screen. The main button runs register(), which checks the busy
 * flag, then the SIM card, then the network before starting an asynchronous up-line SMS
 * registration. The callback is tied to the mark returned by beginBusy, so only an accepted
 * callback reaches onRegisterResult, which parses the JSON and picks the next state through
 * layerCallback. The "other account" link moves to state 2, but only while no registration is
 * pending.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsRegisterCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.UpLineSmsRegister;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录(状态12)：本机发上行短信注册(UpLineSmsRegister)，手机号即帐号。
 * 新注册且有初始密码时到设置密码(状态5)，新注册没有密码时用登录token登录；
 * 手机号已注册时到手机号已被注册(状态6，带token)；没有SIM卡或短信发不出时到注册(状态7 nosim)，
 * 其它失败(超时等)到注册(状态7 nophonenum)
 */
public class OneKeyLoginDlg extends LoginDialogBase {

	/** UpLineSmsRegister：短信未能发出 */
	private static final int ERRNO_SMS_NOT_SENT = 9997;

	public OneKeyLoginDlg(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.onkeylogin_dlg_title));
		addButton(str(LoginStringKey.login_onekey_first_title), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		addText(str(LoginStringKey.login_onekey_second_title));
		addLink(str(LoginStringKey.login_onekey_other_account), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring the tap while busy keeps a pending registration from finishing on top
				// of a screen that has already changed.
				if (!isBusy()) {
					layerCallback.changeState(2, null);
				}
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
	}

	private void register() {
		// A second tap during a pending registration returns here, so only one SMS registration
		// runs at a time.
		if (isBusy()) {
			return;
		}
		// The SIM check comes before the network check, so a phone with no SIM goes to the nosim
		// registration page even when it is offline.
		if (!Utils.isSimReady(activity)) {
			toast(str(LoginStringKey.reg_phone_no_sim));
			layerCallback.changeState(7, params(KEY_DLGTYPE, "nosim"));
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		showProgress(str(LoginStringKey.verify_phone_number_progress));
		// The mark identifies this attempt; the callback passes it back to endBusy, which decides
		// whether the result is still wanted.
		final int mark = beginBusy();
		new UpLineSmsRegister().start(activity, intent, new SmsRegisterCallback() {
			@Override
			public void onResult(Map resultMap) {
				if (endBusy(mark)) {
					// A null map, or a map without "result", reaches onRegisterResult as null;
					// parsing then fails and the nophonenum branch runs.
					onRegisterResult(resultMap == null ? null : (String) resultMap.get("result"));
				}
			}
		});
	}

	/**
	 * @param result 注册结果：CommonAccount.checkMobileSmsReg 的 data(isregsucc、mobile、devicetoken、password)，
	 *            或失败时 {"isregsucc":"no","mobile":"","errno":9997 短信未发出 / 9999 超时或失败}
	 */
	private void onRegisterResult(String result) {
		LoginLog.logWithArgs(tag, "register result: ", result);
		JSONObject json = null;
		try {
			// If parsing fails, json stays null, so mobile, token and password are all empty and
			// registered is false, which leads to the final else branch.
			json = new JSONObject(result);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable(tag, "register result error!", e);
		}
		String mobile = json == null ? "" : json.optString("mobile");
		String token = json == null ? "" : json.optString("devicetoken");
		String password = json == null ? "" : json.optString("password");
		boolean registered = json != null && "yes".equals(json.optString("isregsucc"));
		// Password is tested before token, so a new registration that returns both goes to
		// set-password (state 5) and is not logged in with the token.
		if (registered && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			hideProgress();
			layerCallback.changeState(5, params(KEY_ACCOUNT, mobile, KEY_PASSWORD, password));
		} else if (registered && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(token)) {
			loginWithToken(mobile, token);
		} else if (!registered && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(token)) {
			hideProgress();
			layerCallback.changeState(6, params(KEY_ACCOUNT, mobile, KEY_TOKEN, token));
		} else {
			hideProgress();
			// errno defaults to -1 when absent, so only an explicit 9997 picks nosim; 9999, a
			// missing errno or unparsable JSON all give nophonenum.
			if (json != null && json.optInt("errno", -1) == ERRNO_SMS_NOT_SENT) {
				toast(str(LoginStringKey.reg_phone_no_sim));
				layerCallback.changeState(7, params(KEY_DLGTYPE, "nosim"));
			} else {
				toast(str(LoginStringKey.phone_check_failed));
				layerCallback.changeState(7, params(KEY_DLGTYPE, "nophonenum"));
			}
		}
	}
}

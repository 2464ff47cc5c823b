/*
 * Builds a name-and-password registration form and, once the server accepts the new account, logs
 * in with it through AccountManager. A click on the button runs register, which validates input,
 * checks the network and sends the request. onRegistered then starts the password login, and
 * AccountManager reports success back through onActivityReady. Both the cancel path in
 * handleBackPressed and the success path go through answer, whose flag lets only the first result
 * reach the host CallbackActivity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.component.FormLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

/**
 * 帐号快速注册：输入帐号(用户名或邮箱)和密码，注册(CommonAccount.register)成功后以新帐号登录(AccountManager)，
 * 登录结果 {"errno":0,"data":{"access_token",...}} 回传游戏；返回键放弃注册，回传 {"errno":-1,"errmsg":"取消注册"}
 */
public class RegisterMainLayout extends FormLayout implements AccountManager.AccountStateListener {

	private final AccountManager accountManager;
	private final boolean landscape;
	private final EditText nameEdit;
	private final EditText passwordEdit;
	/**
	 * Set by the first answer call and never reset, so a back press after success, or a second
	 * success, cannot send a second result.
	 */
	private boolean answered;

	public RegisterMainLayout(Activity activity, Intent intent) {
		super(activity, intent);
		// Defaults to landscape when the launching intent has no orientation extra; the same flag
		// drives both the login and the user-agreement page.
		landscape = intent.getBooleanExtra("screen_orientation", true);
		accountManager = new AccountManager(activity, intent);
		accountManager.setLandscape(landscape);
		// Registers this layout so AccountManager can call onActivityReady with the login result
		// string.
		accountManager.setStateListener(this);

		addTitle(str(LoginStringKey.reg360account_dlg_title));
		nameEdit = newEdit(str(LoginStringKey.reg_name_hint), InputType.TYPE_CLASS_TEXT);
		addInputRow(str(LoginStringKey.pay_login_user_name_tip), nameEdit);
		// The hint is a format string filled with the minimum and maximum password lengths from
		// RegisterUtils.
		passwordEdit = newEdit(String.format(str(LoginStringKey.reg_pwd_hint), RegisterUtils.PWD_MIN_LEN, RegisterUtils.PWD_MAX_LEN),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addInputRow(str(LoginStringKey.pay_login_user_pwd_tip), passwordEdit);
		addButton(str(LoginStringKey.reg_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		addLink(str(LoginStringKey.reg_user_contract).trim(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a request runs, so the agreement page cannot open over the
				// progress state.
				if (!isBusy()) {
					Utils.openUserAgreement(RegisterMainLayout.this.activity, landscape);
				}
			}
		});
	}

	/**
	 * 返回键：注册、登录进行中时不处理；否则回传取消，交给界面关闭
	 *
	 * @return true 已处理
	 */
	public boolean handleBackPressed() {
		if (isBusy()) {
			return true;
		}
		// Answers before returning false; the caller then closes the screen as usual.
		answer(Utils.buildErrorJson(-1, str(LoginStringKey.reg_cancle)));
		return false;
	}

	private void register() {
		if (isBusy()) {
			return;
		}
		final String name = textOf(nameEdit);
		final String password = passwordEdit.getText().toString();
		// The name is checked first and the password only if the name passes, so the user sees one
		// error at a time.
		String error = RegisterUtils.checkName(name);
		if (error == null) {
			error = RegisterUtils.checkPassword(password);
		}
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// From here until a failure toast or a login result, isBusy is true, which blocks register
		// and the back key.
		showBusy(str(LoginStringKey.reg_account_process).trim());
		request(RegisterUtils.buildRegisterUrl(activity, name, password, null, null, LaunchParams.getInsdkVersion(intent)),
				new ResponseListener() {
					@Override
					public void onResponse(ResponseHolder response) {
						onRegistered(response, name, password);
					}
				});
	}

	private void onRegistered(ResponseHolder response, String name, String password) {
		// Statistics are recorded for every non-null response, successful or not.
		if (response != null) {
			RegisterUtils.statOnRegisterEnd(response.getContent(), "namereg");
		}
		if (response != null && response.code == 0) {
			showBusy(str(LoginStringKey.login_ongoing));
			// The password is hashed to hex for the login, while the registration URL was built
			// from the unhashed value.
			accountManager.loginWithPassword(name, Utils.hashToHex(password), false, new ResultCallback() {
				@Override
				public void onResult(final JSONObject json) {
					// Posted to handler so the busy state and toast change on the handler's
					// thread. The toast shows whatever errno and errmsg the login returns; the
					// game's result goes only through onActivityReady.
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideBusy();
							toast(LoginUtils.getLoginErrMsg(json.optInt("errno", -1), json.optString("errmsg")));
						}
					});
				}
			});
		} else {
			hideBusy();
			// A missing response, or one without JSON, is shown as a network error; otherwise the
			// server code and errmsg choose the message.
			if (response == null || response.json == null) {
				toast(str(LoginStringKey.reg_network_error));
			} else {
				toast(RegisterUtils.getRegisterErrorMessage(response.code, response.json.optString("errmsg")));
			}
		}
	}

	/** 新帐号登录成功 */
	@Override
	public void onActivityReady(Activity activity, String result) {
		hideBusy();
		answer(result);
		// Finishes the activity passed in by AccountManager, which shadows the field of the same
		// name.
		activity.finish();
	}

	private void answer(String result) {
		if (!answered) {
			answered = true;
			// The host activity must be a CallbackActivity, because the next statement casts it.
			Utils.hideKeyboard(activity);
			((CallbackActivity) activity).execCallback(result);
		}
	}
}

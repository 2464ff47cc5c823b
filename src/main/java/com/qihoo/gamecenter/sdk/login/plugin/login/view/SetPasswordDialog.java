/*
 * State 5. show displays the account and the initial password and clears the new-password field; a
 * text watcher calls refresh so the button label tracks whether a new password has been typed.
 * startGame logs in with the current password when the field is empty or equal to it. Otherwise it
 * validates the new password, sends a modify request with the old and new passwords, and on
 * success logs in with the new one. On failure it hides progress and shows the server's errmsg, or
 * a generic toast if there is none.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

/**
 * 设置密码(状态5)：手机号注册成功后显示帐号和初始密码，可输入新密码(CommonAccount.modifyAccountPwd)，
 * 然后进入游戏(用最后的密码登录)
 * <p/>
 * 参数：account 帐号，password 初始密码
 */
public class SetPasswordDialog extends LoginDialogBase {

	private final TextView accountView;
	private final TextView passwordView;
	private final EditText newPasswordEdit;
	private final Button startButton;
	private String account = "";
	/**
	 * Current password for the account; replaced by the new one after a successful change, so a
	 * later tap with the same text logs in without another modify request.
	 */
	private String password = "";

	public SetPasswordDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.reg_phone_success));
		accountView = addText("");
		passwordView = addText("");
		addText(str(LoginStringKey.reg_phone_set_pwd_tip));
		newPasswordEdit = newPasswordEdit(str(LoginStringKey.reset_pwd_newpwd_hint));
		addInputRow(str(LoginStringKey.reset_pwd_newpwd_txt), newPasswordEdit);
		startButton = addButton(str(LoginStringKey.reg_start_game), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame();
			}
		});
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
		account = get(params, KEY_ACCOUNT);
		password = get(params, KEY_PASSWORD);
		accountView.setText(str(LoginStringKey.reg_phone_account) + account);
		passwordView.setText(str(LoginStringKey.reg_phone_pwd) + password);
		newPasswordEdit.setText("");
		refresh();
	}

	/** 输入了新密码时按钮为“设置密码并进入游戏” */
	@Override
	public void refresh() {
		boolean hasNew = !TextUtils.isEmpty(newPasswordEdit.getText());
		startButton.setText(str(hasNew ? LoginStringKey.reg_setpwd_start_game : LoginStringKey.reg_start_game));
	}

	private void startGame() {
		if (isBusy()) {
			return;
		}
		final String newPassword = newPasswordEdit.getText().toString();
		// Typing the current password again counts as no change and skips both validation and the
		// modify request.
		if (TextUtils.isEmpty(newPassword) || newPassword.equals(password)) {
			loginWithPassword(account, Utils.hashToHex(password));
			return;
		}
		String error = RegisterUtils.checkPassword(newPassword);
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// 新旧密码由 RegisterUtils 取MD5
		String url = RegisterUtils.buildModifyPwdUrl(activity, account, password, newPassword, sdkVersion);
		showProgress(str(LoginStringKey.reg_set_pwd_process));
		request(url, new ResponseListener() {
			@Override
			public void onResponse(ResponseHolder response) {
				// Progress is not hidden on success because it stays up for the login that
				// follows.
				if (response != null && response.code == 0) {
					password = newPassword;
					loginWithPassword(account, Utils.hashToHex(newPassword));
				} else {
					hideProgress();
					// A null response or a missing JSON body yields an empty message and selects
					// the generic toast, so response.code is read only when the response is
					// non-null.
					String errmsg = response == null || response.json == null ? "" : response.json.optString("errmsg");
					if (TextUtils.isEmpty(errmsg)) {
						toast(str(LoginStringKey.reg_set_pwd_fail));
					} else {
						showLoginError(response.code, errmsg);
					}
				}
			}
		});
	}
}

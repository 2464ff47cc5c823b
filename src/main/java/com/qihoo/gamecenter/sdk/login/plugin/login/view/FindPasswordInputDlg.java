/*
 * Drives state 9. The user types an account, updateTip rewrites a tip line from the text and the
 * accountNotExist flag, and the button calls verify. For a phone number, verify requests a reset
 * SMS code: errno 0 moves to state 10 with the account and the returned code, and an "account not
 * exist" errno sets the flag so the tip becomes a link to registration (state 7). A non-phone
 * account only gets a clickable tip that leads to state 3. Any edit clears the flag, so the
 * register link shows only for the number that was checked.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;

import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码输入帐号(状态9)：手机号帐号发送找回密码短信验证码后到短信验证码重置密码(状态10)；
 * 其它帐号不能用手机找回，提示后可看找回密码说明(状态3)；手机号未注册时可改为注册(状态7)
 */
public class FindPasswordInputDlg extends LoginDialogBase {

	private final EditText accountEdit;
	private final TextView tipView;
	/**
	 * Set only after the server reports the typed phone number unregistered; cleared on every text
	 * change and on each show.
	 */
	private boolean accountNotExist;

	public FindPasswordInputDlg(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.findpwd_dlg_title));
		accountEdit = newEdit(str(LoginStringKey.find_pwd_input_edit_hint), InputType.TYPE_CLASS_TEXT);
		addInputRow(str(LoginStringKey.find_pwd_input_edit_txt), accountEdit);
		// Starts empty; updateTip hides it whenever its text is empty.
		tipView = addText("");
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTipClicked();
			}
		});
		addButton(str(LoginStringKey.find_pwd_input_btn_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the flag before updating, so the tip falls back to the phone and
				// non-phone cases for the new text.
				accountNotExist = false;
				updateTip();
			}
		});
	}

	public void show(Map<String, String> params) {
		onShowing();
		// A blank or missing login name leaves whatever is already in the field.
		String loginName = get(params, KEY_LOGIN_NAME);
		if (!TextUtils.isEmpty(loginName)) {
			accountEdit.setText(loginName);
		}
		// Reset here as well, because the watcher only runs when setText above is actually called.
		accountNotExist = false;
		updateTip();
	}

	@Override
	public void refresh() {
		updateTip();
	}

	/**
	 * 手机号：可通过手机找回；其它帐号：未绑定手机号(点击看其它方式)；手机号未注册：可立即注册
	 */
	private void updateTip() {
		String account = textOf(accountEdit);
		String tip = "";
		boolean link = false;
		// Order matters: the not-exist link is checked before the phone test, because a number
		// just found unregistered is still a phone number. Empty text matches no branch and hides
		// the tip.
		if (accountNotExist) {
			tip = str(LoginStringKey.find_pwd_input_tip1_2);
			link = true;
		} else if (isPhoneNumber(account)) {
			tip = str(LoginStringKey.find_pwd_input_tip1_1);
		} else if (!TextUtils.isEmpty(account)) {
			tip = str(LoginStringKey.find_pwd_input_tip2);
			link = true;
		}
		tipView.setText(tip);
		tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
		// Only link tips take clicks and get an underline; invalidate forces a redraw, since
		// changing the paint flag alone does not trigger one.
		tipView.setClickable(link);
		tipView.getPaint().setUnderlineText(link);
		tipView.invalidate();
	}

	private void onTipClicked() {
		if (isBusy()) {
			return;
		}
		if (accountNotExist) {
			layerCallback.changeState(7, params(KEY_DLGTYPE, "360register", KEY_ACCOUNT, textOf(accountEdit)));
		} else if (!isPhoneNumber(textOf(accountEdit))) {
			layerCallback.changeState(3, null);
		}
	}

	private void verify() {
		if (isBusy()) {
			return;
		}
		final String account = textOf(accountEdit);
		if (TextUtils.isEmpty(account)) {
			toast(str(LoginStringKey.pay_login_name_can_not_be_empty));
			return;
		}
		// Non-phone input gets no toast; the refreshed tip link is the only feedback.
		if (!isPhoneNumber(account)) {
			// 只有手机号帐号能用短信验证码找回
			updateTip();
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
				// A null response and a missing errno both map to -1 and fall through to the
				// generic error.
				int errno = json == null ? -1 : json.optInt("errno", -1);
				if (errno == 0) {
					// Passes on the code returned in the response, possibly empty, so state 10 can
					// prefill it.
					layerCallback.changeState(10, params(KEY_ACCOUNT, account, KEY_SMSCODE, json.optString(KEY_SMSCODE)));
				} else if (errno == ERRNO_ACCOUNT_NOT_EXIST) {
					accountNotExist = true;
					updateTip();
				} else {
					showSmsCodeError(json);
				}
			}
		});
	}
}

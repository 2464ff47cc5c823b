/*
 * First bind step as a form: a title, a tip, a phone row and a send button. The button runs
 * verifyPhone, which checks busy, the number and the network, reports state 3 and asks sendSmsCode
 * for a code. The reply moves the flow to state 4 with the phone, or back to state 2 with a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号第一步：输入手机号，发送短信验证码(状态3)；发出后到输入验证码(状态4)，失败时提示并留在本步(状态2)
 */
public class VerifyPhoneNumberDialog extends BindDialogBase {

	protected final TextView tipView;
	protected final EditText phoneEdit;

	public VerifyPhoneNumberDialog(Activity activity, String sdkVersion, Intent intent, BindStateListener listener) {
		super(activity, sdkVersion, intent, listener);
		addTitle(str(LoginStringKey.bindphone_dlg_title));
		tipView = addText(str(LoginStringKey.verify_phone_number_message));
		phoneEdit = newEdit(str(LoginStringKey.verify_phone_number_hint), InputType.TYPE_CLASS_PHONE);
		addInputRow(str(LoginStringKey.phone_number), phoneEdit);
		addButton(str(LoginStringKey.verify_phone_number_action), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhone();
			}
		});
	}

	/**
	 * @param data phoneNumber 预填的手机号(可无)
	 */
	public void show(Map data) {
		// Clears any busy state left from an earlier request before the step reappears.
		hideBusy();
		String phone = data == null ? null : (String) data.get(KEY_PHONE);
		// An absent or empty number leaves whatever the field already holds.
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
		setVisibility(View.VISIBLE);
	}

	private void verifyPhone() {
		// Guards repeat taps; this method never sets busy itself, only onVerifying does.
		if (isBusy()) {
			return;
		}
		final String phone = textOf(phoneEdit);
		String error = LoginUtils.checkPhone(phone);
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// State 3 carries no data; the phone is passed on only with state 4.
		changeState(3, null);
		sendSmsCode(phone, new SmsCodeListener() {
			@Override
			public void onResult(JSONObject json) {
				// A null reply, or one without errno, yields -1 and is treated as failure.
				int errno = json == null ? -1 : json.optInt("errno", -1);
				if (errno == 0) {
					changeState(4, phone);
					return;
				}
				// The busy state is left as it is here; show or hide clears it.
				changeState(2, null);
				if (json == null) {
					toast(str(LoginStringKey.verify_phone_number_wrong));
				} else if (errno == ERRNO_PHONE_USED) {
					toast(str(LoginStringKey.verify_phone_number_phone_has_bind));
				} else {
					// Any other code, e.g. errno 1020, gets LoginUtils' message for that code
					// together with the server's errmsg.
					toast(LoginUtils.getLoginErrMsg(errno, json.optString("errmsg")));
				}
			}
		});
	}
}

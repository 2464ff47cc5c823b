/*
 * Checks the first-time pay password form. If it passes, asks the navigator to set the password,
 * sending the login password, question and answer.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 首次设置支付密码的提交:检查输入,再以登录密码、支付密码、安全问题编号与答案设置.
 */
final class SubmitClickListener implements View.OnClickListener {
	final SetPwdPanel panel;

	SubmitClickListener(SetPwdPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		// The login password is taken as typed, while the other three fields are trimmed.
		String loginPwd = panel.loginPwdInput.getText().toString();
		String payPwd = panel.payPwdInput.getText().toString().trim();
		String surePayPwd = panel.surePayPwdInput.getText().toString().trim();
		String answer = panel.answerInput.getText().toString().trim();
		// A negative selection counts as no question chosen.
		int question = panel.optionSelector.getSelection();
		if (TextUtils.isEmpty(loginPwd) || TextUtils.isEmpty(payPwd) || TextUtils.isEmpty(surePayPwd)
				|| TextUtils.isEmpty(answer) || question < 0) {
			Toast.makeText(panel.activity, Res.getString(StringKeys.error_set_pwd_none), Toast.LENGTH_SHORT).show();
			return;
		}
		if (PasswordSubmitListener.isPasswordValid(panel.activity, payPwd, surePayPwd, panel.logName)) {
			// Question numbers start at 1, so selection 0 goes out as "1".
			panel.navigator.initPayPassword(loginPwd, payPwd, String.valueOf(question + 1), answer);
		}
	}
}

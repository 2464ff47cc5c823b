/*
 * Handles the confirm click of the pay-password reset page by reading its inputs and choosing one
 * of two reset paths by whether the page holds a phone. With a phone it also needs a verification
 * code of valid length; without one it needs a security answer. Both paths then run the shared
 * password rules and pass the result to the page's listener.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

//set password confirm listener
final class PasswordSubmitListener implements View.OnClickListener {
	final PayPasswordResetPage resetPanel;

	PasswordSubmitListener(PayPasswordResetPage page) {
		resetPanel = page;
	}

	@Override
	public final void onClick(View v) {

		String safeAnswer = "";
		String payPassword = resetPanel.payPasswordInput.getText().toString()
				.trim();
		String confirmPassword = resetPanel.confirmPasswordInput.getText()
				.toString().trim();

		// Stays empty on the question path, as safeAnswer stays empty on the phone path, so each
		// request only gets the value its own path reads.
		String identify = "";
		// 根据user_bindphone是否存在，选择不同的校验密码的方法
		if (!TextUtils.isEmpty(resetPanel.phone)) {
			identify = resetPanel.identifyInput.getText().toString().trim();
			// 判定包含验证码
			if (TextUtils.isEmpty(payPassword)
					|| TextUtils.isEmpty(confirmPassword)
					|| TextUtils.isEmpty(identify)) {
				Toast.makeText(resetPanel.activity,
						Res.getString(StringKeys.error_set_pwd_none), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (!resetPanel.isIdentifyLengthValid()) {
				Toast.makeText(resetPanel.activity,
						Res.getString(StringKeys.error_set_identify),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			safeAnswer = resetPanel.safeAnswerInput.getText().toString().trim();
			// 判定包含安全问题答案
			if (TextUtils.isEmpty(payPassword)
					|| TextUtils.isEmpty(confirmPassword)
					|| TextUtils.isEmpty(safeAnswer)) {
				Toast.makeText(resetPanel.activity,
						Res.getString(StringKeys.error_set_pwd_none), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		// Runs after the per-path checks, so a missing field or a bad code length is reported
		// before any password rule.
		if (isPasswordValid(resetPanel.activity, payPassword, confirmPassword, resetPanel.userName)) {
			if (!TextUtils.isEmpty(resetPanel.phone)) {
				resetPanel.listener.resetPasswordBySms(payPassword, identify);
			} else {
				resetPanel.listener.resetPasswordByQuestion(payPassword,
						resetPanel.questionKey, safeAnswer);
			}
		}

	}

	// checks the new pay password against the rules, telling the user the first one it breaks
	static boolean isPasswordValid(Activity activity, String payPassword,
			String confirmPassword, String userName) {
		// Rules run in a fixed order and only the first broken one is shown. For example,
		// "12345678" passes the 6..18 length check but fails as all digits. "abc123" with the
		// confirmation "abc124" passes the first three rules and fails the match.
		StringKeys error = null;
		if (payPassword.length() < 6
				|| payPassword.length() > 18) {
			error = StringKeys.error_set_pwd_length;
		} else if (PPUtils.isAllDigits(payPassword)
				|| PPUtils.isAllLetters(payPassword)
				|| PPUtils.isAllSymbols(payPassword)) {
			error = StringKeys.error_set_pwd_two_format;
		} else if (payPassword.equals(userName)) {
			error = StringKeys.error_set_pwd_same_username;
		} else if (!payPassword.equals(confirmPassword)) {
			error = StringKeys.error_set_pwd_pwddif;
		}
		if (error != null) {
			Toast.makeText(activity, Res.getString(error), Toast.LENGTH_SHORT)
					.show();
		}
		return error == null;
	}
}

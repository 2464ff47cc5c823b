package com.zentero.qcoinpay;

import android.view.View;

/**
 * 页面向支付界面(QcoinActivity)发出的操作.
 */
interface Navigator {

	/** 询问是否放弃支付 */
	void showExitDialog();

	/** 关闭名为 panelName(页面类名)的页面 */
	void closePanel(String panelName);

	/**
	 * 打开重置支付密码页面("MOBILE_QCOIN_RESET"):绑定了手机时用短信验证码,否则用安全问题.
	 *
	 * @param question    安全问题编号
	 * @param questionDesc 安全问题的内容
	 * @param sendCodeBtn 发起的按钮,打开后恢复可用
	 */
	void showResetPanel(String panelName, String username, String phone, String question, String questionDesc,
			View sendCodeBtn);

	/** 用支付密码支付("MOBILE_QCOIN"),view 在有结果后恢复可用 */
	void requestPay(View view, String panelName, String payPassword);

	/** 向绑定的手机发送重置支付密码的验证码("MOBILE_QCOIN_RESET") */
	void requestSmsCode(String panelName, String phone);

	/** 打开首次设置支付密码页面("MOBILE_QCOIN"),view 打开后恢复可用 */
	void showPayPanel(String panelName, String logName, View view);

	/**
	 * Sets the new pay password payPwd using the code that requestSmsCode sent to the bound phone.
	 * Without a bound phone, resetPasswordByQuestion is used instead.
	 */
	void resetPasswordBySms(String payPwd, String smsCode);

	/** @param question 安全问题编号, answer 输入的答案 */
	void resetPasswordByQuestion(String payPwd, String question, String answer);

	/** @param question 安全问题编号 */
	void initPayPassword(String loginPwd, String payPwd, String question, String answer);
}

/*
 * Maps each string key to its fixed Chinese interface text. The map is filled once when the class
 * loads and is read through one static lookup.
 */
package com.zentero.qcoinpay;

import java.util.HashMap;

/**
 * 界面文字.
 */
final class Res {

	/**
	 * Written only during class initialization and only read afterwards.
	 */
	private static final HashMap<StringKeys, String> strings = new HashMap<StringKeys, String>();

	static {
		// Each put replaces any earlier value for the same key, so a key listed twice keeps its
		// last text.
		strings.put(StringKeys.app_title, "360币支付");
		// This entry and the others that end in a full-width colon are labels only. The value they
		// name is not part of the string.
		strings.put(StringKeys.bind_phone, "已绑定手机：");
		strings.put(StringKeys.cancel, "取消");
		strings.put(StringKeys.confirm, "确定");
		strings.put(StringKeys.dialog_exit, "确定要放弃本次支付吗？");
		strings.put(StringKeys.dialog_vertify_failed, "订单校验失败，请重新下单");
		strings.put(StringKeys.enter_identify, "请输入验证码");
		strings.put(StringKeys.error_nosupport, "该订单不支持360币支付");
		strings.put(StringKeys.error_set_identify, "验证码位数不正确");
		// The length, mix and user-name rules in these messages are the same three that
		// tip_pwd_des_new states together.
		strings.put(StringKeys.error_set_pwd_length, "支付密码须为6-18位");
		strings.put(StringKeys.error_set_pwd_none, "请填写完整");
		strings.put(StringKeys.error_set_pwd_pwddif, "两次输入的支付密码不一致");
		strings.put(StringKeys.error_set_pwd_same_username, "支付密码不能与用户名相同");
		strings.put(StringKeys.error_set_pwd_two_format, "支付密码须包含字母、数字、符号中的至少两种");
		strings.put(StringKeys.get_identify, "获取验证码");
		strings.put(StringKeys.goback, "返回");
		strings.put(StringKeys.identify_ori, "验证码将以短信发送到绑定的手机");
		strings.put(StringKeys.identify_reques_fail, "验证码获取失败，请重新获取");
		strings.put(StringKeys.identify_sended, "验证码已发送至");
		strings.put(StringKeys.msg_setpwd_failed, "支付密码设置失败");
		strings.put(StringKeys.msg_setpwd_success, "支付密码设置成功");
		strings.put(StringKeys.net_ex, "网络异常，请稍后再试");
		strings.put(StringKeys.net_handshake_ex, "安全连接失败，请检查手机时间后再试");
		strings.put(StringKeys.net_io, "网络连接失败，请检查网络后再试");
		strings.put(StringKeys.net_nullpointer, "数据异常，请稍后再试");
		strings.put(StringKeys.net_timeout, "网络超时，请稍后再试");
		strings.put(StringKeys.pay_amount, "支付金额：");
		strings.put(StringKeys.pay_fail, "支付失败");
		strings.put(StringKeys.reget_identify, "重新获取");
		// Starts mid-sentence with the word for seconds, so it reads correctly only after a
		// number, as in "59" followed by this text.
		strings.put(StringKeys.reget_identify_s, "秒后重新获取");
		strings.put(StringKeys.request_sms_failed, "短信验证码发送失败");
		strings.put(StringKeys.request_sms_success, "短信验证码已发送");
		strings.put(StringKeys.result_msg_order, "订单号：");
		strings.put(StringKeys.result_msg_title, "支付成功");
		strings.put(StringKeys.sms_auto_input, "已自动填入短信验证码");
		strings.put(StringKeys.tip_answer_des_new, "答案用于找回支付密码，请牢记");
		strings.put(StringKeys.tip_forget_answer, "忘记答案？请联系客服找回支付密码");
		strings.put(StringKeys.tip_logname, "用户名：");
		strings.put(StringKeys.tip_logpwd, "请输入登录密码");
		strings.put(StringKeys.tip_pwd_des_new, "支付密码为6-18位，须包含字母、数字、符号中的至少两种，不能与用户名相同");
		strings.put(StringKeys.tip_setpay_pwd, "设置支付密码");
		strings.put(StringKeys.tip_setsafe_answer, "安全问题答案：");
		strings.put(StringKeys.tip_setsafe_question, "安全问题：");
		strings.put(StringKeys.tip_sure_commit, "确认提交");
		strings.put(StringKeys.tip_surepay_pwd, "确认支付密码");
		strings.put(StringKeys.tip_yuan, "元");
		strings.put(StringKeys.version_start, "版本：");
		strings.put(StringKeys.tip_balance, "360币余额：");
		strings.put(StringKeys.tip_paypwd, "请输入支付密码");
		strings.put(StringKeys.pay_commit, "确认支付");
		strings.put(StringKeys.forget_paypwd, "忘记支付密码？");
		strings.put(StringKeys.tip_nopaypwd, "您还没有设置支付密码，设置后即可使用360币支付");
		strings.put(StringKeys.balance_low, "360币余额不足，请去电脑上充值：https://wallet.example");
		strings.put(StringKeys.close, "关闭");
	}

	/**
	 * A key with no entry in the block above returns null, not an empty string or the key name.
	 * For example, tip_yuan returns "元".
	 */
	static String getString(StringKeys key) {
		return strings.get(key);
	}
}

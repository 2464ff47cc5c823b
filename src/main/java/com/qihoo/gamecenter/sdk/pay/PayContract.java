package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsPayTask;
import com.qihoo.gamecenter.sdk.pay.ui.SmsParams;
import com.qihoo.gamecenter.sdk.pay.ui.SmsPayChecker;

/**
 * 按所选渠道发起一次支付, 结果交给 PayCallback.
 * 短信(SMS): 下单(SmsPayTask), 发计费短信, 再查询订单状态(PayStatusTask).
 * 其它渠道的支付界面尚未接入, 按渠道不可用答复: 支付失败.
 */
public enum PayContract {
	INSTANCE;

	/** 订单待支付时查询状态的次数(每次约3秒) */
	private static final int STATUS_POLLS = 5;

	/**
	 * 支付结果
	 */
	public enum PayStatus {
		SUCCESS,          // 支付成功
		ONGOING,          // 已提交, 结果未知(处理中)
		LOCERROR,         // 本地或网络错误, 可重试
		VERIFY_NO_RETRY,  // 校验未通过, 本渠道不能再试
		FAILURE,          // 支付失败
		ORDER_FAILURE,    // 下单失败
		TOKEN_INVALID     // 登录已失效
	}

	/**
	 * 一次支付的开始和结果
	 */
	public interface PayCallback {
		void onStart();

		void onResult(PayStatus status, String orderId, String errorMsg);
	}

	/**
	 * 自带界面的渠道(如360币钱包)的进度和状态
	 */
	public interface PayListener {
		void onLoading(boolean loading, String message);

		void onStatus(PayStatus status, String orderId, String message);
	}

	/**
	 * 发起支付
	 *
	 * @param intent   支付参数(amount, product_name, access_token, qihoo_user_id, 短信参数等)
	 * @param channel  所选渠道
	 * @param listener 自带界面的渠道的进度, 可为null
	 * @param callback 开始和结果
	 */
	public void startPay(Activity activity, Intent intent, PayChannel channel, PayListener listener,
			PayCallback callback) {
		DispatcherPay.begin(callback);
		callback.onStart();
		String code = channel != null ? channel.getCode() : null;
		PayModuleLogger.logInfo("PayContract", "startPay --> ", code);
		if ("SMS".equalsIgnoreCase(code)) {
			startSmsPay(activity, intent, callback);
		} else {
			// 该渠道的支付界面不在本程序中
			PayModuleLogger.logWarn("PayContract", "channel not available: ", code);
			deliver(callback, PayStatus.FAILURE, null, StringTable.getString(StringTable.StringKey.pay_fail_info));
		}
	}

	private void startSmsPay(final Activity activity, final Intent intent, final PayCallback callback) {
		final SmsParams smsParams = new SmsParams(intent.getExtras());
		if (!SmsPayChecker.checkSmsPayable(activity, intent, smsParams, true)) {
			deliver(callback, PayStatus.VERIFY_NO_RETRY, null, null);
			return;
		}
		new SmsPayTask(activity, new HttpAsyncTask.ResultListener<SmsPayTask.Result>() {

			@Override
			public void onResult(int result, String message, SmsPayTask.Result value) {
				if (result != 0) {
					deliver(callback, PayStatus.LOCERROR, null, message);
				} else if (value != null && value.isValid()) {
					smsParams.setExtraData(value.getCpParam());
					if (sendSms(smsParams)) {
						pollStatus(activity, intent.getStringExtra("qihoo_user_id"), value.getOrderId(), callback);
					} else {
						deliver(callback, PayStatus.FAILURE, value.getOrderId(),
								StringTable.getString(StringTable.StringKey.sms_pay_sms_sending_fail));
					}
				} else {
					String error = value != null ? value.getError() : null;
					deliver(callback, PayStatus.ORDER_FAILURE, null, TextUtils.isEmpty(error)
							? StringTable.getString(StringTable.StringKey.order_num_achieve_fail) : error);
				}
			}
		}, intent).execute(new String[] { smsParams.buildPayInfo() });
	}

	/**
	 * @return 计费短信是否已交给系统发送
	 */
	private boolean sendSms(SmsParams smsParams) {
		if (TextUtils.isEmpty(smsParams.buildSmsMessage())) {
			return false;
		}
		try {
			smsParams.sendSms();
			return true;
		} catch (RuntimeException e) {
			PayModuleLogger.logError("PayContract", e.toString());
			return false;
		}
	}

	/**
	 * 查询订单状态: 0 成功, 11 待支付(再查, 查满次数为处理中), 其它为失败; 查询不到时为处理中
	 */
	private void pollStatus(final Activity activity, final String qid, final String orderId,
			final PayCallback callback) {
		new PayStatusTask(activity, new HttpAsyncTask.ResultListener<PayStatusTask.PayStatusResult>() {

			private int polls = 0;

			@Override
			public void onResult(int code, String message, PayStatusTask.PayStatusResult result) {
				polls++;
				if (code == 0 && result != null && result.getErrorCode() == 0) {
					switch (result.getStatusCode()) {
					case 0:
						deliver(callback, PayStatus.SUCCESS, orderId, result.getStatusText());
						return;
					case 11:
						if (polls < STATUS_POLLS) {
							new PayStatusTask(activity, this).execute(new String[] { qid, orderId });
							return;
						}
						break;
					default:
						deliver(callback, PayStatus.FAILURE, orderId, result.getStatusText());
						return;
					}
				}
				deliver(callback, PayStatus.ONGOING, orderId, result != null ? result.getStatusText() : message);
			}
		}).execute(new String[] { qid, orderId });
	}

	private void deliver(PayCallback callback, PayStatus status, String orderId, String message) {
		PayModuleLogger.logInfo("PayContract", "result --> ", status, ", orderId = ", orderId, ", ", message);
		if (DispatcherPay.end(callback)) {
			callback.onResult(status, orderId, message);
		}
	}
}

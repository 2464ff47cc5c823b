/*
 * Drives one payment from order to result on the channel chosen by its code. startPay first
 * registers the callback with DispatcherPay. Each channel then runs its async tasks and, where
 * needed, a verification-code dialog, and most paths end in pollStatus. Every outcome passes
 * through deliver, which forwards it only while DispatcherPay still holds that callback. A newer
 * startPay or DispatcherPay.reset therefore silences older results, and each registration yields
 * at most one onResult. The singleton's only state, walletCallback, carries the MOBILE_QCOIN
 * payment over to onWalletResult.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.VerifyCodeDialog;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.qcoin.QcoinPayLauncher;
import com.qihoo.gamecenter.sdk.pay.task.BankCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CheckPinTask;
import com.qihoo.gamecenter.sdk.pay.task.ConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditPayTask;
import com.qihoo.gamecenter.sdk.pay.task.GetMo9VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.task.GetVerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.task.MobileCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsPayTask;
import com.qihoo.gamecenter.sdk.pay.ui.SmsParams;
import com.qihoo.gamecenter.sdk.pay.ui.SmsPayChecker;

import org.json.JSONObject;

/**
 * 按所选渠道发起一次支付, 结果交给 PayCallback. 渠道的输入(卡号, 手机号, 面值...)由界面放在 intent 中.
 * 短信(SMS): 下单(SmsPayTask), 发计费短信. 支付宝(zfb): 取支付宝订单, 交给支付宝(AlipayPayment).
 * 360币(360bi): 下单. 银行卡(BANK_QUICKPAY): 下单(BankCardPayTask), 需要时输入短信校验码并确认(ConfirmPayTask).
 * 先玩后付(CREDIT_MO9): 下单(CreditPayTask), 输入短信校验码(CheckPinTask). 充值卡(MobileCardPayTask).
 * 订单提交后查询订单状态(PayStatusTask). Q币(MOBILE_QCOIN): 下单, 在钱包的收银台(QcoinActivity)中支付,
 * 收银台返回的结果由界面交给 onWalletResult. 其它渠道按不可用答复: 支付失败.
 */
public enum PayContract {
	/**
	 * Single enum instance, so walletCallback is shared by every caller in the process.
	 */
	INSTANCE;

	/** 订单待支付时查询状态的次数(每次约3秒) */
	private static final int STATUS_POLLS = 5;
	/** 充值卡渠道 */
	private static final String[] RECHARGE_CARDS = { "MOBILE_CARD", "JCARD" };

	/** 在钱包的收银台中支付的那一次支付 */
	private PayCallback walletCallback;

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
		/**
		 * Called once per startPay, right after registration and before any channel work.
		 */
		void onStart();

		/**
		 * Reached only through deliver; orderId is null on paths that fail before an order exists,
		 * including every ORDER_FAILURE.
		 */
		void onResult(PayStatus status, String orderId, String errorMsg);
	}

	/**
	 * 自带界面的渠道(如360币钱包)的进度和状态
	 */
	public interface PayListener {
		/**
		 * @param finished 下单的请求是否已返回(之后打开渠道的界面, 或答复状态)
		 */
		void onLoading(boolean finished, String message);

		void onStatus(PayStatus status, String orderId, String message);
	}

	/**
	 * 发起支付
	 *
	 * @param intent   支付参数(amount, pay_amount, bank_code, product_name, access_token, qihoo_user_id 等)和渠道的输入:
	 *                 短信参数; 银行卡 bind_id(已绑定的卡) 或新卡的 card_no, accname, idno, card_phone, card_pwd,
	 *                 card_expire, cvv2, cardtype, sub_bank_code, need_bind; 先玩后付 mobile_num;
	 *                 充值卡 card_number, card_pwd, card_amount(面值, 分)
	 * @param channel  所选渠道
	 * @param listener 自带界面的渠道的进度, 可为null
	 * @param callback 开始和结果
	 */
	public void startPay(Activity activity, Intent intent, PayChannel channel, PayListener listener,
			PayCallback callback) {
		// Registration must come before onStart and before any task starts, because deliver drops
		// results for a callback DispatcherPay does not hold; it also retires any earlier pending
		// payment.
		DispatcherPay.begin(callback);
		// Called synchronously, so onStart runs even when the channel is rejected below, and
		// callback must not be null.
		callback.onStart();
		// A null channel gives a null code, which matches no branch and ends in FAILURE.
		String code = channel != null ? channel.getCode() : null;
		PayModuleLogger.logInfo("PayContract", "startPay --> ", code);
		// Only SMS is matched ignoring case; "ZFB" or "bank_quickpay" fall through to the
		// unavailable branch.
		if ("SMS".equalsIgnoreCase(code)) {
			startSmsPay(activity, intent, callback);
		} else if ("zfb".equals(code)) {
			startAlipay(activity, intent, callback);
		} else if ("360bi".equals(code)) {
			startCoinPay(activity, intent, callback);
		} else if ("BANK_QUICKPAY".equals(code)) {
			startBankCardPay(activity, intent, callback);
		} else if ("CREDIT_MO9".equals(code)) {
			startCreditPay(activity, intent, callback);
		} else if (isRechargeCard(code)) {
			startCardPay(activity, intent, callback);
		} else if ("MOBILE_QCOIN".equals(code)) {
			startQcoinPay(activity, intent, listener, callback);
		} else {
			// 其它渠道的支付界面不在本程序中
			PayModuleLogger.logWarn("PayContract", "channel not available: ", code);
			deliver(callback, PayStatus.FAILURE, null, StringTable.getString(StringTable.StringKey.pay_fail_info));
		}
	}

	private void startSmsPay(final Activity activity, final Intent intent, final PayCallback callback) {
		final SmsParams smsParams = new SmsParams(intent.getExtras());
		// A failed local check ends with VERIFY_NO_RETRY and no message, before any request is
		// sent.
		if (!SmsPayChecker.checkSmsPayable(activity, intent, smsParams, true)) {
			deliver(callback, PayStatus.VERIFY_NO_RETRY, null, null);
			return;
		}
		new SmsPayTask(activity, new HttpAsyncTask.ResultListener<SmsPayTask.Result>() {

			@Override
			public void onResult(int result, String message, SmsPayTask.Result value) {
				// A non-zero task result means the request itself failed, which is reported as
				// retryable LOCERROR.
				if (result != 0) {
					deliver(callback, PayStatus.LOCERROR, null, message);
				} else if (value != null && value.isValid()) {
					// The server's cp parameter is stored in smsParams before sendSms reads it.
					smsParams.setExtraData(value.getCpParam());
					if (sendSms(smsParams)) {
						pollStatus(activity, intent.getStringExtra("qihoo_user_id"), value.getOrderId(), callback);
					} else {
						// The order exists at this point, so its id goes with the FAILURE.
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
	 * 支付宝: 向服务器取订单(支付参数同支付中心的请求), 交给支付宝, 支付宝的结果即支付结果
	 */
	private void startAlipay(Activity activity, Intent intent, final PayCallback callback) {
		// The wrapping callback sends the channel's result through deliver so the DispatcherPay
		// check applies; its own onStart only logs, because the outer onStart already ran in
		// startPay.
		new AlipayPayment().pay(activity, QiHooPayHelper.buildPayUrl(activity, intent), new PayCallback() {

			@Override
			public void onStart() {
				PayModuleLogger.logInfo("PayContract", "alipay started");
			}

			@Override
			public void onResult(PayStatus status, String orderId, String errorMsg) {
				deliver(callback, status, orderId, errorMsg);
			}
		});
	}

	/**
	 * 360币: 下单(服务器从余额中支付), 再查询订单状态
	 */
	private void startCoinPay(final Activity activity, final Intent intent, final PayCallback callback) {
		new BaseAsyncTask(activity, intent) {

			@Override
			protected String doRequest(String... params) {
				return crypto.get(params[0]);
			}
		}.start(new CancelableCallback() {

			@Override
			public void onComplete(int code, String message, JSONObject content) {
				if (code != 0 || content == null) {
					deliver(callback, PayStatus.LOCERROR, null, message);
					return;
				}
				// A missing error_code reads as -1 and so counts as an order failure.
				int error = content.optInt("error_code", -1);
				if (error == 0) {
					pollStatus(activity, intent.getStringExtra("qihoo_user_id"), content.optString("order_id"), callback);
				} else if (error == 4010201 || error == 4010202) {
					deliver(callback, PayStatus.TOKEN_INVALID, null, "登录已失效,请重新登录");
				} else {
					deliver(callback, PayStatus.ORDER_FAILURE, null, orderError(content.optString("error")));
				}
			}
		}, QiHooPayHelper.buildPayUrl(activity, intent));
	}

	/**
	 * 银行卡: 以绑定的卡或新卡下单; 服务器要求时输入发到卡预留手机的校验码, 确认支付; 再查询订单状态
	 */
	private void startBankCardPay(final Activity activity, final Intent intent, final PayCallback callback) {
		final String bindId = intent.getStringExtra("bind_id");
		final String cardPhone = intent.getStringExtra("card_phone");
		// The 13 request values are positional; the twelfth is "1" for a new card (no bind_id) and
		// "2" for a bound card.
		new BankCardPayTask(activity, new HttpAsyncTask.ResultListener<BankCardPayTask.Result>() {

			@Override
			public void onResult(int code, String message, BankCardPayTask.Result value) {
				if (code != 0) {
					deliver(callback, PayStatus.LOCERROR, null, message);
				} else if (value == null || !value.isSuccess()) {
					deliver(callback, PayStatus.ORDER_FAILURE, null, orderError(value != null ? value.getError() : null));
				} else {
					// The card password is passed to the confirm step only when the order result
					// asks for it.
					String cardPwd = value.isNeedCardPwd() ? intent.getStringExtra("card_pwd") : null;
					// Checked in this order: a code dialog first, then a confirm without a code;
					// otherwise the order needs no further step and its status is polled.
					if (value.isNeedSendSms()) {
						askBankCode(activity, intent, value, cardPhone, cardPwd, callback);
					} else if (value.isNeedConfirmPay()) {
						confirmBankPay(activity, intent, value.getOrderId(), null, cardPwd, null, callback);
					} else {
						pollStatus(activity, intent.getStringExtra("qihoo_user_id"), value.getOrderId(), callback);
					}
				}
			}
		}, intent).execute(new String[] { bindId, intent.getStringExtra("card_no"), intent.getStringExtra("card_expire"),
				intent.getStringExtra("cvv2"), cardPhone, intent.getStringExtra("pay_amount"),
				intent.getStringExtra("idno"), intent.getStringExtra("accname"), intent.getStringExtra("card_pwd"),
				intent.getStringExtra("cardtype"), intent.getStringExtra("sub_bank_code"),
				TextUtils.isEmpty(bindId) ? "1" : "2", intent.getStringExtra("need_bind") });
	}

	private void askBankCode(final Activity activity, final Intent intent, BankCardPayTask.Result order,
			final String phone, final String cardPwd, final PayCallback callback) {
		final String orderId = order.getOrderId();
		final VerifyCodeDialog dialog = new VerifyCodeDialog(activity, phone, order.getSmsCodeLen());
		VerifyCodeDialog.Listener listener = new VerifyCodeDialog.Listener() {

			@Override
			public void onConfirm(String code) {
				confirmBankPay(activity, intent, orderId, code, cardPwd, dialog, callback);
			}

			@Override
			public void onResend() {
				new GetVerifyCodeTask(activity, intent, new HttpAsyncTask.ResultListener<GetVerifyCodeTask.VerifyResult>() {

					@Override
					public void onResult(int code, String message, GetVerifyCodeTask.VerifyResult value) {
						// On this channel the order id keys the resend interval, whereas askPin
						// uses the phone number.
						codeSent(dialog, code, message, value, orderId);
					}
				}).execute(new String[] { orderId, phone });
			}

			@Override
			public void onCancel() {
				// Cancelling ends the payment as retryable LOCERROR but keeps the order id.
				deliver(callback, PayStatus.LOCERROR, orderId, StringTable.getString(StringTable.StringKey.pay_cancel));
			}
		};
		dialog.setListener(listener);
		// The loading indicator left from the order request is closed before the dialog appears.
		PayDialogManager.INSTANCE.dismissLoading();
		// When the server has already sent a code, the countdown starts from its interval;
		// otherwise the dialog opens without a countdown and a code is requested at once through
		// onResend.
		if (order.isHasSendSms()) {
			dialog.show(order.getInterval());
		} else { // 服务器未发出校验码: 立即获取
			dialog.show(0);
			listener.onResend();
		}
	}

	/**
	 * 确认银行卡支付: 校验码错误可重新输入; 确认后查询订单状态
	 *
	 * @param dialog 校验码对话框, 无需校验码时为null
	 */
	private void confirmBankPay(final Activity activity, final Intent intent, final String orderId, String smsCode,
			String cardPwd, final VerifyCodeDialog dialog, final PayCallback callback) {
		PayDialogManager.INSTANCE.showLoading(activity, StringTable.getString(StringTable.StringKey.pay_on_going));
		new ConfirmPayTask(activity, intent, new HttpAsyncTask.ResultListener<ConfirmPayTask.ConfirmPayResult>() {

			@Override
			public void onResult(int code, String message, ConfirmPayTask.ConfirmPayResult value) {
				if (code == 0 && value != null && value.isSuccess()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					pollStatus(activity, intent.getStringExtra("qihoo_user_id"), orderId, callback);
					return;
				}
				// The message is the transport error when the request failed, and otherwise the
				// server's error text, which may be null.
				String error = code != 0 ? message : value != null ? value.getError() : null;
				// With a dialog open, network errors and retryable rejections keep the dialog and
				// deliver nothing, so the user can re-enter or resend. Example: code 0 with
				// isRetryable false dismisses the dialog and delivers FAILURE.
				if (dialog != null && (code != 0 || (value != null && value.isRetryable()))) {
					PayDialogManager.INSTANCE.dismissLoading();
					dialog.showError(error);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Without a dialog a network error is LOCERROR, and any server rejection is
					// FAILURE, since an order already exists.
					deliver(callback, code != 0 ? PayStatus.LOCERROR : PayStatus.FAILURE, orderId, error);
				}
			}
		}).execute(new String[] { orderId, smsCode, cardPwd });
	}

	/**
	 * 先玩后付: 以手机号下单, 输入发到该手机的校验码; 再查询订单状态
	 */
	private void startCreditPay(final Activity activity, final Intent intent, final PayCallback callback) {
		final String mobile = intent.getStringExtra("mobile_num");
		new CreditPayTask(activity, new HttpAsyncTask.ResultListener<CreditPayTask.CreditPayResult>() {

			@Override
			public void onResult(int code, String message, CreditPayTask.CreditPayResult value) {
				if (code != 0) {
					deliver(callback, PayStatus.LOCERROR, null, message);
				} else if (value == null || !value.isSuccess()) {
					deliver(callback, PayStatus.ORDER_FAILURE, null, orderError(value != null ? value.getError() : null));
				} else {
					// Every successful order goes to the PIN dialog; unlike the bank flow, no
					// branch skips verification.
					askPin(activity, intent, value, mobile, callback);
				}
			}
		}, intent).execute(new String[] { intent.getStringExtra("pay_amount"), mobile, "1" });
	}

	private void askPin(final Activity activity, final Intent intent, CreditPayTask.CreditPayResult order,
			final String mobile, final PayCallback callback) {
		final String orderId = order.getOrderId();
		final String tradeCode = order.getInnerTradeCode();
		// Passes 0 where the bank flow passes the server's code length.
		final VerifyCodeDialog dialog = new VerifyCodeDialog(activity, mobile, 0);
		dialog.setListener(new VerifyCodeDialog.Listener() {

			@Override
			public void onConfirm(String pin) {
				PayDialogManager.INSTANCE.showLoading(activity, StringTable.getString(StringTable.StringKey.pay_on_going));
				new CheckPinTask(activity, new HttpAsyncTask.ResultListener<CheckPinTask.CheckPinResult>() {

					@Override
					public void onResult(int code, String message, CheckPinTask.CheckPinResult value) {
						// Any failure, network or server, only shows an error in the dialog, so
						// this flow ends only on success or cancel.
						if (code == 0 && value != null && value.isSuccess()) {
							dialog.dismiss();
							pollStatus(activity, intent.getStringExtra("qihoo_user_id"), orderId, callback);
						} else {
							PayDialogManager.INSTANCE.dismissLoading();
							dialog.showError(code != 0 ? message : value != null ? value.getErrorMsg() : null);
						}
					}
				}).execute(new String[] { intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"),
						orderId, tradeCode, pin });
			}

			@Override
			public void onResend() {
				new GetMo9VerifyCodeTask(activity, intent, new HttpAsyncTask.ResultListener<GetVerifyCodeTask.VerifyResult>() {

					@Override
					public void onResult(int code, String message, GetVerifyCodeTask.VerifyResult value) {
						// The mobile number keys the resend interval on this channel.
						codeSent(dialog, code, message, value, mobile);
					}
				}).execute(new String[] { tradeCode, orderId, mobile, mobile });
			}

			@Override
			public void onCancel() {
				deliver(callback, PayStatus.LOCERROR, orderId, StringTable.getString(StringTable.StringKey.pay_cancel));
			}
		});
		PayDialogManager.INSTANCE.dismissLoading();
		// The dialog always starts with the order's interval; no immediate resend is made here.
		dialog.show(order.getInterval());
	}

	/**
	 * 重新获取校验码的结果: 已发出则倒计时(间隔按 key 记在 VerifyResult 中), 否则提示
	 */
	private void codeSent(VerifyCodeDialog dialog, int code, String message, GetVerifyCodeTask.VerifyResult value,
			String key) {
		// Each failure only shows text in the dialog and delivers nothing, so the payment stays
		// open.
		if (code != 0) {
			dialog.showError(message);
		} else if (value == null || value.getErrorCode() != 0) {
			dialog.showError(value != null ? value.getError() : null);
		} else {
			dialog.startCountdown(GetVerifyCodeTask.VerifyResult.getInterval(key));
		}
	}

	/**
	 * 充值卡: 以卡号, 密码和面值下单, 再查询订单状态
	 */
	private void startCardPay(final Activity activity, final Intent intent, final PayCallback callback) {
		new MobileCardPayTask(activity, new HttpAsyncTask.ResultListener<MobileCardPayTask.CardPayResult>() {

			@Override
			public void onResult(int code, String message, MobileCardPayTask.CardPayResult value) {
				if (code != 0) {
					deliver(callback, PayStatus.LOCERROR, null, message);
				} else if (value == null) {
					deliver(callback, PayStatus.ORDER_FAILURE, null, orderError(null));
				} else if (!value.isSuccess()) {
					deliver(callback, PayStatus.FAILURE, value.getOrderId(), value.getDisplayMessage());
				} else {
					pollStatus(activity, intent.getStringExtra("qihoo_user_id"), value.getOrderId(), callback);
				}
			}
		}, intent).execute(new String[] { intent.getStringExtra("card_number"), intent.getStringExtra("card_pwd"),
				intent.getStringExtra("card_amount") });
	}

	/**
	 * Q币: 下单, 把订单(token, seckey)交给钱包的收银台(请求码2), 用支付密码支付; 下单失败时答复失败
	 */
	private void startQcoinPay(Activity activity, Intent intent, final PayListener listener, final PayCallback callback) {
		// Stored before the order is created so onWalletResult can find this payment. If ordering
		// fails, the leftover value is harmless, because deliver has already retired the callback
		// and a later onWalletResult gets false from DispatcherPay.end.
		walletCallback = callback;
		new QcoinPayLauncher(activity, intent, new PayListener() {

			@Override
			public void onLoading(boolean finished, String message) {
				// Closes the shared loading indicator before forwarding, and listener may be null.
				PayDialogManager.INSTANCE.dismissLoading();
				if (listener != null) {
					listener.onLoading(finished, message);
				}
			}

			@Override
			public void onStatus(PayStatus status, String orderId, String message) {
				deliver(callback, status, orderId, message);
			}
		}).createOrder();
	}

	/**
	 * 钱包的收银台(请求码2)返回: 在结果页返回(100)即已支付, 否则未支付(取消), 玩家可换一种方式
	 */
	public void onWalletResult(int resultCode) {
		// Read and cleared together, so a second return from the cashier finds null, and deliver
		// with a null callback forwards nothing.
		PayCallback callback = walletCallback;
		walletCallback = null;
		if (resultCode == 100) {
			deliver(callback, PayStatus.SUCCESS, null, null);
		} else {
			// Any code other than 100 counts as a retryable cancel, so the player can pick another
			// method.
			deliver(callback, PayStatus.LOCERROR, null, StringTable.getString(StringTable.StringKey.pay_cancel));
		}
	}

	private static boolean isRechargeCard(String code) {
		for (String c : RECHARGE_CARDS) {
			// Exact, case-sensitive match against the list.
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private static String orderError(String error) {
		// Null and empty server errors both fall back to the generic order-failure text.
		return TextUtils.isEmpty(error) ? StringTable.getString(StringTable.StringKey.order_num_achieve_fail) : error;
	}

	/**
	 * @return 计费短信是否已交给系统发送
	 */
	private boolean sendSms(SmsParams smsParams) {
		// An empty message is treated as a send failure without trying to send.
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

			// Held in this listener, which is reused for every follow-up query, so it counts
			// results across the whole poll.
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
						// Re-queries while fewer than STATUS_POLLS (5) results have arrived.
						// Trace: status 11 on results 1 to 4 starts another task; on the fifth,
						// polls is 5 and the break leads to ONGOING. Status 11 followed by 0 gives
						// SUCCESS on the second result.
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
				// Also reached on transport errors or a non-zero errorCode. Because the order may
				// still complete, these count as ONGOING, with the status text when a result
				// exists and the transport message otherwise.
				deliver(callback, PayStatus.ONGOING, orderId, result != null ? result.getStatusText() : message);
			}
		}).execute(new String[] { qid, orderId });
	}

	private void deliver(PayCallback callback, PayStatus status, String orderId, String message) {
		// Logged even when the result is then dropped.
		PayModuleLogger.logInfo("PayContract", "result --> ", status, ", orderId = ", orderId, ", ", message);
		// end returns true only for the registered callback and clears it. A second result for the
		// same payment is therefore dropped, as is a result for a payment replaced by a later
		// startPay or reset.
		if (DispatcherPay.end(callback)) {
			callback.onResult(status, orderId, message);
		}
	}
}

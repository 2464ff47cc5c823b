/*
 * Turns a payment status into a result dialog and into the code the game receives. show records
 * the code and opens a new PayDialog each time, dismissing the previous one. sendResult passes the
 * code to the hosting activity at most once, and finishWithResult also finishes that activity. The
 * activity must be a CallbackActivity, because sendResult casts it.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayContract.PayStatus;
import com.qihoo.gamecenter.sdk.pay.explain.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;

import java.util.Locale;

/**
 * 收银的结果: 每次支付的结果浮层(成功, 处理中, 失败), 交给游戏的结果码(0 成功, -2 处理中, 1 失败, 未支付为 -1).
 * 结果浮层的"确定"(65285): 已成功或已提交则离开, 失败则留下换一种方式; "联系客服"(65294).
 * 支付中心和绑卡支付浮层共用.
 */
class PayOutcome {

	private final Activity activity;
	private final Intent intent;

	private PayDialog statusDialog;
	/**
	 * Stays -1 until show sees a status other than LOCERROR.
	 */
	private int resultCode = -1;
	/**
	 * Set on the first send, so later finish paths cannot report a second result.
	 */
	private boolean resultSent;

	PayOutcome(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * 显示一次支付的结果; 本地或网络错误只提示. 成功时记下所用的渠道.
	 *
	 * @param amount 金额(分)
	 */
	void show(PayChannel channel, PayStatus status, String message, long amount) {
		// Local errors show only a toast (or nothing when the message is empty). No dialog opens
		// and the result code is unchanged.
		if (status == PayStatus.LOCERROR) {
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.show(activity, message);
			}
			return;
		}
		PayDialog dialog = createStatusDialog(channel);
		if (status == PayStatus.SUCCESS) {
			resultCode = 0;
			if (channel != null) {
				PayPreferences.setPaySuccessStatus(activity, channel.getCode());
			}
			// Example: amount 12345 becomes "123.45". Locale.US keeps the dot as the decimal
			// separator.
			dialog.showStatus(0, "支付成功", "成功支付 " + String.format(Locale.US, "%.2f", amount / 100.0) + " 元。");
			dialog.show(statusWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			// The success dialog has its buttons disabled and is dismissed after 2000 ms.
			dialog.setButtonsEnabled(false);
			dialog.dismissDelayed(2000L);
		} else if (status == PayStatus.ONGOING) {
			resultCode = -2;
			dialog.showStatus(1, "支付结果查询超时",
					"稍后请到游戏中查询到账情况，若未到账请联系客服：service@mgame.example。");
			dialog.show(statusWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			resultCode = 1;
			dialog.showStatus(1, "支付失败", TextUtils.isEmpty(message) ? "支付失败，请重试！" : message);
			dialog.show(statusWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 把结果交给游戏(一次), 关闭收银窗口
	 */
	void finishWithResult() {
		sendResult();
		activity.finish();
	}

	/**
	 * 把结果交给游戏, 只交一次
	 */
	void sendResult() {
		if (!resultSent) {
			resultSent = true;
			((CallbackActivity) activity).execCallback(QiHooPayHelper.getPayResultMessage(resultCode));
		}
	}

	private PayDialog createStatusDialog(PayChannel channel) {
		// Dismisses the earlier result dialog so that only the newest one stays open.
		if (statusDialog != null) {
			statusDialog.dismiss();
		}
		final PayDialog dialog = new PayDialog(activity, intent, channel != null ? channel.getCode() : null);
		// The style depends on the screen_orientation extra, which defaults to true when absent.
		dialog.setStyle(intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281);
		dialog.setTitleEnabled(false);
		dialog.setTouchOutsideEnabled(false);
		dialog.setListener(new ViewActionCallback() {
			@Override
			public void onViewEvent(int code, View v, Object... objs) {
				// The dialog's own handling comes first; a true return stops the codes below from
				// being acted on.
				if (dialog.handleEvent(code)) {
					return;
				}
				if (code == 65294) {
					QiHooPayHelper.startCustomerService(activity, intent, "2");
				} else if (code == 65285) {
					dialog.dismiss();
					// After a failure the dialog only closes and the activity stays open, so the
					// user can try again.
					if (resultCode == 0 || resultCode == -2) {
						finishWithResult();
					}
				}
			}
		});
		statusDialog = dialog;
		return dialog;
	}

	private int statusWidth() {
		return DeviceInfoUtil.dpToPx(activity, 320f);
	}
}

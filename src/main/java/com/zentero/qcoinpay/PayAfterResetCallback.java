/*
 * Handles the server's answer to the pay request sent after a password reset. A network error code
 * shows its notice and finishes. A success code, or a missing one, ends in either the result
 * screen or a finishing notice. Code 8805 instead shows a dialog that keeps the activity open and
 * returns the Q-coin panel to a payable or insufficient-balance state. The reset panel's identify
 * state is reset on every path.
 */
package com.zentero.qcoinpay;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONObject;

/**
 * 重设密码执行回调
 */
final class PayAfterResetCallback implements HttpLoaderCallback {

	final QcoinActivity activity;

	PayAfterResetCallback(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int what, JSONObject data) {
		// The loading view is hidden first, so it is gone even on paths that return early.
		activity.pageController.hideLoading();
		if (what == 2) {
			activity.showNoticeAndFinish(Res.getString(StringKeys.net_io));
		} else if (what == 3) {
			activity.showNoticeAndFinish(Res.getString(StringKeys.net_timeout));
		} else if (what == 5) {
			activity.showNoticeAndFinish(Res.getString(StringKeys.net_ex));
		} else if (what == 4) {
			activity.showNoticeAndFinish(Res.getString(StringKeys.net_nullpointer));
		} else if (what == -1) {
			//未定义网络异常
		} else if (what == 1) {
			// This is the default text; a non-empty result_msg from the server replaces it.
			String message = Res.getString(StringKeys.pay_fail);

			String resultMessage = null;
			String resultNo = null;
			String resultCode = null;

			if (data != null) {
				LogUtil.d("QcoinActivity", "PayAfterResetPwd json is : "
						+ data.toString());
				// The fields are read in order, so a missing record still leaves resultCode and
				// resultMessage set, while resultNo stays null.
				try {
					resultCode = data.getString("result_code");
					resultMessage = data.getString("result_msg");
					JSONObject rec = data.getJSONObject("record");
					resultNo = rec.getString("mer_trade_code");
				} catch (Exception e) {
					LogUtil.e("QcoinActivity", "Exception", e);
				}
			}

			if (resultMessage != null && !resultMessage.equals("")) {
				message = resultMessage;
			}

			if (resultCode != null) {
				if (resultCode.equals("0000")) {
					activity.orderNo = resultNo;
					QcoinActivity.showResult(activity, activity.orderNo);
				} else if (resultCode.equals("8805")) {
					activity.showNoticeDialog(message, false);
					activity.resetPanel.resetIdentifyState();
					if (activity.pageController.payView
							.isBalanceEnough()) {
						LogUtil.e("---","normal");
						activity.pageController.payView.qcoinPanel
								.showState(0);
					} else {
						LogUtil.e("---","nomore");
						activity.pageController.payView.qcoinPanel
								.showState(2);
					}
					// Returns early, since resetIdentifyState has already run in this branch.
					return;
				} else {
					activity.showNoticeAndFinish(message);
				}
			} else {
				// A missing result code, from null data or a parse failure, ends the activity with
				// the message.
				activity.showNoticeAndFinish(message);
			}
		}
		// Reached by every path except the 8805 branch. This includes what == -1 and status codes
		// this method does not list, which only hide the loading view and reset here.
		activity.resetPanel.resetIdentifyState();
	}
}

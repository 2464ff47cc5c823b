/*
 * Queries the user's coin balance as soon as the form is built and shows it in yuan. While the
 * balance is unknown, the pay button stays enabled so a press can retry the query. Once the
 * balance is known, the button is enabled only if it covers the order amount.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.task.GetBalanceTask;

/**
 * 360币: 查询余额(GetBalanceTask); 余额不少于订单金额时可以支付.
 */
class CoinForm extends ChannelForm {

	private final TextView balanceView;
	/** 余额(分), 未查询到时为 -1 */
	private long balance = -1;

	CoinForm(Activity activity, Intent intent, PayChannel channel, long amount) {
		super(activity, intent, channel, amount);
		balanceView = createText("", 15f, 0xff333333);
		addLine(balanceView);
		queryBalance();
	}

	@Override
	boolean isPayable() {
		// For example, a balance of 800 with an amount of 1000 disables the button, while -1 keeps
		// it enabled for the retry in prepare.
		return balance < 0 || balance >= amount;
	}

	@Override
	boolean prepare(Intent payIntent) {
		if (balance < 0) {
			queryBalance();
			return false;
		}
		return true;
	}

	private void queryBalance() {
		balanceView.setText(StringTable.getString(StringTable.StringKey.qib_balance_label) + "查询中...");
		showError(null);
		new GetBalanceTask(activity, new HttpAsyncTask.ResultListener<GetBalanceTask.Result>() {

			@Override
			public void onResult(int code, String message, GetBalanceTask.Result value) {
				if (code != 0 || value == null || !value.isSuccess()) {
					balance = -1;
					balanceView.setText(StringTable.getString(StringTable.StringKey.qib_balance_label));
					showError(StringTable.getString(StringTable.StringKey.qib_query_fail));
				} else {
					balance = value.getBalance();
					balanceView.setText(StringTable.getString(StringTable.StringKey.qib_balance_label) + toYuan(balance));
					showError(balance < amount ? StringTable.getString(StringTable.StringKey.qib_balance_not_enough)
							+ "，请使用其它支付方式" : null);
				}
				// Called on success and failure alike so the host refreshes the button.
				changed();
			}
		}).execute(new String[] { qid(), accessToken() });
	}
}

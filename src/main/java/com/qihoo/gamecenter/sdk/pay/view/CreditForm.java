/*
 * Runs a two-step pay form: the first action validates the phone number and queries its credit
 * through CreditLevelTask, and the second puts the number into the pay intent. The queried number
 * is kept in mobile, and both editing the input away from it and starting a new query reset the
 * form to the unqueried state. Once a query has succeeded, payment is allowed only while the
 * available balance, converted to fen, covers the order amount.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.task.CreditLevelTask;

/**
 * 先玩后付(mo9): 输入手机号, 查询该号的信用额度(CreditLevelTask); 可用额度不少于订单金额时以此号支付,
 * 校验码发到该手机.
 */
class CreditForm extends ChannelForm {

	private final EditText mobileInput;
	private final TextView creditView;
	/** 已查询的手机号和它的可用额度(分), 未查询时 mobile 为null */
	private String mobile;
	private long balance;

	CreditForm(Activity activity, Intent intent, PayChannel channel, long amount) {
		super(activity, intent, channel, amount);
		mobileInput = setupInput(new EditText(activity),
				StringTable.getString(StringTable.StringKey.input_phone_num_hint), InputType.TYPE_CLASS_PHONE, 11);
		mobileInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The comparison uses the trimmed text, so adding surrounding spaces does not
				// force a new query.
				if (mobile != null && !mobile.equals(s.toString().trim())) { // 号码改了, 重新查询
					mobile = null;
					creditView.setVisibility(GONE);
					showError(null);
					changed();
				}
			}
		});
		addRow(StringTable.getString(StringTable.StringKey.phone_num_is), mobileInput);
		creditView = createText("", 14f, 0xff666666);
		creditView.setVisibility(GONE);
		addLine(creditView);
	}

	@Override
	String getActionText() {
		return mobile == null ? "查询信用额度" : "立即支付";
	}

	@Override
	boolean isPayable() {
		// While unqueried the action stays enabled so the query can start; after a query, a
		// balance of 30000 fen against an amount of 50000, for example, blocks payment.
		return mobile == null || balance >= amount;
	}

	@Override
	boolean prepare(Intent payIntent) {
		String number = mobileInput.getText().toString().trim();
		// Accepts exactly eleven digits beginning with 1; inner spaces are not removed and make
		// the number invalid.
		if (!number.matches("1\\d{10}")) {
			showError(StringTable.getString(StringTable.StringKey.phone_num_illegal));
			return false;
		}
		// A number never queried, or different from the queried one, starts a query and returns
		// false, so the first valid tap only checks credit.
		if (!number.equals(mobile)) {
			queryCredit(number);
			return false;
		}
		payIntent.putExtra("mobile_num", number);
		return true;
	}

	/**
	 * 查询手机号的信用额度; 可用额度不够时提示
	 */
	private void queryCredit(final String number) {
		// State is cleared before the request so that a failed query leaves the form unqueried and
		// the next action queries again.
		mobile = null;
		creditView.setVisibility(GONE);
		showError(null);
		changed();
		PayDialogManager.INSTANCE.showLoading(activity, "正在查询信用额度...");
		new CreditLevelTask(activity, new HttpAsyncTask.ResultListener<CreditLevelTask.CreditInfo>() {

			@Override
			public void onResult(int code, String message, CreditLevelTask.CreditInfo value) {
				PayDialogManager.INSTANCE.dismissLoading();
				if (code != 0) {
					showError(message);
				} else if (value == null || !value.isSuccess()) {
					showError(value != null ? value.getErrorMsg() : "信用额度查询失败，请稍后再试");
				} else {
					mobile = number;
					// creditView shows the balance text as received, while balance holds it in fen
					// for the comparison with amount.
					balance = toFen(value.getCreditBalance());
					creditView.setText("信用额度：" + value.getCreditLimit() + "元，可用额度：" + value.getCreditBalance()
							+ "元，" + value.getRepaymentDays() + "天内还款");
					creditView.setVisibility(VISIBLE);
					// A successful query with too little balance still records the number, so the
					// action text switches to paying but isPayable stays false.
					showError(balance < amount ? "可用额度不足，请使用其它支付方式" : null);
				}
				changed();
			}
		}, false).execute(new String[] { qid(), accessToken(), number });
	}

	/**
	 * @param yuan 元, 如 "500.00"
	 */
	private static long toFen(String yuan) {
		try {
			// Rounding instead of truncating matters: 0.29 * 100 is 28.999999999999996 as a double
			// and rounds to 29, while "500.00" gives 50000.
			return Math.round(Double.parseDouble(yuan) * 100);
		} catch (RuntimeException e) {
			// Null or unparsable text gives 0, which makes any positive amount unpayable.
			return 0L;
		}
	}
}

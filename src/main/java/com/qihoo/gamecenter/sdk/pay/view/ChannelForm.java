/*
 * Base of the per-channel input areas shown under the payment list. create picks a subclass by
 * channel code, and the host reads getActionText and isPayable to label and enable the pay button.
 * A press calls prepare, which either does a pending step and returns false or fills the pay
 * intent and returns true. Subclasses call changed after asynchronous results so the host re-reads
 * those values. showError writes into a line that stays below every row added through addRow and
 * addLine.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.Locale;

/**
 * 支付中心里所选渠道的输入区: 渠道要的输入(卡号, 手机号, 面值...), 支付前要做的一步(查卡号, 查信用额度, 查余额)
 * 和错误提示. 支付按钮的文字和可用与否随之变化, 变化时通知支付中心(Host).
 */
abstract class ChannelForm extends LinearLayout {

	/**
	 * Implemented by PayCenter, which answers by re-running its selection update.
	 */
	interface Host {
		/**
		 * 支付按钮的文字或可用与否变了
		 */
		void onFormChanged();
	}

	protected final Activity activity;
	protected final Intent intent;
	protected final PayChannel channel;
	/** 订单金额(分) */
	protected final long amount;

	/**
	 * Rows and lines go into this inner layout rather than the form itself, which keeps errorView
	 * last.
	 */
	private final LinearLayout content;
	private final TextView errorView;
	/**
	 * Null until setHost; changed does nothing before then.
	 */
	private Host host;

	ChannelForm(Activity activity, Intent intent, PayChannel channel, long amount) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		this.channel = channel;
		this.amount = amount;
		setOrientation(VERTICAL);
		content = new LinearLayout(activity);
		content.setOrientation(VERTICAL);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		errorView = createText("", 13f, 0xffff3300);
		errorView.setVisibility(GONE);
		addView(errorView);
	}

	/**
	 * @return 所选渠道的输入区, 不需要输入的渠道(如支付宝)为null
	 */
	static ChannelForm create(Activity activity, Intent intent, PayChannel channel, long amount) {
		String code = channel.getCode();
		// Codes are matched exactly and case-sensitively; any other code yields null, and
		// PayCenter then shows no input area.
		if ("BANK_QUICKPAY".equals(code)) {
			return new BankCardForm(activity, intent, channel, amount);
		} else if ("CREDIT_MO9".equals(code)) {
			return new CreditForm(activity, intent, channel, amount);
		} else if ("360bi".equals(code)) {
			return new CoinForm(activity, intent, channel, amount);
		} else if ("MOBILE_CARD".equals(code) || "JCARD".equals(code)) {
			return new RechargeCardForm(activity, intent, channel, amount);
		}
		return null;
	}

	void setHost(Host host) {
		this.host = host;
	}

	/**
	 * @return 支付按钮的文字, null 为渠道的按钮文字
	 */
	String getActionText() {
		return null;
	}

	/**
	 * @return 现在能否支付(余额, 额度, 限额是否够)
	 */
	boolean isPayable() {
		return true;
	}

	/**
	 * 点击了支付按钮: 校验输入; 支付前还差一步时去做(做完后更新输入区)并返回false;
	 * 可以支付时把输入放入 payIntent 并返回true
	 */
	abstract boolean prepare(Intent payIntent);

	protected void changed() {
		if (host != null) {
			host.onFormChanged();
		}
	}

	/**
	 * @param message 错误提示, null 为清除
	 */
	protected void showError(String message) {
		errorView.setText(message != null ? message : "");
		// An empty string hides the line just as null does.
		errorView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
	}

	protected String qid() {
		// Both credentials are read from the extras of the intent that opened the pay center.
		return intent.getStringExtra("qihoo_user_id");
	}

	protected String accessToken() {
		return intent.getStringExtra("access_token");
	}

	/**
	 * 一行: 标签和输入框(或其它视图)
	 */
	protected void addRow(String label, View field) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(activity, 4f);
		row.setPadding(0, pad, 0, pad);
		row.addView(createText(label, 15f, 0xff333333));
		// Zero width with weight 1 lets the input take the space left after the label.
		row.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		content.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void addLine(View v) {
		content.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void removeLine(View v) {
		content.removeView(v);
	}

	/**
	 * @param inputType  InputType 的取值
	 * @param maxLength  最多字符数, 0为不限
	 */
	protected EditText setupInput(EditText input, String hint, int inputType, int maxLength) {
		input.setHint(hint);
		input.setInputType(inputType);
		input.setSingleLine(true);
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 15f));
		// Zero or a negative length leaves the input's filters unchanged.
		if (maxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		DrawableLoader.getInstance(activity).setBackgroundRes(input, -1073741771); // inputbox_normal
		return input;
	}

	protected TextView createText(String text, float size, int color) {
		TextView t = new TextView(activity);
		t.setText(text);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, size));
		return t;
	}

	protected static String toYuan(long fen) {
		// Locale.US keeps a period as the decimal separator: 1234 fen gives "12.34" and 5 gives
		// "0.05".
		return String.format(Locale.US, "%.2f", fen / 100.0);
	}
}

package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;

import java.util.Locale;

/**
 * 绑卡支付浮层(银行卡快捷支付). 此处只有订单金额, 已绑定的卡和"其它支付方式"(事件 65286, 参数为金额);
 * 用绑定的卡支付的流程(BankCardPayTask 等)由支付渠道部分接入.
 */
public class PayDialogView extends PayComponent {

	private final PayChannel channel;
	private TextView cardView;

	public PayDialogView(Activity activity, Intent intent, PayChannel channel) {
		super(activity, intent);
		this.channel = channel;
	}

	public void show() {
		show(DeviceInfoUtil.dpToPx(context, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
		showCards();
	}

	/**
	 * 回到前台: 绑定的卡可能已变
	 */
	public void onResume() {
		showCards();
	}

	@Override
	protected View createView(int viewId) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(context, 10f);

		final long amount = DeviceInfoUtil.toLong(intent.getStringExtra("amount"));
		TextView name = createLabel(channel != null ? channel.getName() : "");
		root.addView(name);
		root.addView(createLabel("支付金额：" + String.format(Locale.US, "%.2f", amount / 100.0) + "元"));
		cardView = createLabel("");
		cardView.setPadding(0, 0, 0, pad);
		root.addView(cardView);

		Button other = new Button(context);
		other.setText("其它支付方式");
		skin.setStateBackgroundRes(other, -1073741759, -1073741758, -1073741759); // pay_float_other_pay_d/p
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(65286, v, Long.valueOf(amount));
			}
		});
		root.addView(other, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceInfoUtil.dpToPx(context, 40f)));
		return root;
	}

	private void showCards() {
		if (cardView == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : CreditConfig.getBindCards()) {
			BindCardInfo card = (BindCardInfo) o;
			if (card.isActive()) {
				sb.append(sb.length() > 0 ? "\n" : "").append(card.getBankName()).append(" 尾号")
						.append(card.getCardLastNo());
			}
		}
		cardView.setText(sb.toString());
	}

	private TextView createLabel(String text) {
		TextView v = new TextView(context);
		v.setText(text);
		v.setTextColor(0xff666666);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14f));
		return v;
	}
}

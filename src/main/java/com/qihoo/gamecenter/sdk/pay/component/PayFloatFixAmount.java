/*
 * Row that shows a fixed payment amount in yuan next to a customer-service icon. The label and the
 * amount share an inner box that takes the leftover width, so the 30dp icon stays at the right
 * edge. A tap on the icon goes to the callback set by setActionCallback.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.Locale;

/**
 * 支付浮层的定额金额: "支付金额：N元", 右侧的客服图标(事件 65294)
 */
public class PayFloatFixAmount extends LinearLayout {

	private final LinearLayout amountBox;
	private final TextView amountView;
	private ViewActionCallback callback;

	public PayFloatFixAmount(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		amountBox = new LinearLayout(context);
		amountBox.setOrientation(HORIZONTAL);
		TextView label = new TextView(context);
		label.setText(StringTable.getString(StringTable.StringKey.payment_amount));
		label.setTextColor(0xff666666);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14f));
		amountBox.addView(label);
		amountView = new TextView(context);
		amountView.setTextColor(0xffff6600);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 18f));
		amountBox.addView(amountView);
		// Zero width with weight 1: the box fills whatever width the icon leaves.
		addView(amountBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		ImageView service = new ImageView(context);
		service.setContentDescription("客服");
		service.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(1073741880)); // pay_cservice_icon
		service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, the tap is ignored.
				if (callback != null) {
					callback.onViewEvent(65294, v, Boolean.FALSE);
				}
			}
		});
		int size = DeviceInfoUtil.dpToPx(context, 30f);
		addView(service, new LayoutParams(size, size));
	}

	/**
	 * @param viewId 浮层样式: 65281 竖屏时金额在标签下方, 否则同一行
	 */
	public void setViewId(int viewId) {
		// Only the orientation changes; any other value, including 65282, keeps label and amount
		// on one line.
		amountBox.setOrientation(viewId == 65281 ? VERTICAL : HORIZONTAL);
	}

	/**
	 * @param amount 金额(分)
	 */
	public void setAmount(long amount) {
		// Converts fen to yuan with two decimals; Locale.US keeps the decimal point a dot. For
		// example, 1999 gives "19.99元" and 5 gives "0.05元".
		amountView.setText(String.format(Locale.US, "%.2f", amount / 100.0) + "元");
	}

	public void setActionCallback(ViewActionCallback callback) {
		this.callback = callback;
	}
}

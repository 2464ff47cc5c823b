/*
 * Result sheet shown after a payment. showStatus stores the icon choice, title and message, and
 * writes them into the views only once createView has built them. createView then applies the
 * stored values itself, so the two calls may come in either order. The channel line is resolved
 * from the pay type when the view is built. Both buttons only fire events through the PayComponent
 * base, the service button with an extra Boolean.TRUE argument, and leave the response to whoever
 * handles those events.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;

/**
 * 支付结果浮层: 成功或失败的图标, 支付方式, 标题和说明; "联系客服"(事件 65294)和"确定"(事件 65285)两个按钮
 */
public class PayDialog extends PayComponent {

	/**
	 * Fixed at construction and read only by createView to find the channel name.
	 */
	private final String payType;

	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;

	/**
	 * These defaults show the failure icon with empty texts if createView runs before any
	 * showStatus call.
	 */
	private int icon = 1;
	private String title = "";
	private String message = "";

	/**
	 * @param payType 支付渠道代码(如 SMS, zfb)
	 */
	public PayDialog(Activity activity, Intent intent, String payType) {
		super(activity, intent);
		this.payType = payType;
	}

	/**
	 * @param icon 0 成功, 1 失败或未完成
	 */
	public void showStatus(int icon, String title, String message) {
		this.icon = icon;
		this.title = title;
		this.message = message;
		// iconView is null until createView runs, so earlier calls only store the values.
		if (iconView != null) {
			applyStatus();
		}
	}

	@Override
	protected View createView(int viewId) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(context, 10f);

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setPadding(0, pad, 0, pad / 2);
		iconView = new ImageView(context);
		int size = DeviceInfoUtil.dpToPx(context, 32f);
		head.addView(iconView, new LinearLayout.LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 16f));
		texts.addView(titleView);
		TextView channelView = new TextView(context);
		channelView.setTextColor(0xff999999);
		channelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 12f));
		channelView.setText(channelName(context, payType));
		texts.addView(channelView);
		head.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(head);

		messageView = new TextView(context);
		messageView.setTextColor(0xff666666);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14f));
		messageView.setPadding(0, 0, 0, pad);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button service = new Button(context);
		service.setText("联系客服");
		skin.setStateBackgroundRes(service, -1073741759, -1073741758, -1073741759); // pay_float_other_pay_d/p
		service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(65294, v, Boolean.TRUE);
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		skin.setStateBackgroundRes(ok, -1073741746, -1073741744, -1073741745); // paybtn_default/pressed/disable
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(65285, v);
			}
		});
		// The two buttons have equal weight and split the row, with half the padding on each side
		// of the gap between them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(context, 40f), 1f);
		lp.rightMargin = pad / 2;
		buttons.addView(service, lp);
		lp = new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(context, 40f), 1f);
		lp.leftMargin = pad / 2;
		buttons.addView(ok, lp);
		root.addView(buttons);

		applyStatus();
		return root;
	}

	private void applyStatus() {
		// Any icon value other than 0 shows the failure picture.
		iconView.setImageDrawable(skin.getDrawable(icon == 0 ? 1073741888 : 1073741885)); // pay_float_ok / pay_float_failure
		titleView.setText(title);
		messageView.setText(message);
	}

	/**
	 * @return 渠道名称: 短信为中国移动话费支付, 其它取自支付方式列表
	 */
	private static String channelName(Context context, String payType) {
		// SMS is matched ignoring case, ahead of the list lookup, and gets a fixed name.
		if ("SMS".equalsIgnoreCase(payType)) {
			return "中国移动手机话费支付";
		}
		// Looks up the list without an intent, and the first code equal to the pay type ignoring
		// case wins; an unknown or null pay type yields an empty line.
		for (PayChannel c : PayTypeUtils.loadPayTypes(context, null)) {
			if (c.getCode() != null && c.getCode().equalsIgnoreCase(payType)) {
				return c.getName();
			}
		}
		return "";
	}
}

/*
 * Builds the pay panel's views and redraws its action area for one of three states from an
 * OrderModel. The constructor creates the corner icon and the user and balance texts.
 * contentLayout, actionLayout and order are left for the caller to assign, and applyConfiguration,
 * refresh and showState all need them set. showState stores the state, updates the two texts and
 * rebuilds actionLayout from empty, wiring its buttons to navigator. refresh replays the last
 * state after the order changes.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 360币支付面板.订单加载后(OrderCallback)由订单信息、支付金额与操作区组成,操作区按状态:
 * 0 输入支付密码支付(可找回支付密码),1 先设置支付密码,2 余额不足.
 */
final class QcoinPanel {
	final Activity activity;
	final Navigator navigator;
	final DrawableLoader themeResources;
	final RelativeLayout rootLayout;
	/** 浮在内容右上角的360币图标 */
	final ImageView floatView;
	/** 用户名与余额 */
	final LinearLayout infoView;
	private final TextView userView;
	private final TextView balanceView;
	LinearLayout contentLayout;
	LinearLayout actionLayout;
	OrderModel order;
	int padding;
	/** 支付金额一行的宽度 */
	int amountWidth = LayoutParams.WRAP_CONTENT;
	/**
	 * The last state passed to showState. It starts at 0, so a refresh before any showState draws
	 * the password form.
	 */
	private int state;

	QcoinPanel(Activity activity, Navigator navigator) {
		this.activity = activity;
		this.navigator = navigator;
		themeResources = DrawableLoader.getInstance(activity);
		rootLayout = new RelativeLayout(activity);

		floatView = new ImageView(activity);
		themeResources.setImage(floatView, "img_360coin.png");
		int size = PPUtils.dpToPx(activity, 40);
		// A 40dp square pinned to the parent's top right, 15dp from the right edge.
		RelativeLayout.LayoutParams floatParams = new RelativeLayout.LayoutParams(size, size);
		floatParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		floatParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		floatParams.rightMargin = PPUtils.dpToPx(activity, 15);
		floatView.setLayoutParams(floatParams);

		infoView = new LinearLayout(activity);
		infoView.setOrientation(LinearLayout.VERTICAL);
		userView = addText(infoView, 16, 0xFF333333);
		balanceView = addText(infoView, 16, 0xFF333333);
	}

	/**
	 * Each text fills the parent's width with 8dp below it, and the caller sets the text.
	 */
	private TextView addText(LinearLayout parent, int size, int color) {
		TextView view = new TextView(activity);
		view.setTextSize(size);
		view.setTextColor(color);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = PPUtils.dpToPx(activity, 8);
		parent.addView(view, params);
		return view;
	}

	/**
	 * Always appends to actionLayout, so it only fits while showState is rebuilding that layout.
	 */
	private TextView addButton(String text, View.OnClickListener listener) {
		TextView button = new TextView(activity);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(16);
		button.setTextColor(0xFFFFFFFF);
		themeResources.setStateBackground(button, "btn_nor.9.png", "btn_press.9.png", "btn_nor.9.png");
		button.setText(text);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PPUtils.dpToPx(activity, 40.5f));
		params.bottomMargin = PPUtils.dpToPx(activity, 12);
		actionLayout.addView(button, params);
		return button;
	}

	/** 横屏时内容居中收窄,不显示图标 */
	void applyConfiguration(Configuration config) {
		boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		floatView.setVisibility(landscape ? View.GONE : View.VISIBLE);
		// In landscape each side gets a sixth of the screen width. A 1920px screen leaves 320px
		// per side and 1280px of content in the middle. Portrait uses a fixed 15dp.
		int side = landscape ? ScreenUtil.getScreenWidth(activity) / 6 : PPUtils.dpToPx(activity, 15);
		// Top padding is reset to 0 while the bottom padding is kept.
		contentLayout.setPadding(side, 0, side, contentLayout.getPaddingBottom());
	}

	/** 按订单重新显示当前状态 */
	void refresh() {
		showState(state);
	}

	void showState(int state) {
		this.state = state;
		userView.setText(Res.getString(StringKeys.tip_logname) + order.logName);
		balanceView.setText(Res.getString(StringKeys.tip_balance) + order.balance + Res.getString(StringKeys.tip_yuan));
		// Clearing first lets showState run again and again without stacking controls.
		actionLayout.removeAllViews();
		actionLayout.setOrientation(LinearLayout.VERTICAL);
		if (state == 0) {
			final EditText password = new EditText(activity);
			password.setSingleLine();
			password.setTextSize(14);
			password.setTextColor(0xFF333333);
			// padding is 0 unless the caller assigned it before this call.
			password.setPadding(padding, padding, padding, padding);
			password.setBackgroundDrawable(themeResources.getDrawable("bg_edt.9.png"));
			password.setHint(Res.getString(StringKeys.tip_paypwd));
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					PPUtils.dpToPx(activity, 33.5f));
			passwordParams.bottomMargin = PPUtils.dpToPx(activity, 12);
			actionLayout.addView(password, passwordParams);
			addButton(Res.getString(StringKeys.pay_commit), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String payPassword = password.getText().toString();
					// An empty password only shows the hint as a toast and leaves the button
					// enabled.
					if (TextUtils.isEmpty(payPassword)) {
						Toast.makeText(activity, Res.getString(StringKeys.tip_paypwd), Toast.LENGTH_SHORT).show();
						return;
					}
					// Disabling the button first stops a second tap from sending another payment.
					// The button is handed to requestPay along with the password.
					v.setEnabled(false);
					navigator.requestPay(v, "MOBILE_QCOIN", payPassword);
				}
			});
			TextView forget = new TextView(activity);
			forget.setTextSize(14);
			forget.setTextColor(0xFF3366CC);
			forget.setText(Res.getString(StringKeys.forget_paypwd));
			forget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is disabled before navigator opens the reset panel, which receives
					// the bound phone and security question from the current order.
					v.setEnabled(false);
					navigator.showResetPanel("MOBILE_QCOIN_RESET", order.logName, order.userBindPhone,
							order.questionKey, order.questionDesc, v);
				}
			});
			actionLayout.addView(forget);
		} else if (state == 1) {
			addText(actionLayout, 14, 0xFF888888).setText(Res.getString(StringKeys.tip_nopaypwd));
			addButton(Res.getString(StringKeys.tip_setpay_pwd), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					// Hands the user name and the disabled button to navigator so a pay password
					// can be set.
					navigator.showPayPanel("MOBILE_QCOIN", order.logName, v);
				}
			});
		} else {
			// Any state other than 0 or 1, not only 2, lands here and shows just the low-balance
			// text with no button.
			addText(actionLayout, 14, 0xFFD90000).setText(Res.getString(StringKeys.balance_low));
		}
	}
}

/*
 * Builds the SMS-payment panel as a vertical LinearLayout. It holds a fixed amount view, labels
 * that describe the purchase from intent extras, a one-entry selector for other payment methods,
 * the pay button and a version line. User actions are not handled here; they are forwarded to the
 * inherited listener as numeric event codes, and each forward is skipped while listener is null.
 * createView must run before disablePayButton, because it assigns the views that method changes.
 */
package com.qihoo.gamecenter.sdk.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;

import java.util.ArrayList;

/**
 * 短信支付界面
 */
public class SmsPayView extends PayComponent {

	private PayFloatFixAmount fixAmountView;          // 支付金额
	private TextView purchaseLabel;
	private TextView gameLabel;                       // 游戏
	private TextView itemLabel;                       // 物品
	private TextView providerLabel;                   // 供应商
    private PayPopupCreditInfo creditInfoView;        // 其它方式支付
	private Button payButton;                   // 立即支付（按钮）

	public SmsPayView(Activity activity, Intent intent, Handler modelHandler) {
		super(activity, intent);
	}

	/**
	 * vPadding sets the bottom padding in dp, and the top padding is always 2 dp. The label fills
	 * the parent's width and wraps its text in height.
	 */
	private TextView createLabel(Context context, String text, int vPadding) {
		TextView v = new TextView(context);
		v.setPadding(0, DeviceInfoUtil.dpToPx(context, 2), 0, DeviceInfoUtil.dpToPx(context, vPadding));
		v.setLayoutParams(createLayoutParams(-1, -2));
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setText(text);
		v.setTextColor(0xff666666);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 13.3f));
		
		return v;
	}

	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * Reads the amount extra as a string and parses it with DeviceInfoUtil.parseAmount; getAmount
	 * returns the same value.
	 */
	protected long getAmountFromIntent() {
		String amountStr = intent.getStringExtra("amount");
		return DeviceInfoUtil.parseAmount(amountStr);
	}

	@Override
	protected View createView(int viewId) {
		Context context = this.context;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		int pad = DeviceInfoUtil.dpToPx(context, 10);
		LinearLayout.LayoutParams lp;

		// 固定金额

		lp = createLayoutParams(-1, -2);
		lp.bottomMargin = DeviceInfoUtil.dpToPx(context, 5);
		fixAmountView = new PayFloatFixAmount(context);
		fixAmountView.setLayoutParams(lp);
		fixAmountView.setViewId(viewId);
		fixAmountView.setAmount(getAmountFromIntent());
		// Events from the amount view are passed through unchanged, with all their params.
		fixAmountView.setActionCallback(new ViewActionCallback() {
			@Override
			public void onViewEvent(int evtType, View view, Object... params) {
				if (listener != null) {
					listener.onViewEvent(evtType, view, params);
				}
			}
		});
		root.addView(fixAmountView);

		// 已选择
		String SELECTED_IS = "尊敬的用户，您即将购买的是：";
		purchaseLabel = createLabel(context, SELECTED_IS, 2);
		root.addView(purchaseLabel);

		//游戏：
		String GAME = "游戏：" + intent.getStringExtra("app_name");
		// A missing extra is concatenated as the text "null", here and in the item and provider
		// labels.
		gameLabel = createLabel(context, GAME, 0);
		root.addView(gameLabel);

		//道具：

		String ITEM = "道具：" + intent.getStringExtra("product_name") + " X 1";
		itemLabel = createLabel(context, ITEM, 0);
		root.addView(itemLabel);

		//供应商：

		String providerText = "服务提供商：" + intent.getStringExtra("sms_compay_name");

		providerLabel = createLabel(context, providerText, 5);
		root.addView(providerLabel);


		// Choice - 其它支付方式
        lp = createLayoutParams(-1, -2);
		lp.bottomMargin = pad;

        // The same Pair serves as the current choice and as the only list entry.
        Pair item = new Pair(1073741866, "中国移动手机话费支付");
        ArrayList<Pair> others = new ArrayList<Pair>();
        others.add(item);

        creditInfoView = new PayPopupCreditInfo(context);
		creditInfoView.setViewId(viewId);

        // disable information tips line
        creditInfoView.setTipsLabel("");

        // set options
		creditInfoView.setCurrentInfo(item);
        creditInfoView.setInfoList(others, "其它支付方式");

        // set layout params
		creditInfoView.setLayoutParams(lp);

        // set callback
		creditInfoView.setActionCallback(new ViewActionCallback() {
			@Override
			public void onViewEvent(int evtType, View view, Object... params) {
				// Only event 65295 is handled. An Integer first param decides; a missing or
				// non-Integer param defaults to Integer.MAX_VALUE, which counts as enabled.
				// Example: params {0} drops the event, while params {1} or no params forward 65286
				// with no extra params.
				if (evtType == 65295) {
					int enabled = (params != null && params.length > 0 && params[0] instanceof Integer)
							? (Integer)params[0]
							: Integer.MAX_VALUE;
					if (enabled >= 1) {
						if (listener != null) {
							listener.onViewEvent(65286, view);
						}
					}
				}
			}
		});
        root.addView(creditInfoView);

		// View - 立即支付（按钮）

		lp = createLayoutParams(-1, DeviceInfoUtil.dpToPx(context, 40));
		lp.bottomMargin = pad / 2;
		payButton = new Button(context);
		payButton.setText("立即支付");
		// Enabled text is white and disabled text is light grey.
		payButton.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, },
                new int[] { 0xffffffff, 0xfff3f3f3, }));
		skin.setStateBackgroundRes(payButton, -1073741746, -1073741744, -1073741745);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14));
		// A click forwards event 65291 with the button as the view.
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewEvent(65291, payButton);
				}
			}
		});
		root.addView(payButton, lp);

		/**
		 * 版本号信息
		 **/

		lp = createLayoutParams(-1, -2);
		TextView vv = new TextView(context);
		vv.setText("版本：1.0.4");
		vv.setLayoutParams(lp);
		vv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		vv.setTextColor(0xffe9ebec);
		vv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 13.3f));
		root.addView(vv);

		return root;
	}

	public long getAmount() {
		return getAmountFromIntent();
	}

	/**
	 * Despite its name, this leaves the button enabled. It relabels the button for other payment
	 * methods, recolours it, gives it a new background and rewires it to forward 65286 with a null
	 * view, while the other-payment selector is disabled. Before createView the fields are null
	 * and this throws NullPointerException.
	 */
	public void disablePayButton() {
        creditInfoView.setEnabled(false);
		payButton.setEnabled(true);
		payButton.setText("其它支付方式");
		payButton.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, },
				new int[] { 0xff666666, 0xfff3f3f3, }));
		skin.setStateBackgroundRes(payButton, -1073741759, -1073741758, 0);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewEvent(65286, null);
				}
			}
		});
	}
}

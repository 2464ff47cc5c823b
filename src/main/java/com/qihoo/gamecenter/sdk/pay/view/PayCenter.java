package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.PayContract.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 支付中心: 订单信息, 支付方式列表(PayTypeUtils的缓存, 更新后随之刷新), 所选方式的提示和支付按钮.
 * 支付经 PayContract 发起; 离开时(关闭, 返回键, 成功后)把结果交给游戏.
 */
public class PayCenter extends LinearLayout {

	private final Activity activity;
	private final Intent intent;
	private final DrawableLoader skin;

	private final TextView amountView;
	private final LinearLayout channelList;
	private final TextView tipView;
	private final Button payButton;

	private final List<PayChannel> channels = new ArrayList<PayChannel>();
	private PayChannel selected;
	private long userInputAmount;

	private PayDialog statusDialog;
	private boolean paying;
	private int resultCode = -1;
	private boolean resultSent;

	private final PayTypeUtils.OnPayTypesUpdated typesListener = new PayTypeUtils.OnPayTypesUpdated() {
		@Override
		public void onPayTypesUpdated() {
			loadChannels();
		}
	};

	public PayCenter(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		this.skin = DrawableLoader.getInstance(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(0xfff3f3f3);
		int pad = DeviceInfoUtil.dpToPx(activity, 12f);

		// 标题栏
		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setOrientation(HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0xff3b3b3b);
		titleBar.setPadding(pad, 0, pad, 0);
		TextView title = createText(StringTable.getString(StringTable.StringKey.recharge_center), 18f, Color.WHITE);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		titleBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView close = createText("关闭", 15f, Color.WHITE);
		close.setPadding(pad, pad, 0, pad);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!paying) {
					finishWithResult();
				}
			}
		});
		titleBar.addView(close);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfoUtil.dpToPx(activity, 48f)));

		ScrollView scroll = new ScrollView(activity);
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		scroll.addView(body);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// 订单信息
		String product = intent.getStringExtra("product_name");
		body.addView(createText(String.format(StringTable.getString(StringTable.StringKey.payment_product_name),
				product != null ? product : ""), 15f, 0xff333333));
		amountView = createText("", 15f, 0xff333333);
		body.addView(amountView);

		// 支付方式
		TextView modeLabel = createText(StringTable.getString(StringTable.StringKey.recharge_mode), 15f, 0xff666666);
		modeLabel.setPadding(0, pad, 0, pad / 2);
		body.addView(modeLabel);
		channelList = new LinearLayout(activity);
		channelList.setOrientation(VERTICAL);
		body.addView(channelList);

		tipView = createText("", 13f, 0xff999999);
		tipView.setPadding(0, pad / 2, 0, pad);
		body.addView(tipView);

		payButton = new Button(activity);
		payButton.setTextColor(Color.WHITE);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 15f));
		skin.setStateBackgroundRes(payButton, -1073741746, -1073741744, -1073741745); // paybtn_default/pressed/disable
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPay();
			}
		});
		body.addView(payButton, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfoUtil.dpToPx(activity, 44f)));

		updateAmount();
		loadChannels();
	}

	/**
	 * @param amount 用户在其它界面选定的金额(分), 0为订单金额
	 */
	public void setUserInputAmount(long amount) {
		userInputAmount = amount;
		updateAmount();
		updateSelection();
	}

	public void onResume() {
		loadChannels();
	}

	/**
	 * 支付方式自带的界面返回: 360币钱包(请求码2)在结果页返回时为100, 即已支付
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 100) {
			handleResult(selected, PayStatus.SUCCESS, null);
		}
	}

	/**
	 * 返回键: 支付进行中不能离开; 可以离开时把结果交给游戏
	 *
	 * @return 是否可以离开
	 */
	public boolean canExit() {
		if (paying) {
			return false;
		}
		sendResult();
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PayTypeUtils.setOnPayTypesUpdated(typesListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		PayTypeUtils.setOnPayTypesUpdated(null);
		super.onDetachedFromWindow();
	}

	private long getAmount() {
		return userInputAmount > 0 ? userInputAmount : DeviceInfoUtil.toLong(intent.getStringExtra("amount"));
	}

	private void updateAmount() {
		amountView.setText(String.format(StringTable.getString(StringTable.StringKey.payment_amount_with_money),
				toYuan(getAmount()), "元"));
	}

	/**
	 * 支付方式: 缓存或内置的列表, 游戏给了 pay_type_definition 时只取其中的
	 */
	private void loadChannels() {
		String[] defined = intent.getStringArrayExtra("pay_type_definition");
		channels.clear();
		for (PayChannel c : PayTypeUtils.loadPayTypes(activity, intent)) {
			if (isDefined(defined, c.getCode())) {
				channels.add(c);
			}
		}
		if (!channels.contains(selected)) {
			selected = channels.isEmpty() ? null : channels.get(0);
		} else {
			selected = channels.get(channels.indexOf(selected));
		}

		channelList.removeAllViews();
		for (final PayChannel c : channels) {
			TextView row = createText(c.getName(), 16f, 0xff333333);
			int pad = DeviceInfoUtil.dpToPx(activity, 10f);
			row.setPadding(pad, pad, pad, pad);
			row.setCompoundDrawablePadding(pad);
			row.setBackgroundColor(Color.WHITE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = c;
					updateSelection();
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 1;
			channelList.addView(row, lp);
		}
		updateSelection();
		PayModuleLogger.logInfo("PayCenter", "channels --> ", channels.size());
	}

	private static boolean isDefined(String[] defined, String code) {
		if (defined == null || defined.length == 0) {
			return true;
		}
		for (String d : defined) {
			if (d != null && d.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 选中标记, 所选方式的提示和按钮; 订单金额超过该方式的限额时不能用它支付
	 */
	private void updateSelection() {
		for (int i = 0; i < channelList.getChildCount(); i++) {
			TextView row = (TextView) channelList.getChildAt(i);
			boolean checked = channels.get(i).equals(selected);
			row.setCompoundDrawablesWithIntrinsicBounds(skin.getDrawable(checked ? 1073741929 : 1073741930), null, null,
					null); // single_choice_checked / unchecked
			row.setSelected(checked);
		}
		if (selected == null) {
			tipView.setText("");
			payButton.setText(StringTable.getString(StringTable.StringKey.recharge_pay));
			payButton.setEnabled(false);
			return;
		}
		if (getAmount() > selected.getMaxMoney()) {
			tipView.setText(String.format(StringTable.getString(StringTable.StringKey.unpay_error_amount),
					selected.getMaxMoney() / 100));
			payButton.setEnabled(false);
		} else {
			tipView.setText(selected.getTip() != null ? selected.getTip() : "");
			payButton.setEnabled(true);
		}
		String action = selected.getActionText();
		payButton.setText(TextUtils.isEmpty(action) ? StringTable.getString(StringTable.StringKey.recharge_pay) : action);
	}

	private void startPay() {
		if (selected == null || paying) {
			return;
		}
		Intent payIntent = new Intent(intent);
		payIntent.putExtra("pay_amount", String.valueOf(getAmount()));
		payIntent.putExtra("bank_code", selected.getCode());
		final PayChannel channel = selected;
		PayContract.INSTANCE.startPay(activity, payIntent, channel, null, new PayContract.PayCallback() {

			@Override
			public void onStart() {
				paying = true;
				PayDialogManager.INSTANCE.showLoading(activity,
						StringTable.getString(StringTable.StringKey.pay_on_going));
			}

			@Override
			public void onResult(PayStatus status, String orderId, String errorMsg) {
				paying = false;
				PayDialogManager.INSTANCE.dismissLoading();
				handleResult(channel, status, errorMsg);
			}
		});
	}

	private void handleResult(PayChannel channel, PayStatus status, String message) {
		if (status == PayStatus.LOCERROR) {
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.show(activity, message);
			}
			return;
		}
		PayDialog dialog = createStatusDialog(channel);
		if (status == PayStatus.SUCCESS) {
			resultCode = 0;
			dialog.showStatus(0, "支付成功", "成功支付 " + toYuan(getAmount()) + " 元。");
			dialog.show(statusWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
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
	 * 结果浮层: 确定(65285)后, 已成功或已提交则离开, 失败则留在支付中心换一种方式; 联系客服(65294)
	 */
	private PayDialog createStatusDialog(PayChannel channel) {
		if (statusDialog != null) {
			statusDialog.dismiss();
		}
		final PayDialog dialog = new PayDialog(activity, intent, channel != null ? channel.getCode() : null);
		dialog.setStyle(intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281);
		dialog.setTitleEnabled(false);
		dialog.setTouchOutsideEnabled(false);
		dialog.setListener(new ViewActionCallback() {
			@Override
			public void onViewEvent(int code, View v, Object... objs) {
				if (dialog.handleEvent(code)) {
					return;
				}
				if (code == 65294) {
					QiHooPayHelper.startCustomerService(activity, intent, "2");
				} else if (code == 65285) {
					dialog.dismiss();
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

	private void finishWithResult() {
		sendResult();
		activity.finish();
	}

	private void sendResult() {
		if (!resultSent) {
			resultSent = true;
			((CallbackActivity) activity).execCallback(QiHooPayHelper.getPayResultMessage(resultCode));
		}
	}

	private TextView createText(String text, float size, int color) {
		TextView t = new TextView(activity);
		t.setText(text);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, size));
		return t;
	}

	private static String toYuan(long fen) {
		return String.format(Locale.US, "%.2f", fen / 100.0);
	}
}

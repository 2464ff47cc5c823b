/*
 * Builds the whole payment screen and keeps it in step with the channel list, the selected channel
 * and the amount. loadChannels rebuilds the list from PayTypeUtils, filtered by the game's
 * pay_type_definition. It runs on construction, on resume and whenever PayTypeUtils reports new
 * types while the view is attached. updateSelection redraws the check marks, tip, input area and
 * pay button, and recreates the ChannelForm only when the channel or amount changed, so a form's
 * queried state survives refreshes. startPay lets the form complete a copy of the intent, then
 * hands it to PayContract. The paying flag, set from the start callback until the result arrives,
 * blocks closing and a second payment, and makes canExit refuse.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.PayContract.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.explain.PayExplainDbUtils;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 支付中心: 订单信息, 支付方式列表(PayTypeUtils的缓存, 更新后随之刷新), 所选方式的提示, 输入区(ChannelForm),
 * 支付按钮和充值说明(PayExplainDbUtils). 支付经 PayContract 发起; 离开时(关闭, 返回键, 成功后)把结果交给游戏.
 */
public class PayCenter extends LinearLayout {

	/** 先玩后付的还款地址, 说明中的 {repayment_url} */
	private static final String REPAYMENT_URL = "www.mo9.com";

	private final Activity activity;
	private final Intent intent;
	private final DrawableLoader skin;

	private final TextView amountView;
	private final LinearLayout channelList;
	private final TextView tipView;
	private final LinearLayout formHolder;
	private final Button payButton;
	private final TextView explainTitle;
	private final TextView explainView;

	/**
	 * Kept parallel to channelList's children: both are built in the same order, and
	 * updateSelection pairs them by index.
	 */
	private final List<PayChannel> channels = new ArrayList<PayChannel>();
	private PayChannel selected;
	/**
	 * Zero means no amount was chosen elsewhere, so the intent's amount applies.
	 */
	private long userInputAmount;

	/** 所选渠道的输入区(没有输入的渠道为null), 它所属的渠道和金额 */
	private ChannelForm form;
	/**
	 * formChannel starts null, so the first selection always builds a form.
	 */
	private PayChannel formChannel;
	private long formAmount = -1;

	private final PayOutcome outcome;
	/**
	 * True between PayContract's onStart and onResult callbacks.
	 */
	private boolean paying;

	/**
	 * Held in a field so that one listener object is registered on attach.
	 */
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
		this.outcome = new PayOutcome(activity, intent);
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
				// Ignored during a payment so the screen is not finished while one is in flight.
				if (!paying) {
					outcome.finishWithResult();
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

		formHolder = new LinearLayout(activity);
		formHolder.setOrientation(VERTICAL);
		formHolder.setPadding(0, 0, 0, pad / 2);
		body.addView(formHolder);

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

		// 充值说明
		explainTitle = createText(StringTable.getString(StringTable.StringKey.pay_learn_more), 14f, 0xff666666);
		explainTitle.setPadding(0, pad, 0, pad / 2);
		body.addView(explainTitle);
		explainView = createText("", 13f, 0xff999999);
		body.addView(explainView);

		// loadChannels ends in updateSelection, which reads the amount and the views created
		// above, so it must come last.
		updateAmount();
		loadChannels();
	}

	/**
	 * @param amount 用户在其它界面选定的金额(分), 0为订单金额
	 */
	public void setUserInputAmount(long amount) {
		userInputAmount = amount;
		updateAmount();
		// A new amount differs from formAmount, so the form is rebuilt with it.
		updateSelection();
	}

	public void onResume() {
		loadChannels();
	}

	/**
	 * 支付方式自带的界面返回: 360币钱包(请求码2)在结果页返回时为100, 即已支付; 结果经 PayContract 交给这次支付
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			PayContract.INSTANCE.onWalletResult(resultCode);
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
		// The back-key path uses sendResult, while the close button uses finishWithResult.
		outcome.sendResult();
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached and cleared on detach, so list updates never reach a view
		// that is off screen.
		PayTypeUtils.setOnPayTypesUpdated(typesListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		PayTypeUtils.setOnPayTypesUpdated(null);
		super.onDetachedFromWindow();
	}

	private long getAmount() {
		// For example, with userInputAmount 0 and an intent amount of "600", the result is 600
		// fen, shown as 6.00.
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
			// A null or empty definition keeps every channel; otherwise codes match ignoring case.
			if (isDefined(defined, c.getCode())) {
				channels.add(c);
			}
		}
		// Relies on PayChannel.equals: an equal channel in the new list stays selected and is
		// swapped for the new list's instance, so its updated limit and tip are used; otherwise
		// the first channel is selected, or none when the list is empty.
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
			// The pixel gap lets the grey screen background show as a divider between the white
			// rows.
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
	 * 选中标记, 所选方式的提示, 输入区和按钮; 订单金额超过该方式的限额, 或输入区说还不能支付时按钮不可用
	 */
	private void updateSelection() {
		for (int i = 0; i < channelList.getChildCount(); i++) {
			TextView row = (TextView) channelList.getChildAt(i);
			// Index i is valid because loadChannels creates one row per channel in list order.
			boolean checked = channels.get(i).equals(selected);
			row.setCompoundDrawablesWithIntrinsicBounds(skin.getDrawable(checked ? 1073741929 : 1073741930), null, null,
					null); // single_choice_checked / unchecked
			row.setSelected(checked);
		}
		// With no channel, showForm clears the input area and the button is disabled.
		if (selected == null) {
			tipView.setText("");
			showForm();
			payButton.setText(StringTable.getString(StringTable.StringKey.recharge_pay));
			payButton.setEnabled(false);
			return;
		}
		// An unchanged channel and amount keep the existing form, so a card already queried or a
		// balance already fetched is not lost.
		if (!selected.equals(formChannel) || getAmount() != formAmount) {
			showForm();
		}
		if (getAmount() > selected.getMaxMoney()) {
			tipView.setText(String.format(StringTable.getString(StringTable.StringKey.unpay_error_amount),
					selected.getMaxMoney() / 100));
			payButton.setEnabled(false);
		} else {
			tipView.setText(selected.getTip() != null ? selected.getTip() : "");
			payButton.setEnabled(form == null || form.isPayable());
		}
		// Text priority is the form's text, then the channel's, then the default pay label; an
		// empty channel text also falls back to the default.
		String action = form != null ? form.getActionText() : null;
		if (action == null) {
			action = selected.getActionText();
		}
		payButton.setText(TextUtils.isEmpty(action) ? StringTable.getString(StringTable.StringKey.recharge_pay) : action);
	}

	/**
	 * 所选渠道的输入区和充值说明(内置的或上次从服务器取得的; 同时向服务器取新的)
	 */
	private void showForm() {
		formHolder.removeAllViews();
		formChannel = selected;
		formAmount = getAmount();
		// The previous form is dropped and the new one starts fresh; for example, CoinForm queries
		// the balance again.
		form = selected != null ? ChannelForm.create(activity, intent, selected, formAmount) : null;
		if (form != null) {
			form.setHost(new ChannelForm.Host() {
				@Override
				public void onFormChanged() {
					updateSelection();
				}
			});
			formHolder.addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		String explain = selected != null ? PayExplainDbUtils.loadExplain(activity, intent, selected) : null;
		if (TextUtils.isEmpty(explain)) {
			explainTitle.setVisibility(GONE);
			explainView.setText("");
		} else {
			explainTitle.setVisibility(VISIBLE);
			// Html.fromHtml ignores plain newlines, so they are turned into <br/> before parsing.
			explainView.setText(Html.fromHtml(explain.replace("{repayment_url}", REPAYMENT_URL).replace("\n", "<br/>")));
		}
	}

	private void startPay() {
		if (selected == null || paying) {
			return;
		}
		// A copy is used so that pay-specific extras do not pile up in the screen's own intent
		// across attempts.
		Intent payIntent = new Intent(intent);
		payIntent.putExtra("pay_amount", String.valueOf(getAmount()));
		payIntent.putExtra("bank_code", selected.getCode());
		// False means the form started a step, such as a card query, or showed an error; the
		// refresh picks up a changed button text.
		if (form != null && !form.prepare(payIntent)) {
			updateSelection();
			return;
		}
		// Captured so the result is reported for the channel that was paid, even if the selection
		// changes meanwhile.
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
				outcome.show(channel, status, errorMsg, getAmount());
			}
		});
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

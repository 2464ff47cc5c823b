/*
 * Shows a pay panel that charges the order amount to one of the user's active bound bank cards.
 * showCards reloads the active cards and keeps or picks the selected card. refresh redraws the
 * card picker, the limit warning and the pay button from that state, and pay hands the chosen card
 * to PayContract. While a payment runs, the paying flag blocks a second pay and also blocks
 * closing through event 65285. Each result goes to the shared PayOutcome, which also delivers the
 * game's result code when the panel closes.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.PayContract.PayStatus;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑卡支付浮层(银行卡快捷支付): 订单金额和客服, 已绑定的卡(点开列出其它的卡, 最后一项"其它支付方式"即事件 65286,
 * 参数为金额), 立即支付: 以所选的卡经 PayContract 支付(需要时输入校验码). 结果浮层之后把结果交给游戏;
 * 关闭时交给游戏未支付.
 */
public class PayDialogView extends PayComponent {

	private final Activity activity;
	private final PayChannel channel;
	/**
	 * Order amount in fen. It is compared directly with the card's order limit and sent back out
	 * as the pay_amount string.
	 */
	private final long amount;
	/**
	 * Keeps result code -1 until a payment result arrives, so closing before any attempt reports
	 * the unpaid code.
	 */
	private final PayOutcome outcome;

	/** 可用的(已激活的)绑定卡, 所选的卡 */
	private final List<BindCardInfo> cards = new ArrayList<BindCardInfo>();
	/**
	 * Null only when no active card exists, which makes refresh show the placeholder entry and
	 * disable the pay button.
	 */
	private BindCardInfo selected;
	/**
	 * True from PayCallback.onStart until onResult. It makes pay() return at once, keeps the pay
	 * button disabled in refresh and stops event 65285 from finishing.
	 */
	private boolean paying;

	private PayPopupCreditInfo cardView;
	private TextView limitView;
	private Button payButton;

	public PayDialogView(Activity activity, Intent intent, PayChannel channel) {
		super(activity, intent);
		this.activity = activity;
		this.channel = channel;
		// A missing or unparsable extra becomes whatever DeviceInfoUtil.toLong returns for it, so
		// the amount is not checked here.
		this.amount = DeviceInfoUtil.toLong(intent.getStringExtra("amount"));
		this.outcome = new PayOutcome(activity, intent);
		setCloseEnabled(true);
		setTouchOutsideEnabled(false);
	}

	public void show() {
		// Fixed 320dp width converted to pixels with the height wrapping the content, then the
		// cards are loaded and drawn.
		show(DeviceInfoUtil.dpToPx(context, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
		showCards();
	}

	/**
	 * 回到前台: 绑定的卡可能已变
	 */
	public void onResume() {
		// Reloading keeps the current selection only if a card with the same bindId is still
		// active, otherwise it falls back to the first card.
		showCards();
	}

	/**
	 * 关闭(65285)由本浮层处理: 支付进行中不能关闭, 否则把结果交给游戏; 其它事件交给监听者
	 */
	@Override
	protected void fire(int event, View v, Object... params) {
		if (event == 65285) {
			// While a payment is in flight the close event is dropped and the panel stays open, so
			// the game never gets a result before onResult.
			if (!paying) {
				// Sends the current result code (-1 if no payment finished) once and finishes the
				// activity.
				outcome.finishWithResult();
			}
		} else {
			super.fire(event, v, params);
		}
	}

	@Override
	protected View createView(int viewId) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(context, 10f);

		PayFloatFixAmount amountView = new PayFloatFixAmount(context);
		amountView.setViewId(viewId);
		amountView.setAmount(amount);
		amountView.setActionCallback(new ViewActionCallback() {
			@Override
			public void onViewEvent(int event, View v, Object... params) {
				// Any event from the amount view opens customer service; the event code and
				// parameters are ignored.
				QiHooPayHelper.startCustomerService(activity, intent, "0");
			}
		});
		root.addView(amountView);

		TextView label = new TextView(context);
		label.setText("使用已绑定的银行卡支付");
		label.setTextColor(0xff666666);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 13f));
		label.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(label);

		cardView = new PayPopupCreditInfo(context);
		cardView.setViewId(viewId);
		cardView.setTipsLabel("");
		cardView.setActionCallback(new ViewActionCallback() {
			@Override
			public void onViewEvent(int event, View v, Object... params) {
				// A missing or non-Integer first parameter becomes Integer.MAX_VALUE, which always
				// takes the else branch below.
				int index = params != null && params.length > 0 && params[0] instanceof Integer ? (Integer) params[0]
						: Integer.MAX_VALUE;
				List<BindCardInfo> others = otherCards();
				// Example: with 3 active cards and one selected, others has 2, so index 0 or 1
				// picks a card and index 2 or higher fires 65286. Picking a card returns the old
				// selection to the list, because otherCards is rebuilt on each call.
				if (index < others.size()) {
					selected = others.get(index);
					refresh();
				} else {
					// Indexes past the other cards, such as the trailing other-methods entry, ask
					// the listener for another payment method and pass the amount as a Long.
					fire(65286, v, Long.valueOf(amount));
				}
			}
		});
		root.addView(cardView);

		limitView = new TextView(context);
		limitView.setTextColor(0xffff3300);
		limitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 13f));
		limitView.setVisibility(View.GONE);
		root.addView(limitView);

		payButton = new Button(context);
		payButton.setText("立即支付");
		payButton.setTextColor(Color.WHITE);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14f));
		skin.setStateBackgroundRes(payButton, -1073741746, -1073741744, -1073741745); // paybtn_default/pressed/disable
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceInfoUtil.dpToPx(context, 40f));
		lp.topMargin = pad;
		lp.bottomMargin = pad / 2;
		root.addView(payButton, lp);
		return root;
	}

	/**
	 * 已激活的绑定卡; 所选的卡不在其中时选第一张
	 */
	private void showCards() {
		// Each element from CreditConfig.getBindCards is cast to BindCardInfo, and only active
		// cards are kept.
		cards.clear();
		for (Object o : CreditConfig.getBindCards()) {
			BindCardInfo card = (BindCardInfo) o;
			if (card.isActive()) {
				cards.add(card);
			}
		}
		BindCardInfo keep = null;
		for (BindCardInfo card : cards) {
			// Cards are matched by bindId rather than by reference. If two cards share a bindId,
			// the last one wins.
			if (selected != null && card.getBindId().equals(selected.getBindId())) {
				keep = card;
			}
		}
		// The selection is replaced by the instance held in cards, so otherCards can remove it
		// from its copy.
		selected = keep != null ? keep : cards.isEmpty() ? null : cards.get(0);
		refresh();
	}

	/**
	 * 所选的卡和其它的卡; 金额超过所选卡的单笔限额时不能用它支付
	 */
	private void refresh() {
		// The views do not exist until createView runs, so a refresh before then would hit null
		// fields.
		if (cardView == null) {
			return;
		}
		ArrayList<Pair> others = new ArrayList<Pair>();
		for (BindCardInfo card : otherCards()) {
			others.add(describe(card));
		}
		cardView.setInfoList(others, "其它支付方式");
		if (selected == null) {
			// Placeholder entry shown when no active card exists. The pay button stays disabled
			// until a card appears.
			cardView.setCurrentInfo(new Pair<Integer, String>(1073741839, "没有可用的银行卡")); // bank_icon_default
			payButton.setEnabled(false);
			limitView.setVisibility(View.GONE);
			return;
		}
		cardView.setCurrentInfo(describe(selected));
		// The test is strict: an amount equal to the limit is allowed. Example: amount 60000 with
		// limit 49999 shows "...499元..." because the limit is divided by 100 with integer
		// division.
		boolean overLimit = amount > selected.getOrderLimit();
		limitView.setText(overLimit ? "订单金额超过该卡单笔限额" + selected.getOrderLimit() / 100 + "元，请使用其它支付方式" : "");
		limitView.setVisibility(overLimit ? View.VISIBLE : View.GONE);
		// The button is enabled only when the card covers the amount and no payment is running.
		payButton.setEnabled(!overLimit && !paying);
	}

	private List<BindCardInfo> otherCards() {
		// Works on a copy so cards keeps every card. When selected is null nothing is removed,
		// since cards holds no nulls (isActive was called on each element).
		List<BindCardInfo> others = new ArrayList<BindCardInfo>(cards);
		others.remove(selected);
		return others;
	}

	private static Pair<Integer, String> describe(BindCardInfo card) {
		// Icon id comes from the bank type. The label joins bank name, card type name, " 尾号" and
		// the card's last digits.
		return new Pair<Integer, String>(BankIconUtil.getBankIconId(card.getBankType()),
				card.getBankName() + card.getCardTypeName() + " 尾号" + card.getCardLastNo());
	}

	/**
	 * 以所选的卡支付; 结果由结果浮层显示, 确定后交给游戏
	 */
	private void pay() {
		// Guards against a second tap and against an empty card list.
		if (paying || selected == null) {
			return;
		}
		// Copies the panel's intent so the pay extras do not leak into the intent that PayOutcome
		// and later calls read.
		Intent payIntent = new Intent(intent);
		payIntent.putExtra("pay_amount", String.valueOf(amount));
		payIntent.putExtra("bank_code", channel.getCode());
		payIntent.putExtra("bind_id", selected.getBindId());
		payIntent.putExtra("card_phone", selected.getCardPhone());
		payIntent.putExtra("cardtype", selected.getCardType());
		payIntent.putExtra("sub_bank_code", selected.getSubBankCode());
		PayContract.INSTANCE.startPay(activity, payIntent, channel, null, new PayContract.PayCallback() {

			@Override
			public void onStart() {
				// Marks the payment as running before the loading dialog appears, so close and pay
				// are blocked from this point.
				paying = true;
				payButton.setEnabled(false);
				PayDialogManager.INSTANCE.showLoading(activity,
						StringTable.getString(StringTable.StringKey.pay_on_going));
			}

			@Override
			public void onResult(PayStatus status, String orderId, String errorMsg) {
				// paying is cleared before refresh so the button can re-enable (unless the amount
				// is over the limit). The outcome dialog is shown last.
				paying = false;
				PayDialogManager.INSTANCE.dismissLoading();
				refresh();
				outcome.show(channel, status, errorMsg, amount);
			}
		});
	}
}

/*
 * Collects a new bank card in two stages. The first press of the pay button validates the typed
 * number and queries the server, and the reply shows the bank and card type and adds the extra
 * input rows the bank asks for. While no card is known, the button reads as a next step and stays
 * enabled. Afterwards it is enabled only if the order amount fits the card's single-payment limit.
 * A later press checks each extra field against its pattern and copies the values, with the card's
 * number, type and sub-bank code, into the pay intent. Editing the number after a query drops the
 * card and its rows, so the next press queries again.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.res.CardNumberFormatter;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 银行卡(新卡): 输入卡号, 查询卡所属的银行和卡种(CheckCardNumTask), 再按银行的要求输入姓名, 身份证号,
 * 预留手机号等(ui_fields); 订单金额不能超过该卡的单笔限额. 支付时绑定此卡, 下次可直接用它支付.
 */
class BankCardForm extends ChannelForm {

	/** 卡号最多19位 */
	private static final int CARD_DIGITS = 19;
	/** 银行要求的字段(除卡号): 名称, 标签, 提示, 格式, 格式不对时的提示 */
	private static final String[][] FIELDS = {
			{ "accname", "姓　　名：", "持卡人姓名", ".+", "请输入正确的姓名" },
			{ "idno", "身份证号：", "持卡人身份证号", "\\d{17}[\\dXx]|\\d{15}", "请输入正确身份证号" },
			{ "card_phone", "手机号码：", "银行预留手机号", "1\\d{10}", "手机号不合法" },
			{ "card_pwd", "密　　码：", "银行卡密码", "\\d{6}", "请输入6位银行卡密码" },
			{ "card_expire", "有  效  期：", "月年，如0828", "\\d{4}", "请输入正确的有效期（月年）" },
			{ "cvv2", "CVV2：", "卡背面末三位数字", "\\d{3}", "请输入卡背面末三位数字" } };
	/** 银行未给出要求时 */
	private static final String[] DEFAULT_FIELDS = { "accname", "idno", "card_phone" };

	private final CustEditText cardInput;
	private final TextView cardLabel;
	/**
	 * Extra inputs keyed by field name, in the order the server listed them, which is also the
	 * order prepare validates them; fieldRows keeps the row holding each input so resetCard can
	 * take it out.
	 */
	private final Map<String, EditText> fieldInputs = new LinkedHashMap<String, EditText>();
	private final Map<String, View> fieldRows = new LinkedHashMap<String, View>();
	/** 已查询的卡, null 为尚未查询 */
	private BindCardInfo card;

	BankCardForm(Activity activity, Intent intent, PayChannel channel, long amount) {
		super(activity, intent, channel, amount);
		cardInput = new CustEditText(activity);
		setupInput(cardInput, "请输入银行卡号", InputType.TYPE_CLASS_NUMBER, 0);
		CardNumberFormatter.getInstance().applyFormat(cardInput, CARD_DIGITS);
		addRow(StringTable.getString(StringTable.StringKey.card_num), cardInput);
		cardLabel = createText("", 14f, 0xff666666);
		cardLabel.setCompoundDrawablePadding(DeviceInfoUtil.dpToPx(activity, 6f));
		cardLabel.setVisibility(GONE);
		addLine(cardLabel);
	}

	@Override
	String getActionText() {
		// Null once a card is known lets PayCenter fall back to the channel's own button text.
		return card == null ? "下一步" : null;
	}

	@Override
	boolean isPayable() {
		// While no card is known the button must stay enabled, because pressing it is what starts
		// the query.
		return card == null || amount <= card.getSingleLimit();
	}

	@Override
	boolean prepare(Intent payIntent) {
		String digits = CardNumberFormatter.digitsOf(cardInput.getText());
		if (card != null && !digits.equals(card.getCardNumber())) {
			resetCard(); // 卡号改了, 重新查询
		}
		if (card == null) {
			if (!CardNumberFormatter.isCardNumber(digits)) {
				showError(StringTable.getString(StringTable.StringKey.error_card_num));
			} else {
				showError(null);
				checkCard(digits);
			}
			// Returns false in both branches: either an error is shown, or the query runs and
			// showCard fills in the form later.
			return false;
		}
		for (Map.Entry<String, EditText> e : fieldInputs.entrySet()) {
			String[] field = field(e.getKey());
			String value = e.getValue().getText().toString().trim();
			// Values are trimmed before matching; for idno, 17 digits followed by X pass, as do
			// exactly 15 digits, while 16 digits fail.
			if (!value.matches(field[3])) {
				showError(field[4]);
				e.getValue().requestFocus();
				return false;
			}
			payIntent.putExtra(e.getKey(), value);
		}
		showError(null);
		payIntent.putExtra("card_no", card.getCardNumber());
		payIntent.putExtra("cardtype", card.getCardType());
		payIntent.putExtra("sub_bank_code", card.getSubBankCode());
		payIntent.putExtra("need_bind", "1");
		return true;
	}

	/**
	 * 查询卡号: 银行不支持或卡号不对时给出服务器的提示; 否则显示银行和卡种, 以及银行要求输入的字段
	 */
	private void checkCard(final String digits) {
		PayDialogManager.INSTANCE.showLoading(activity, "正在查询银行卡信息...");
		new CheckCardNumTask(activity, new HttpAsyncTask.ResultListener<CheckCardNumTask.CheckCardNumResult>() {

			@Override
			public void onResult(int code, String message, CheckCardNumTask.CheckCardNumResult value) {
				// A transport error shows the task's message; a failed reply shows the server's
				// error text, or the generic card-number error when there is no reply; a reply
				// without a card type counts as an unsupported card.
				PayDialogManager.INSTANCE.dismissLoading();
				if (code != 0) {
					showError(message);
				} else if (value == null || !value.isSuccess()) {
					showError(value != null ? value.getErrorMsg() : StringTable.getString(StringTable.StringKey.error_card_num));
				} else if (value.getCardInfo() == null || TextUtils.isEmpty(value.getCardInfo().getCardType())) {
					showError("暂不支持该卡，请换一张银行卡");
				} else if (digits.equals(CardNumberFormatter.digitsOf(cardInput.getText()))) {
					showCard(value.getCardInfo(), digits);
				}
			}
		}).execute(new String[] { qid(), accessToken(), digits });
	}

	private void showCard(BindCardInfo info, String digits) {
		card = info;
		if (TextUtils.isEmpty(card.getCardNumber())) {
			// Falls back to the queried digits when the reply omits the number, because prepare
			// both compares against and sends card.getCardNumber().
			card.setCardNumber(digits);
		}
		cardLabel.setText(card.getBankName() + " " + card.getCardTypeName());
		cardLabel.setCompoundDrawablesWithIntrinsicBounds(BankIconUtil.getBankIcon(activity, card.getBankType()), null,
				null, null);
		cardLabel.setVisibility(VISIBLE);
		// Names not found in FIELDS are skipped, and a name already shown is not added twice.
		String[] names = card.getUiFields() != null ? card.getUiFields() : DEFAULT_FIELDS;
		for (String name : names) {
			String[] field = field(name);
			if (field != null && !fieldInputs.containsKey(name)) {
				EditText input = new EditText(activity);
				// Name and ID number get a text keyboard, since the ID may end in X; the rest are
				// numeric, and the card password is also masked.
				int type = "accname".equals(name) || "idno".equals(name) ? InputType.TYPE_CLASS_TEXT
						: InputType.TYPE_CLASS_NUMBER;
				if ("card_pwd".equals(name)) {
					type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				}
				setupInput(input, field[2], type, 0);
				fieldInputs.put(name, input);
				addRow(field[1], input);
				// addRow wraps the input in a new row layout, so its parent is that row, which is
				// the unit removeLine takes out.
				fieldRows.put(name, (View) input.getParent());
			}
		}
		if (amount > card.getSingleLimit()) {
			// The limit is in fen and divided with integer division, so 50099 shows as 500 yuan.
			showError("订单金额超过该卡单笔限额" + card.getSingleLimit() / 100 + "元，请使用其它支付方式");
		} else {
			showError(null);
		}
		changed();
	}

	/**
	 * 回到查询卡号之前
	 */
	private void resetCard() {
		// Both maps must be cleared because showCard skips names already present; stale entries
		// would keep the new card's inputs from being created.
		card = null;
		cardLabel.setVisibility(GONE);
		for (View row : fieldRows.values()) {
			removeLine(row);
		}
		fieldRows.clear();
		fieldInputs.clear();
		showError(null);
		changed();
	}

	private static String[] field(String name) {
		for (String[] f : FIELDS) {
			if (f[0].equals(name)) {
				return f;
			}
		}
		return null;
	}
}

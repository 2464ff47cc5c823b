/*
 * Builds one recharge-record row: a summary line that is always shown and a detail block that
 * starts hidden. bindRecord fills the summary and expands the row when asked. expand fills the
 * details from the record and from the intent's user id, and sets the expanded flag. collapse only
 * hides the details and clears the flag, leaving their text in place until the next expand.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;

import java.util.Locale;

/**
 * 充值记录列表的一行: 商品, 金额, 结果; 展开后是订单详情(订单号, 订单账号, 充值方式, 金额)和结果说明.
 */
public class PayRecordListItemView extends LinearLayout {

	private final Intent intent;

	private final TextView productView;
	private final TextView amountView;
	private final TextView statusView;
	private final LinearLayout detailView;
	private final TextView orderView;
	private final TextView accountView;
	private final TextView modeView;
	private final TextView detailAmountView;
	private final TextView tipView;

	private boolean expanded;

	public PayRecordListItemView(Context context, Intent intent) {
		super(context);
		this.intent = intent;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// 10dp padding; half of it separates the detail block and the tip line.
		int pad = DeviceInfoUtil.dpToPx(context, 10f);
		setPadding(pad, pad, pad, pad);

		LinearLayout summary = new LinearLayout(context);
		summary.setOrientation(HORIZONTAL);
		summary.setGravity(Gravity.CENTER_VERTICAL);
		productView = createText(15f, 0xff333333);
		// Zero width with weight 1 gives the product name the leftover width, while amount and
		// status keep their natural width.
		summary.addView(productView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		amountView = createText(15f, 0xff333333);
		amountView.setPadding(pad, 0, pad, 0);
		summary.addView(amountView);
		// Starts green; bindRecord sets the colour again for each record.
		statusView = createText(14f, 0xff019a35);
		summary.addView(statusView);
		addView(summary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		detailView = new LinearLayout(context);
		detailView.setOrientation(VERTICAL);
		detailView.setPadding(0, pad / 2, 0, 0);
		orderView = addDetail();
		accountView = addDetail();
		modeView = addDetail();
		detailAmountView = addDetail();
		tipView = addDetail();
		tipView.setPadding(0, pad / 2, 0, 0);
		// Hidden until expand fills the detail text.
		detailView.setVisibility(GONE);
		addView(detailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示记录; 记录已标为展开, 或是要展开的订单(expandedId)时展开
	 */
	public void bindRecord(PayRecord record, long expandedId) {
		if (record == null) {
			return;
		}
		productView.setText(record.getProductName());
		amountView.setText(toYuan(record.getAmount()) + StringTable.getString(StringTable.StringKey.yuan));
		statusView.setText(StringTable.getString(record.isSuccess() ? StringTable.StringKey.pay_success_record
				: StringTable.StringKey.pay_fail_record));
		statusView.setTextColor(record.isSuccess() ? 0xff019a35 : 0xffe4393c);
		// An expandedId of 0 or less never matches, so only a positive id or the record's own
		// expanded flag opens the details.
		if (record.isExpanded() || (expandedId > 0 && record.getId() == expandedId)) {
			expand(record);
		}
	}

	public void expand(PayRecord record) {
		if (record == null) {
			return;
		}
		orderView.setText(StringTable.getString(StringTable.StringKey.order_num) + record.getId());
		// A missing user id extra shows as an empty account.
		String account = intent.getStringExtra("qihoo_user_id");
		accountView.setText(StringTable.getString(StringTable.StringKey.order_account) + (account != null ? account : ""));
		modeView.setText(StringTable.getString(StringTable.StringKey.recharge_mode) + record.getBankName());
		detailAmountView.setText(StringTable.getString(StringTable.StringKey.recharge_record_ammount)
				+ toYuan(record.getAmount()) + StringTable.getString(StringTable.StringKey.yuan));
		if (record.isSuccess()) {
			// The success template receives three arguments: the amount in yuan, an empty string
			// and the product name.
			tipView.setText(String.format(StringTable.getString(StringTable.StringKey.pay_succeed_tip),
					toYuan(record.getAmount()), "", record.getProductName()));
		} else {
			tipView.setText(StringTable.getString(StringTable.StringKey.pay_failed_tip) + "请返回游戏重新下单。");
		}
		detailView.setVisibility(VISIBLE);
		expanded = true;
	}

	public void collapse() {
		detailView.setVisibility(GONE);
		expanded = false;
	}

	public boolean isExpanded() {
		return expanded;
	}

	private TextView addDetail() {
		TextView t = createText(13f, 0xff666666);
		detailView.addView(t);
		return t;
	}

	private TextView createText(float size, int color) {
		TextView t = new TextView(getContext());
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(getContext(), size));
		return t;
	}

	/**
	 * Converts fen to yuan with two decimals, for example 1999 to "19.99". Locale.US keeps the dot
	 * separator.
	 */
	private static String toYuan(long fen) {
		return String.format(Locale.US, "%.2f", fen / 100.0);
	}
}

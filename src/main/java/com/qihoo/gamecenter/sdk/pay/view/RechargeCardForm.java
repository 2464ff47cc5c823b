/*
 * Builds a recharge-card pay form from the channel's option strings, which become face values in
 * fen. Only values not below the order amount are offered, in a three-column grid, and the card
 * number and password come from two numeric inputs. Tapping a grid cell records its face value,
 * and prepare checks the selection and both inputs before writing all three into the pay intent.
 * When no face qualifies, the form shows an error at once and reports itself unpayable.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.PaySelectorGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡: 选面值(渠道的面值中不小于订单金额的), 输入卡号和密码.
 */
class RechargeCardForm extends ChannelForm {

	/**
	 * Kept in option order, so a grid position indexes straight into this list.
	 */
	private final List<Long> faces = new ArrayList<Long>();
	private final EditText numberInput;
	private final EditText passwordInput;
	/** 所选面值(分), 未选时为 -1 */
	private long face = -1;

	RechargeCardForm(Activity activity, Intent intent, PayChannel channel, long amount) {
		super(activity, intent, channel, amount);
		String[] options = channel.getOptions();
		for (int i = 0; options != null && i < options.length; i++) {
			// For example, with an amount of 3000 and options 1000, 3000 and 5000, only 3000 and
			// 5000 are kept.
			long value = DeviceInfoUtil.toLong(options[i]);
			if (value >= amount) {
				faces.add(Long.valueOf(value));
			}
		}
		if (faces.isEmpty()) {
			// The grid row is then omitted, so face stays -1 and isPayable returns false.
			showError("没有不小于订单金额的面值，请使用其它支付方式");
		} else {
			addRow(StringTable.getString(StringTable.StringKey.denomination_tip), createGrid());
		}
		numberInput = setupInput(new EditText(activity),
				StringTable.getString(StringTable.StringKey.reinput_card_num), InputType.TYPE_CLASS_NUMBER, 19);
		addRow(StringTable.getString(StringTable.StringKey.card_num), numberInput);
		passwordInput = setupInput(new EditText(activity),
				StringTable.getString(StringTable.StringKey.reinput_card_password), InputType.TYPE_CLASS_NUMBER, 21);
		addRow(StringTable.getString(StringTable.StringKey.password), passwordInput);
	}

	@Override
	boolean isPayable() {
		return !faces.isEmpty();
	}

	@Override
	boolean prepare(Intent payIntent) {
		String number = numberInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Checks run selection first, then card number, then password, and only the first failure
		// is shown.
		if (face < 0) {
			showError(StringTable.getString(StringTable.StringKey.card_money_choice));
		} else if (number.length() == 0) {
			showError(StringTable.getString(StringTable.StringKey.reinput_card_num));
		} else if (password.length() == 0) {
			showError(StringTable.getString(StringTable.StringKey.reinput_card_password));
		} else {
			// Clears any earlier error before the intent is filled.
			showError(null);
			payIntent.putExtra("card_number", number);
			payIntent.putExtra("card_pwd", password);
			// The face is sent in fen as a decimal string, so 5000 becomes "5000".
			payIntent.putExtra("card_amount", String.valueOf(face));
			return true;
		}
		return false;
	}

	/**
	 * 面值表格: 每格"N元", 选中的一格高亮
	 */
	private View createGrid() {
		String[] items = new String[faces.size()];
		for (int i = 0; i < items.length; i++) {
			// Integer division gives whole yuan, so 10000 fen is shown as "100元".
			items[i] = faces.get(i) / 100 + "元";
		}
		PaySelectorGrid grid = new PaySelectorGrid(activity);
		grid.setColumnCount(3);
		grid.setSelectorFactory(new PaySelectorGrid.SelectorFactory() {

			@Override
			public View createItemView(View boundChild, String itemName, int position) {
				// A bound child that is already a TextView is reused; otherwise a new text view is
				// created.
				TextView item = boundChild instanceof TextView ? (TextView) boundChild : createText("", 14f, 0xff333333);
				item.setText(itemName);
				item.setGravity(Gravity.CENTER);
				item.setBackgroundColor(0xffffffff);
				return item;
			}

			@Override
			public boolean onItemSelected(View itemView, String itemName, int position) {
				// position follows the items array, which was built from faces in the same order.
				face = faces.get(position).longValue();
				itemView.setBackgroundColor(0xffffe0c0);
				itemView.setSelected(true);
				return true;
			}

			@Override
			public Pair getSelectedInfo() {
				return null; // 没有额外项
			}

			@Override
			public View getExtraView() {
				return null;
			}

			@Override
			public boolean onItemDeselected(View itemView, String itemName, int position) {
				// Restores the unselected white background and clears the selected state; face
				// keeps its last value.
				itemView.setBackgroundColor(0xffffffff);
				itemView.setSelected(false);
				return true;
			}
		});
		grid.bindData(items);
		return grid;
	}
}

/*
 * Puts the tapped list entry's text into the panel's selector, then closes the overlay.
 */
package com.zentero.qcoinpay;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选中列表中的一项:显示在选择框中,收起列表.
 */
final class OptionItemClickListener implements AdapterView.OnItemClickListener {
	final SetPwdPanel panel;
	final OptionAdapter adapter;

	OptionItemClickListener(SetPwdPanel panel, OptionAdapter adapter) {
		this.panel = panel;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be Strings, or this cast throws.
		panel.optionSelector.setText((String) adapter.getItem(position));
		panel.hideOverlay();
	}
}

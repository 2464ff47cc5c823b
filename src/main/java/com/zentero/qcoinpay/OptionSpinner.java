/*
 * Single-line TextView whose shown text is matched against the options array to recover the
 * selected index.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 显示选中的一项(列表由设置支付密码页面弹出).
 */
final class OptionSpinner extends TextView {

	private String[] options = new String[0];

	OptionSpinner(Activity activity) {
		super(activity);
		setSingleLine();
		setGravity(Gravity.CENTER_VERTICAL);
	}

	void setOptions(String[] options) {
		this.options = options;
	}

	/** @return 选中项的下标,未选中时为 -1 */
	int getSelection() {
		String text = getText().toString();
		for (int i = 0; i < options.length; i++) {
			// Needs an exact string match. The first equal entry wins, and before setOptions the
			// empty array always gives -1.
			if (options[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}
}

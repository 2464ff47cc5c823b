/*
 * Mutable holder grouping one list row's text view and icon view. Both fields start null.
 */
package com.zentero.qcoinpay;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的控件.
 */
final class ItemHolder {
	TextView textView;
	ImageView iconView;
}

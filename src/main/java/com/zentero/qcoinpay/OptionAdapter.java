/*
 * Adapter that shows each string of a fixed array as one padded grey TextView row. An item's id is
 * its position.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 选项列表(安全问题),每项一行文字.
 */
final class OptionAdapter extends BaseAdapter {
	private final Activity activity;
	private final String[] options;

	OptionAdapter(Activity activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int position) {
		return options[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a TextView made here. Styling is applied only when a
		// view is created, while the text is set on every call.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(activity);
			int padding = PPUtils.dpToPx(activity, 10);
			view.setPadding(padding, padding, padding, padding);
			view.setTextColor(0xFF333333);
			view.setTextSize(14);
		}
		view.setText(options[position]);
		return view;
	}
}

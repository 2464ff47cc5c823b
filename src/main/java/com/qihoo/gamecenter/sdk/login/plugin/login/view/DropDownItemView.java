/*
 * Builds one horizontal row for the drop-down account list: a weighted, single-line name label
 * that fills the width and a fixed-width "×" label on the right. Callers create a row for a layout
 * flag and bind it through setItem, which stores the name and listener that both click handlers
 * read, so clicks before the first setItem do nothing. getRowHeight is static so list code can
 * size itself the same way the row does.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

/**
 * 下拉帐号列表中的一行：帐号名(点击选中)和删除按钮
 */
public class DropDownItemView extends LinearLayout {

	/** 横屏行高较小，给软键盘留出空间 */
	public static final String LAYOUT_LANDSCAPE = "landscape";
	/**
	 * Any flag other than LAYOUT_LANDSCAPE, including this one or null, gets the 44 dp height.
	 */
	public static final String LAYOUT_PORTRAIT = "portrait";

	/**
	 * 列表项的操作
	 */
	public interface ItemActionListener {
		/** 选中一项 */
		public void onItemSelected(String text);

		/** 删除一项 */
		public void onItemDeleted(String text);
	}

	private final TextView textView;
	private final TextView deleteView;
	/**
	 * Name reported to the listener; set only by setItem.
	 */
	private String text;
	/**
	 * May be null; both click handlers check it before calling.
	 */
	private ItemActionListener listener;

	public DropDownItemView(Context context, String layoutFlag) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Uses AbsListView.LayoutParams because the row lives inside a list view; the height is a
		// fixed pixel value from getRowHeight.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight(context, layoutFlag)));
		int padding = Utils.dpToPx(context, 10.0F);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		textView.setTextColor(Color.rgb(51, 51, 51));
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(padding, 0, padding, 0);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemSelected(text);
				}
			}
		});
		// Width 0 with weight 1 gives the name all the space left after the delete label, so a
		// long name ellipsizes instead of pushing the "×" off the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1.0F;
		addView(textView, lp);

		deleteView = new TextView(context);
		deleteView.setText("×");
		deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize18);
		deleteView.setTextColor(Color.rgb(153, 153, 153));
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setPadding(padding, 0, padding, 0);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemDeleted(text);
				}
			}
		});
		addView(deleteView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @return 一行的高度(像素)
	 */
	public static int getRowHeight(Context context, String layoutFlag) {
		// Calling equals on the constant keeps a null flag safe. For example, "landscape" gives 36
		// dp and anything else gives 44 dp, and both are converted to pixels for this context.
		return Utils.dpToPx(context, LAYOUT_LANDSCAPE.equals(layoutFlag) ? 36.0F : 44.0F);
	}

	/**
	 * @param text 帐号名
	 * @param selected 当前选中的帐号名，与text相同时加粗显示
	 */
	public void setItem(String text, String selected, ItemActionListener listener) {
		this.text = text;
		this.listener = listener;
		textView.setText(text);
		// A null name never counts as selected, even when selected is also null. The else branches
		// reset the bold face and the background, which matters when an already-selected row is
		// bound to a new name.
		boolean isSelected = text != null && text.equals(selected);
		textView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		setBackgroundColor(isSelected ? Color.rgb(238, 238, 238) : Color.WHITE);
	}
}

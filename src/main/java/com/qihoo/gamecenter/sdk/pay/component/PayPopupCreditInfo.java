/*
 * Expandable selector for the payment method. Tapping the current row toggles a hidden list of
 * rows built by setInfoList; tapping a row collapses the list and sends its index. Both paths read
 * rowHeight: createRow uses it when rows are made, and setViewId rewrites it on rows that already
 * exist, so setViewId and setInfoList can be called in either order. Disabling the view collapses
 * the list and stops it from reopening.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.ArrayList;

/**
 * 支付方式选择: 显示当前的支付方式(图标和名称), 点开后列出可选的方式和"其它支付方式"一项.
 * 选中第 i 项时以事件 65295 通知, 参数为 Integer i(列表之后的"其它支付方式"一项为列表长度).
 */
public class PayPopupCreditInfo extends LinearLayout {

	private final DrawableLoader skin;
	private final TextView tipsView;
	private final LinearLayout currentRow;
	private final ImageView currentIcon;
	private final TextView currentText;
	private final ImageView arrow;
	private final LinearLayout listView;
	private ViewActionCallback callback;
	/**
	 * Row height in pixels, 36dp by default; setViewId changes it.
	 */
	private int rowHeight;

	public PayPopupCreditInfo(Context context) {
		super(context);
		setOrientation(VERTICAL);
		skin = DrawableLoader.getInstance(context);
		rowHeight = DeviceInfoUtil.dpToPx(context, 36f);

		tipsView = new TextView(context);
		tipsView.setTextColor(0xff999999);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 12f));
		// Hidden until setTipsLabel gives non-empty text.
		tipsView.setVisibility(GONE);
		addView(tipsView);

		currentRow = new LinearLayout(context);
		currentRow.setOrientation(HORIZONTAL);
		currentRow.setGravity(Gravity.CENTER_VERTICAL);
		skin.setStateBackgroundRes(currentRow, -1073741756, -1073741755, -1073741756); // pay_float_selector_bg_d/p
		currentIcon = new ImageView(context);
		currentText = createText(context);
		arrow = new ImageView(context);
		arrow.setImageDrawable(skin.getDrawable(1073741825)); // arrow_down
		int icon = DeviceInfoUtil.dpToPx(context, 24f);
		currentRow.addView(currentIcon, new LayoutParams(icon, icon));
		currentRow.addView(currentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		currentRow.addView(arrow, new LayoutParams(icon, icon));
		currentRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles from the list's current visibility; setExpanded refuses to open the list
				// while the view is disabled.
				setExpanded(listView.getVisibility() != VISIBLE);
			}
		});
		addView(currentRow, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

		listView = new LinearLayout(context);
		listView.setOrientation(VERTICAL);
		listView.setVisibility(GONE);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param viewId 浮层样式: 65281 竖屏时行高一些
	 */
	public void setViewId(int viewId) {
		rowHeight = DeviceInfoUtil.dpToPx(getContext(), viewId == 65281 ? 44f : 36f);
		// Changes the existing params in place, then requestLayout applies the new height without
		// rebuilding any rows.
		currentRow.getLayoutParams().height = rowHeight;
		for (int i = 0; i < listView.getChildCount(); i++) {
			listView.getChildAt(i).getLayoutParams().height = rowHeight;
		}
		requestLayout();
	}

	/**
	 * @param tips 提示, 空串为不显示
	 */
	public void setTipsLabel(String tips) {
		tipsView.setText(tips);
		tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
	}

	/**
	 * @param info 当前支付方式: (图标id, 名称)
	 */
	public void setCurrentInfo(Pair<Integer, String> info) {
		// info must not be null, and info.first is unboxed, so its icon id must not be null
		// either.
		currentIcon.setImageDrawable(skin.getDrawable(info.first));
		currentText.setText(info.second);
	}

	/**
	 * @param infos 可选的支付方式: (图标id, 名称)
	 * @param title 列表最后一项"其它支付方式"的文字
	 */
	public void setInfoList(ArrayList<Pair> infos, String title) {
		// Old rows are removed so repeated calls do not append duplicates.
		listView.removeAllViews();
		int index = 0;
		// Raw Pair: first must be an Integer and second a String, or the casts throw
		// ClassCastException.
		for (Pair p : infos) {
			listView.addView(createRow((Integer) p.first, (String) p.second, index++));
		}
		// This extra row gets index infos.size(); with three methods, indices 0 to 2 are the
		// methods and 3 is this row.
		listView.addView(createRow(1073741891, title, index)); // pay_float_other_way_icon
	}

	public void setActionCallback(ViewActionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		currentRow.setEnabled(enabled);
		// INVISIBLE rather than GONE, so the arrow keeps its space and the text keeps its width.
		arrow.setVisibility(enabled ? VISIBLE : INVISIBLE);
		if (!enabled) {
			setExpanded(false);
		}
	}

	private void setExpanded(boolean expanded) {
		// Collapsing is always allowed; only opening depends on the enabled state.
		if (expanded && !isEnabled()) {
			return;
		}
		listView.setVisibility(expanded ? VISIBLE : GONE);
		arrow.setImageDrawable(skin.getDrawable(expanded ? 1073741828 : 1073741825)); // arrow_up / arrow_down
	}

	private View createRow(int iconId, String text, final int index) {
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		skin.setStateBackgroundRes(row, -1073741756, -1073741755, -1073741756);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(skin.getDrawable(iconId));
		int size = DeviceInfoUtil.dpToPx(context, 24f);
		row.addView(icon, new LayoutParams(size, size));
		TextView t = createText(context);
		t.setText(text);
		row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses before notifying, so the listener sees the list closed.
				setExpanded(false);
				if (callback != null) {
					callback.onViewEvent(65295, v, Integer.valueOf(index));
				}
			}
		});
		// The params are set on the row itself so setViewId can later change their height.
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		return row;
	}

	private static TextView createText(Context context) {
		TextView t = new TextView(context);
		int pad = DeviceInfoUtil.dpToPx(context, 8f);
		t.setPadding(pad, 0, pad, 0);
		t.setTextColor(0xff333333);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(context, 14f));
		return t;
	}
}

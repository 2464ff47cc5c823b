/*
 * Loading overlay: a spinner above a tip line, centered in a frame that fills its parent. While
 * visible it consumes every touch, so the controls beneath it get no clicks. show and hide only
 * toggle visibility, and show also raises the view above its siblings.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

/**
 * 加载中的提示：转圈和一行文字，盖满所在的布局，显示时挡住下面的点击
 */
public class ProgressView extends FrameLayout {

	private final TextView tipsView;

	public ProgressView(Context context) {
		super(context);
		// The parent's addView may replace these; FormLayout adds it with MATCH_PARENT width and
		// WRAP_CONTENT height.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.addView(new ProgressBar(context));
		tipsView = new TextView(context);
		tipsView.setTextColor(Color.WHITE);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.tipText);
		tipsView.setPadding(0, Utils.dpToPx(context, 8.0F), 0, 0);
		box.addView(tipsView);
		addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes each touch event, so views behind it never receive
				// clicks.
				return true;
			}
		});
	}

	public void setViewTips(String tips) {
		tipsView.setText(tips);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Moves this view to the last place among its parent's children so it draws above its
		// siblings; in a LinearLayout parent it is also laid out last.
		bringToFront();
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}

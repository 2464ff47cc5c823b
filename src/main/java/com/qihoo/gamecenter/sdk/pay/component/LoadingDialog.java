/*
 * Assembles the dialog's layout from stored settings each time show() runs. The layout is an
 * optional bold title, a body view (a styled message or any caller view) and a row of up to three
 * equal-width buttons in left, single, right order. Setters only record values, so they take
 * effect at the next show(). The static current field is set by show() and cleared by dismiss(),
 * and each button click calls dismiss() before the caller's listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付模块的模态对话框: 可选标题, 一段文字(或自定义内容), 一个或左右两个按钮.
 * 按钮点击后对话框关闭. 同一时间显示的最后一个可由 getCurrent() 取得.
 */
public class LoadingDialog extends Dialog {

	/** 唯一按钮的背景: paybtn_default, paybtn_pressed, paybtn_disable */
	private static final int[] GSR_BUTTON = { -1073741746, -1073741744, -1073741745 };

	/**
	 * Cleared in dismiss() only while it still points at this instance, so dismissing an older
	 * dialog never clears a newer one.
	 */
	private static LoadingDialog current;

	private final Activity activity;
	/**
	 * Only the value 65281 changes the layout, by capping the body width in fitWidth.
	 */
	private int style = PayComponent.STYLE_LANDSCAPE;
	private boolean titleEnabled = true;
	private CharSequence title;
	private int gravity = Gravity.NO_GRAVITY;
	/**
	 * Zero means no image, and buildContent paints the root white instead.
	 */
	private int contentBackground;

	private View body;
	private int bodyWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int bodyHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private Button singleButton;
	private Button leftButton;
	private Button rightButton;

	public LoadingDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		// Window features must be requested before content is set, so this happens in the
		// constructor; any title is drawn inside the content instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * @return 最后显示且未关闭的对话框, 没有时为null
	 */
	public static LoadingDialog getCurrent() {
		return current;
	}

	/**
	 * @param style 65282 横屏, 65281 竖屏(内容宽度不超过屏宽)
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public void setTitleEnabled(boolean enabled) {
		this.titleEnabled = enabled;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the text; with the window title feature off, it appears only if buildContent
		// adds its own title view.
		this.title = title;
	}

	/**
	 * @param gravity 对话框在屏幕上的位置, Gravity.NO_GRAVITY 为默认(居中)
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * @param resId 对话框背景(支付资源包中的图片id)
	 */
	public void setContentBackground(int resId) {
		this.contentBackground = resId;
	}

	/**
	 * @return 一段文字的视图
	 */
	public View createMessageView(String message, int gravity) {
		TextView v = new TextView(activity);
		int pad = DeviceInfoUtil.dpToPx(activity, 15f);
		v.setPadding(pad, pad, pad, pad);
		v.setGravity(gravity);
		v.setText(message);
		v.setTextColor(0xff333333);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 15f));
		v.setLineSpacing(0f, 1.2f);
		return v;
	}

	/**
	 * 以一段文字为内容
	 */
	public void setMessage(String message, int gravity, FrameLayout.LayoutParams layoutParams) {
		View v = createMessageView(message, gravity);
		// Without layout params the message wraps its content both ways; only width and height are
		// read from the params, while margins and gravity are ignored.
		setBody(v, layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT,
				layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 自定义内容及其大小
	 */
	public void setBody(View view, int width, int height) {
		this.body = view;
		this.bodyWidth = width;
		this.bodyHeight = height;
	}

	/**
	 * 唯一的按钮
	 */
	public void setButton(String text, View.OnClickListener listener) {
		// Uses the fixed default background set, which also gives this button white text in
		// createButton.
		singleButton = createButton(text, listener, GSR_BUTTON);
	}

	/**
	 * @param bg 背景图片id: 正常, 按下[, 不可用]
	 */
	public void setLeftButton(String text, View.OnClickListener listener, int... bg) {
		leftButton = createButton(text, listener, bg);
	}

	/**
	 * @param bg 背景图片id: 正常, 按下[, 不可用]
	 */
	public void setRightButton(String text, View.OnClickListener listener, int... bg) {
		rightButton = createButton(text, listener, bg);
	}

	/**
	 * @return 是否已关闭(或未能显示)
	 */
	public boolean isClosed() {
		// Also true before the first show() and after show() returned early for a finishing
		// activity.
		return !isShowing();
	}

	@Override
	public void show() {
		// A dialog needs a live activity window, so nothing is shown here and current keeps its
		// earlier value.
		if (activity.isFinishing()) {
			PayModuleLogger.logWarn("LoadingDialog", "activity is finishing, not shown");
			return;
		}
		// Content is rebuilt on every call, so setter changes made between two showings appear on
		// the next one.
		setContentView(buildContent());
		if (gravity != Gravity.NO_GRAVITY) {
			getWindow().setGravity(gravity);
		}
		super.show();
		// Assigned only after super.show() returns, so a show that throws leaves the earlier
		// dialog as current.
		current = this;
	}

	@Override
	public void dismiss() {
		// Cleared before super.dismiss(), so current is reset even if the platform call throws.
		if (current == this) {
			current = null;
		}
		try {
			// Any exception from the platform dismiss is logged and swallowed, so callers,
			// including button clicks, need no error handling.
			super.dismiss();
		} catch (Exception e) {
			PayModuleLogger.logError("LoadingDialog", e.toString());
		}
	}

	private Button createButton(String text, final View.OnClickListener listener, int[] bg) {
		Button b = new Button(activity);
		b.setText(text);
		// Text is white only when the first background id equals the default set's first id; the
		// single button always matches, while left or right buttons get gray 0xff666666 text
		// unless given that same id.
		b.setTextColor(bg != null && bg.length > 0 && bg[0] == GSR_BUTTON[0] ? Color.WHITE : 0xff666666);
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 14f));
		// With fewer than two ids no background is set; with exactly two, the normal image also
		// serves as the disabled state.
		if (bg != null && bg.length >= 2) {
			DrawableLoader.getInstance(activity).setStateBackgroundRes(b, bg[0], bg[1], bg.length > 2 ? bg[2] : bg[0]);
		}
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first makes isClosed() already true inside the listener, and a dialog
				// the listener shows stays current because dismiss only clears current while it
				// equals this.
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return b;
	}

	private View buildContent() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		if (contentBackground != 0) {
			DrawableLoader.getInstance(activity).setBackgroundRes(root, contentBackground);
		} else {
			root.setBackgroundColor(Color.WHITE);
		}

		if (titleEnabled && title != null) {
			TextView t = new TextView(activity);
			int pad = DeviceInfoUtil.dpToPx(activity, 12f);
			t.setPadding(pad, pad, pad, 0);
			t.setText(title);
			t.setTextColor(0xff333333);
			t.setTypeface(Typeface.DEFAULT_BOLD);
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 17f));
			root.addView(t);
		}

		if (body != null) {
			// A view can have only one parent, and the body is still attached to the previous
			// showing's root, so it is detached before being added again.
			if (body.getParent() instanceof ViewGroup) {
				((ViewGroup) body.getParent()).removeView(body);
			}
			root.addView(body, new LinearLayout.LayoutParams(fitWidth(bodyWidth), bodyHeight));
		}

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int pad = DeviceInfoUtil.dpToPx(activity, 10f);
		buttons.setPadding(pad, pad / 2, pad, pad);
		// Null slots are skipped; each present button gets width 0 and weight 1, so two buttons
		// split the row in halves and a lone button fills it.
		for (Button b : new Button[] { leftButton, singleButton, rightButton }) {
			if (b != null) {
				if (b.getParent() instanceof ViewGroup) {
					((ViewGroup) b.getParent()).removeView(b);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(activity, 40f), 1f);
				lp.leftMargin = pad / 2;
				lp.rightMargin = pad / 2;
				buttons.addView(b, lp);
			}
		}
		// The whole button row is left out when no button was set.
		if (buttons.getChildCount() > 0) {
			root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}

	/**
	 * 竖屏时内容宽度不超过屏宽(两侧各留16dp)
	 */
	private int fitWidth(int width) {
		// Non-positive widths are the MATCH_PARENT and WRAP_CONTENT constants and pass through
		// unchanged, as does any width in landscape style.
		if (style != 65281 || width <= 0) {
			return width;
		}
		// For example, with widthPixels 1080 and dpToPx returning 96 for 32dp, max is 984, so a
		// requested 1200 becomes 984 while 600 stays 600.
		int max = activity.getResources().getDisplayMetrics().widthPixels - DeviceInfoUtil.dpToPx(activity, 32f);
		return Math.min(width, max);
	}
}

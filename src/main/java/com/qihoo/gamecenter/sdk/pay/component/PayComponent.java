/*
 * Base for payment panels drawn as an overlay inside the activity window instead of a dialog. show
 * builds, on first use, a translucent full-area FrameLayout holding a centered vertical panel: an
 * optional title bar plus the content from the subclass's createView. It then attaches that
 * overlay to the activity's content host. Style, title, back and close settings are read only in
 * build, so they must be set before the first show. buttonsEnabled is shared by the click
 * handlers, handleEvent and the recursive Button enabling. Events reach the single listener
 * through fire.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付浮层: 在Activity的内容(setContentView的视图)之上显示一块带边框的面板,
 * 面板有可选的标题栏(返回, 标志, 关闭), 内容由子类的 createView 给出.
 * 关闭和返回以事件 65285 交给监听者(关闭带 Boolean.TRUE: 先确认再退出; 返回带 Boolean.FALSE).
 */
public abstract class PayComponent {

	/** 横屏 */
	protected static final int STYLE_LANDSCAPE = 65282;

	protected Context context;
	protected Intent intent;
	protected ViewActionCallback listener;
	protected DrawableLoader skin;

	private final Activity activity;
	/**
	 * Landscape by default; build gives landscape half the vertical padding.
	 */
	private int style = STYLE_LANDSCAPE;
	private boolean titleEnabled = true;
	private boolean backEnabled = false;
	private boolean closeEnabled = false;
	private boolean touchOutsideEnabled = false;
	private boolean buttonsEnabled = true;

	private FrameLayout overlay;   // 铺满内容区的半透明底
	private LinearLayout frame;    // 面板

	public PayComponent(Activity activity, Intent intent) {
		this.activity = activity;
		this.context = activity;
		this.intent = intent;
		this.skin = DrawableLoader.getInstance(activity);
	}

	/**
	 * @param viewId 面板样式(65282 横屏, 65281 竖屏)
	 * @return 面板的内容
	 */
	protected abstract View createView(int viewId);

	/**
	 * @param style 65282 横屏, 65281 竖屏
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public void setTitleEnabled(boolean enabled) {
		this.titleEnabled = enabled;
	}

	public void setBackEnabled(boolean enabled) {
		this.backEnabled = enabled;
	}

	public void setCloseEnabled(boolean enabled) {
		this.closeEnabled = enabled;
	}

	/**
	 * @param enabled 点击面板外是否关闭(事件 65285)
	 */
	public void setTouchOutsideEnabled(boolean enabled) {
		this.touchOutsideEnabled = enabled;
	}

	public void setListener(ViewActionCallback listener) {
		this.listener = listener;
	}

	/**
	 * 面板上的按钮是否可用; 不可用时面板忽略用户的操作(见 handleEvent)
	 */
	public void setButtonsEnabled(boolean enabled) {
		this.buttonsEnabled = enabled;
		// Before the first show the frame does not exist yet, so build applies the flag instead.
		if (frame != null) {
			setEnabled(frame, enabled);
		}
	}

	/**
	 * 面板先处理事件
	 *
	 * @return 是否已处理(监听者不必再处理): 面板显示着且按钮不可用时, 用户的操作被忽略
	 */
	public boolean handleEvent(int event) {
		return isShowing() && !buttonsEnabled;
	}

	/**
	 * 显示(已显示时移到最上面)
	 *
	 * @param width  面板宽度(像素)
	 * @param height 面板高度(像素或 ViewGroup.LayoutParams 的常量)
	 */
	public void show(int width, int height) {
		// The overlay is built once and reused; dismiss only detaches it.
		if (overlay == null) {
			build();
		}
		// New layout params on every call, so a later show can resize the panel, for example
		// show(600, WRAP_CONTENT).
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		frame.setLayoutParams(lp);
		ViewGroup host = findHost();
		// If the host changed (a new content view), the overlay moves to it; if it is already
		// attached here, it is only raised above siblings added since.
		if (overlay.getParent() != host) {
			if (overlay.getParent() instanceof ViewGroup) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
			host.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			overlay.bringToFront();
		}
	}

	public boolean isShowing() {
		return overlay != null && overlay.getParent() != null;
	}

	public void dismiss() {
		if (isShowing()) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
	}

	/**
	 * 过一段时间后关闭, 并以事件 65285 通知监听者
	 */
	public void dismissDelayed(long millis) {
		// Nothing to post to before the first show.
		if (frame == null) {
			return;
		}
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked again when the runnable runs: if the panel was dismissed in the
				// meantime, no event is fired.
				if (isShowing()) {
					dismiss();
					// Fired with no params, unlike close (TRUE) and back (FALSE).
					fire(65285, frame);
				}
			}
		}, millis);
	}

	protected void fire(int event, View v, Object... params) {
		if (listener != null) {
			listener.onViewEvent(event, v, params);
		}
	}

	/**
	 * 面板所在: Activity的内容视图(setContentView给出的), 没有时为内容区本身
	 */
	private ViewGroup findHost() {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// Prefers the first child when it is a FrameLayout other than the overlay itself, so the
		// panel sits inside the app's own root frame; otherwise it uses the content area.
		if (root.getChildCount() > 0 && root.getChildAt(0) instanceof FrameLayout && root.getChildAt(0) != overlay) {
			return (ViewGroup) root.getChildAt(0);
		}
		return root;
	}

	private void build() {
		overlay = new FrameLayout(activity);
		// Half-transparent black; setting it clickable keeps touches from reaching the views
		// underneath.
		overlay.setBackgroundColor(0x80000000);
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are read at click time, so setTouchOutsideEnabled still works after
				// build.
				if (touchOutsideEnabled && buttonsEnabled) {
					fire(65285, v);
				}
			}
		});

		frame = new LinearLayout(activity);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setClickable(true); // 面板上的点击不算面板外
		frame.setBackgroundColor(0xfff9f9f9);
		int pad = DeviceInfoUtil.dpToPx(activity, 10f);
		// With pad = 20 px, landscape gets 10 px top and bottom and portrait 20 px.
		int vpad = style == STYLE_LANDSCAPE ? pad / 2 : pad;
		frame.setPadding(pad, vpad, pad, vpad);

		if (titleEnabled) {
			frame.addView(createTitleBar());
		}
		frame.addView(createView(style), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		overlay.addView(frame);
		// Applies the current flag to any Buttons that createView created.
		setEnabled(frame, buttonsEnabled);
	}

	private View createTitleBar() {
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int size = DeviceInfoUtil.dpToPx(activity, 30f);

		if (backEnabled) {
			ImageView back = new ImageView(activity);
			back.setContentDescription("返回");
			skin.setStateBackgroundRes(back, -1073741795, -1073741794, -1073741795); // btn_back_normal/pressed
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This listener does not check buttonsEnabled; close and outside taps do.
					fire(65285, v, Boolean.FALSE);
				}
			});
			bar.addView(back, new LinearLayout.LayoutParams(size, size));
		}

		ImageView logo = new ImageView(activity);
		logo.setImageDrawable(skin.getDrawable(1073741894)); // pay_float_title
		LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(DeviceInfoUtil.dpToPx(activity, 119f),
				DeviceInfoUtil.dpToPx(activity, 20f));
		bar.addView(logo, logoLp);

		// Zero-width weighted spacer that pushes the close button to the right edge.
		bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));

		if (closeEnabled) {
			ImageView close = new ImageView(activity);
			close.setContentDescription("关闭");
			skin.setStateBackgroundRes(close, 1073741883, 1073741884, 1073741883); // pay_float_close_d/p
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonsEnabled) {
						fire(65285, v, Boolean.TRUE);
					}
				}
			});
			bar.addView(close, new LinearLayout.LayoutParams(size, size));
		}
		return bar;
	}

	/**
	 * Only android.widget.Button instances change state; ImageViews such as back and close are
	 * left as they are.
	 */
	private static void setEnabled(View v, boolean enabled) {
		if (v instanceof android.widget.Button) {
			v.setEnabled(enabled);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				setEnabled(g.getChildAt(i), enabled);
			}
		}
	}
}

/*
 * Root layout that tells a listener when its size changes after the first layout, e.g. when the
 * soft keyboard opens or closes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 界面根布局：大小改变(如软键盘弹出、收起)时通知监听者
 */
public class ResizeRelativeLayout extends RelativeLayout {

	/**
	 * 布局大小改变的监听者
	 */
	public interface OnResizeListener {
		public void onResize(int width, int height, int oldWidth, int oldHeight);
	}

	private OnResizeListener resizeListener;

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.resizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局(旧大小为0)不算改变
		if (resizeListener != null && oldw != 0 && oldh != 0) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}
}

/*
 * Adapts a View.OnClickListener into a ClickableSpan so a range of text can trigger it; a null
 * action makes clicks do nothing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字链接：点击时执行给定的动作
 */
public class LinkSpan extends ClickableSpan {

	private final View.OnClickListener action;

	public LinkSpan(View.OnClickListener action) {
		this.action = action;
	}

	@Override
	public void onClick(View widget) {
		if (action != null) {
			action.onClick(widget);
		}
	}
}

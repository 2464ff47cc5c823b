package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * 让文字中的 LinkSpan 可以点击的 MovementMethod
 */
public class LinkMovementFactory {

	private LinkMovementFactory() {
	}

	public static MovementMethod getInstance() {
		return LinkMovementMethod.getInstance();
	}
}

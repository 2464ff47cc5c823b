/*
 * Pay-screen variant of the popup phone-number step. It keeps the popup form but hides child 0,
 * the title, once in the constructor, so it relies on the title already being the first child at
 * that point.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 支付界面弹出框中的输入手机号一步：弹出框的样式，不带标题(支付界面有自己的)
 */
public class VerifyPhoneNumberDialogPayPopup extends VerifyPhoneNumberDialogPopup {

	public VerifyPhoneNumberDialogPayPopup(Activity activity, String sdkVersion, Intent intent, BindViewListener listener) {
		super(activity, sdkVersion, intent, listener);
		// 第一个子View是标题
		getChildAt(0).setVisibility(View.GONE);
	}
}

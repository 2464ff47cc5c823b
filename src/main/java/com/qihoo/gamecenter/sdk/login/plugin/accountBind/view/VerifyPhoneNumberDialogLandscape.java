/*
 * Landscape variant of the phone-number step: once the superclass has built the form, it replaces
 * the layout params with a wider 420dp box whose height wraps its content.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * 横屏的输入手机号一步：更宽
 */
public class VerifyPhoneNumberDialogLandscape extends VerifyPhoneNumberDialog {

	public VerifyPhoneNumberDialogLandscape(Activity activity, String sdkVersion, Intent intent, BindViewListener listener) {
		super(activity, sdkVersion, intent, listener);
		setLayoutParams(new ViewGroup.LayoutParams(dp(420.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}

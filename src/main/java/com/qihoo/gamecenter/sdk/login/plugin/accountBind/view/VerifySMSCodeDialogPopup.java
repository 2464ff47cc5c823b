/*
 * Popup variant of the bind flow's SMS-code step: it narrows the box to 280dp and sets 10dp
 * padding on every side, replacing the width and padding set further up.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * 弹出框中的输入短信验证码一步：更窄、边距更小
 */
public class VerifySMSCodeDialogPopup extends VerifySMSCodeDialog {

	public VerifySMSCodeDialogPopup(Activity activity, String sdkVersion, Intent intent, BindViewListener listener) {
		super(activity, sdkVersion, intent, listener);
		setLayoutParams(new ViewGroup.LayoutParams(dp(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = dp(10.0F);
		setPadding(padding, padding, padding, padding);
	}
}

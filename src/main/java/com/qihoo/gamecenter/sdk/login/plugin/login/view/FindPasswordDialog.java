/*
 * Static help dialog for state 3: a title, three lines of recovery text built from string keys,
 * and one button that returns the layer to state 2 (login input) with no parameters.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;

/**
 * 找回密码说明(状态3)：帐号未绑定手机号时，通过网站或客服找回；“知道了”回到登录输入
 */
public class FindPasswordDialog extends LoginDialogBase {

	public FindPasswordDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity, sdkVersion, intent, layerCallback);
		addTitle(str(LoginStringKey.findpwd_dlg_title));
		addText(str(LoginStringKey.find_pwd_tip_1) + str(LoginStringKey.find_pwd_url));
		addText(str(LoginStringKey.find_pwd_tip_2));
		addText(str(LoginStringKey.find_pwd_email));
		addButton(str(LoginStringKey.pay_iknow_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layerCallback.changeState(2, null);
			}
		});
	}

	/**
	 * Takes no parameters because the dialog has nothing to load.
	 */
	public void show() {
		onShowing();
	}
}

package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import java.util.Map;

/**
 * 绑定手机号界面的状态变化：2 输入手机号，3 正在发送验证码，4 输入短信验证码(data: phoneNumber)，
 * 5 正在绑定，6 绑定成功(data: phoneNumber)
 */
public interface BindStateListener {
	public void onStateChanged(int newState, int extra, Map data);
}

package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

/**
 * 绑定手机号界面的事件(BindPhoneManager)：2 显示输入手机号，3 隐藏输入手机号，4 显示输入验证码(args: phoneNumber)，
 * 5 隐藏输入验证码，7 绑定失败(args: errno, errmsg；null 为网络错误)，8 绑定成功
 */
public interface BindViewListener {
	public void handleEvent(int event, int parentId, Map<String, String> args);
}

package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import java.util.Map;

/**
 * 对话框回调登录界面层：切换界面状态
 * <p/>
 * 状态：0 无，2 登录输入，3 找回密码说明，4 自动登录，5 设置密码，6 手机号已注册，7 注册(dlgtype: nosim/nophonenum/360register)，
 * 8 等待注册短信，9 找回密码输入，10 短信验证码重置密码，11 无短信验证码重置密码，12 一键登录
 */
public interface LayerCallback extends LoginView {

	public void reset();

	public void changeState(int state, Map<String, String> params);

	public int getState();

	public void hideCurrentDialog();
}

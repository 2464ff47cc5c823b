package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录界面层(LoginLayer)：对话框通过 Utils.getAccountManager(LoginView) 取到账号管理器
 */
public interface LoginView {
}

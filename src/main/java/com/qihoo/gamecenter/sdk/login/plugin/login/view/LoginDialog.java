/*
 * Contract shared by the layer's dialogs: hide them and refresh their content.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录界面层中的一个对话框
 */
public interface LoginDialog {

	public void hide();

	/** 界面重新显示时刷新内容 */
	public void refresh();
}

/*
 * A one-constant enum giving the id used for the phone-binding screen's main layout.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

/**
 * 绑定手机号界面中的View id
 */
public enum BindViewId {
	MAIN_LAYOUT_ID
}

/*
 * Two view identifiers used by ordinal: NONE is 0, MAIN_LAYOUT_ID is 1.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录界面的View id(ordinal)
 */
public enum ViewIds {
	NONE,
	MAIN_LAYOUT_ID
}

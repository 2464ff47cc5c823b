/*
 * Single callback through which a dispatched module reports its finished result as a string.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 模块结果回调：模块以JSON字符串回传结果
 */
public interface IDispatcherCallback {

	public void onFinished(String data);
}

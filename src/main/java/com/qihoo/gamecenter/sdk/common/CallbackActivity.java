/*
 * Lets a module install its lifecycle controller in a container activity and hand back a result
 * string.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 容器Activity：模块设置控制器、回传结果
 */
public interface CallbackActivity {

	public void execCallback(String data);

	public void setActivityControl(ActivityHost control);
}

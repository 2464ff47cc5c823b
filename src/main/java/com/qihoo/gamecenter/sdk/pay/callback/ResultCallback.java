package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * ret is a boxed Boolean, so unboxing it throws if it is null.
 */
public interface ResultCallback {
	/**
	 * 结果回调
	 * @param ret 成功或者失败
	 * @param parmas 内容
	 */
	public void onResult(Boolean ret, String parmas);
}

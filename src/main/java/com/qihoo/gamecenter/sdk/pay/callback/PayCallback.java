/*
 * Single-method callback that receives the outcome of a payment as a PayChannel.
 */
package com.qihoo.gamecenter.sdk.pay.callback;

import com.qihoo.gamecenter.sdk.pay.PayChannel;

public interface PayCallback {
	public void onResult(PayChannel payResultInfo);
}

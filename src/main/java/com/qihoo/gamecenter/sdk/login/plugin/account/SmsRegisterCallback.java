/*
 * Callback that receives the result map from an uplink SMS registration attempt.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import java.util.Map;

public interface SmsRegisterCallback {
	void onResult(Map resultMap);
}

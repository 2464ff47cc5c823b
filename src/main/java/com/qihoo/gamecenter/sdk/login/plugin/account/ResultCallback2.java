package com.qihoo.gamecenter.sdk.login.plugin.account;

import java.util.Map;

public interface ResultCallback2 {
	void onResult(Map resultMap);
}

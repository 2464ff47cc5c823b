package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

public interface TaskCallback {
	void onResult(String result, Context context);
}

/*
 * Receives a task's raw string result together with the task's context.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

/**
 * 任务执行后的回调接口
 */
public interface TaskCallback {

	public void onResult(String resultString, Context context);

}

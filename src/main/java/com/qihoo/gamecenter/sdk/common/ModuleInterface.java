/*
 * Two module shapes: ActivityModule runs inside a container activity through its ActivityHost and
 * the launching intent, while DispatchModule runs directly with a Context and reports through an
 * IDispatcherCallback.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 模块接口：按intent中的function_code选出模块
 */
public interface ModuleInterface {

	/**
	 * 在ContainerActivity中运行的界面模块
	 */
	public static interface ActivityModule {
		public void run(ActivityHost host, Intent intent);
	}

	/**
	 * 直接调用的模块，结果交给回调
	 */
	public static interface DispatchModule {
		public void dispatch(Context context, Intent intent, IDispatcherCallback callback);
	}
}

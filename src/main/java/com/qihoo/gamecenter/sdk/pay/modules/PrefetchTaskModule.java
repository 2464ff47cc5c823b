/*
 * Clears the cached credit data, then runs a PrefetchHandler with no intent and hands whatever
 * string it returns to PayConfig.parseConfig, which refreshes the pay configuration that later
 * payment screens read.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.support.dispatch.PrefetchHandler;

/**
 * 执行预拉取任务的模块
 */
public class PrefetchTaskModule implements ModuleInterface.DispatchModule {

	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		PayModuleLogger.logInfo("Prefetch", "begin prefetch task... ");
		
		// Cleared before the fetch starts, so no earlier credit data remains while it runs.
		CreditConfig.clear();
		
		new PrefetchHandler().dispatch(context, null, new IDispatcherCallback() {

			@Override
			public void onFinished(String value) {
				PayConfig.parseConfig(value);
			}
			
		});
	}
}

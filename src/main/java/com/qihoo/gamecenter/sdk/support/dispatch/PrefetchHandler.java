/*
 * Runs startup work for the current session. It registers the session's qid and app key with
 * QHStatDo and QPushAgent, starts the config prefetch with the caller's callback, and requests an
 * update check. It then starts a process-clear component when config allows, and requests planning
 * data when the network is connected. Each step reads the qid from UserSession again rather than
 * keeping a copy.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.update.UpdateManager;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

/**
 * 进行初始化等相关操作
 */
public class PrefetchHandler implements ModuleInterface.DispatchModule {

	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		SupportLog.logDebug("Prefetch", "begin prefetch task... ");
		QHStatDo.set360Qid(UserSession.getQid(), DeviceInfoUtil.getAppKey(context));//统计初始化
		QPushAgent.set360Qid(UserSession.getQid(), DeviceInfoUtil.getAppKey(context));
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The callback is handed only to doPrefetch; dispatch itself never calls it.
		SupportConfig.doPrefetch(context, UserSession.getQid(), isLandscape, callback);
		// The update check, process-clear component and managers below get the application context
		// rather than the caller's context.
		UpdateManager.getInstance(context.getApplicationContext()).request(true);
		if(SupportConfig.shouldShowMemoryClear(context)) {
			new ProcessClearWrapper(context.getApplicationContext()).boot();
		}
		if(null != null){
			NoticeManager.getInstance(context.getApplicationContext()).requestNotice(UserSession.getQid());//通知
		}
		// Planning is requested only with a network connection, while the earlier steps run
		// regardless.
		if(ConnectionUtils.isNetworkConnected(context)){
			PlanningManager.getInstance(context.getApplicationContext()).requestPlanning(UserSession.getQid());//计划活动
		}
	}

}

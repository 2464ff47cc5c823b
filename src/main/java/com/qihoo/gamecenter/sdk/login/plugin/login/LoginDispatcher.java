/*
 * Routes login work to task objects, and each method throws IllegalArgumentException on a null
 * callback before building any task, because the started task reports only through that callback.
 * The methods are static synchronized, so dispatch calls from different threads do not overlap
 * while a task is chosen and started. dispatchLogin picks a task from the login method in the
 * params. dispatchAccountCheck chooses between two tasks by a static flag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;

import com.qihoo.account.service.RemoteAccountService;
import com.qihoo.gamecenter.sdk.login.plugin.task.CookieAuthTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.GetLoginCookieTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByQTTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByServiceTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.SocialUserLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class LoginDispatcher
{

	public static synchronized void dispatchTask(Context context, Intent intent, LoginParams params, RemoteAccountService service, TaskCallback callback)
	{
		if(callback == null)
			throw new IllegalArgumentException("TaskTermination \u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
		
		// The service-backed task is the only one given the remote account service, and it is
		// started with startTask rather than start.
		new LoginByServiceTask(context, intent, params, service).startTask(callback);
	}

	public static synchronized void dispatchLogin(Context context, Intent intent, LoginParams params, TaskCallback callback)
	{
		if(callback == null)
			throw new IllegalArgumentException("TaskTermination \u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
		
		int type = params.getLoginMethod();
		
		LoginLog.logWithArgs("GoLogin", new Object[] { "login method"+type });
		
		// Methods 2 and 3 both fetch a login cookie, and 4 logs in with the cookie already set in
		// params. Any other value only logs, so no task runs and the callback is never invoked.
		// For example, a fresh LoginParams has method 0 and lands in default.
		switch(type) {
			case 2:
			case 3:
				new GetLoginCookieTask(context, intent, params).start(callback);
				break;
			case 4:
				new LoginByQTTask(context, intent, params, params.getCookie()).start(callback);
				break;
			default:
				LoginLog.logWithArgs("GoLogin", new Object[] { "login type can not process!!" });
		}
		
	}

	
	/**
	 * When FontSizes.isSocialPay is true, the social task is built with null params, so the params
	 * passed in are ignored on that path.
	 */
	public static synchronized void dispatchAccountCheck(Context context, Intent intent, LoginParams params, TaskCallback callback)
	{
		if(callback == null)
			throw new IllegalArgumentException("TaskTermination \u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
		
		(FontSizes.isSocialPay ? new SocialUserLoginTask(context, intent, null) : new CookieAuthTask(context, intent, params)).start(callback);
	}
}

/*
 * Hosts the account-settings screen. run stores the activity and intent, then reflectively hands
 * the host an inner lifecycle control whose callbacks build the content view and pass back presses
 * and new intents to it. The activity, intent and view fields are shared between the module and
 * that control, so run must come before any lifecycle callback. A new intent with either
 * expired-login action code closes all dialogs, sends an error result through the host's callback,
 * and relaunches the activity with that intent.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 账户设置页面的模块
 */
public class AccountSettingControl implements ModuleInterface.ActivityModule {
	
	private Activity activity;
	private Intent intent;
	private AccountSettingMainContentView accountView;
	
	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity)host;
		this.intent = intent;
		
		//view索要接口的管理类，获得view的生命周期的所有完成事件
		try {
			// The host class itself must declare setActivityControl(ActivityHost), because
			// getDeclaredMethod does not see inherited methods; any reflection failure is only
			// logged and leaves the screen without a control.
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new AccountActivityControl(host));
		} catch (SecurityException e) {
			PayModuleLogger.logError("Account", "" + e.toString());
		} catch (NoSuchMethodException e) {
			PayModuleLogger.logError("Account", "" + e.toString());
		} catch (IllegalArgumentException e) {
			PayModuleLogger.logError("Account", "" + e.toString());
		} catch (IllegalAccessException e) {
			PayModuleLogger.logError("Account", "" + e.toString());
		} catch (InvocationTargetException e) {
			PayModuleLogger.logError("Account", "" + e.toString());
		}
		
	}
	
	private class AccountActivityControl  extends BaseActivityControl {

		public AccountActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			if (savedInstanceState != null) {
				// Merging the saved state into the launch intent lets the view rebuild from the
				// same extras after the activity is recreated.
				intent.putExtras(savedInstanceState);
			}
			
			accountView = new AccountSettingMainContentView(activity, intent);
			activity.setContentView(accountView);
		}
		
		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			PayModuleLogger.logInfo("Account", "onActivityResult");
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}
		
		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			// The view gets the first chance at back; the default handling runs only when it
			// returns false.
			if (!accountView.onBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);
			
			if(intent != null) {
				int actCode = intent.getIntExtra("action_code", -1);
				if(actCode == 4010201
						|| actCode == 4010202) {
					PayDialogManager.INSTANCE.dismissAll();
					if (LoadingDialog.getCurrent() != null) {
						LoadingDialog.getCurrent().dismiss();
					}
					
					// Both accepted action codes report the same 4010201 result before the
					// activity finishes and restarts with the received intent.
					String errResultJson = JsonUtils.buildResultJson(4010201, "登录已失效,请重新登录", null).toString();
					((CallbackActivity) activity).execCallback(errResultJson);
					activity.finish();
					activity.startActivity(intent);
					return;
				}
			}
		}
		
	}
}

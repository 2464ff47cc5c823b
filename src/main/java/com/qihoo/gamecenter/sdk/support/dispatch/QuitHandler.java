/*
 * Shows an exit screen in a host activity. run stores the activity and intent and installs a
 * QuitActivityControl by reflection, logging any failure; unlike the login-gated handlers, it
 * checks neither login nor network. The control builds a full-size QuitView from the intent in
 * onCreateControl and records a show event. On back, it closes the view before the default back
 * handling runs.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 退出页面响应
 */
public class QuitHandler implements ModuleInterface.ActivityModule {

	/**
	 * Shared with the inner control, which reads these in onCreateControl after run has set them.
	 */
	private Activity activity;
	private Intent intent;
	
	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = (Activity) activityHost;
		this.intent = intent;
		try {

			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new QuitActivityControl(activityHost));
		} catch (SecurityException e) {
			SupportLog.logError("Quit", e.toString());
		} catch (NoSuchMethodException e) {
			SupportLog.logError("Quit", e.toString());
		} catch (IllegalArgumentException e) {
			SupportLog.logError("Quit", e.toString());
		} catch (IllegalAccessException e) {
			SupportLog.logError("Quit", e.toString());
		} catch (InvocationTargetException e) {
			SupportLog.logError("Quit", e.toString());
		}
	}

	private class QuitActivityControl extends BaseActivityControl {

		private QuitView quitView;
		
		public QuitActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// The window background is cleared only when the intent has no ui_background_pictrue
			// extra; otherwise it is left as is.
			boolean isSplashPresent = intent.hasExtra("ui_background_pictrue");
			if(!isSplashPresent) activity.getWindow().setBackgroundDrawable(null);
			quitView = new QuitView(activity, intent);
			quitView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activity.setContentView(quitView);
			// The show event is recorded only after the view has been set as content.
			QHStatDo.event("360sdk_quit_show", null);
		}
		
		@Override
		public void onBackPressedControl() {
			// Relies on onCreateControl having created quitView. The view is closed before the
			// base back handling runs.
			quitView.close(activity, 0, "返回键/X关闭");
			super.onBackPressedControl();
		}
	}
}

/*
 * Opens a forum screen inside a host activity. run stores the activity and intent, and finishes
 * the activity with a toast when there is no login token or no network. It then sets the screen
 * orientation through SupportUtils and installs a BbsActivityControl on the host by reflection.
 * That control builds a BBSView in onCreateControl, forwards resume, pause and destroy to it, and
 * lets it handle back presses first. It also returns file-chooser results with request code 1 to
 * the view's pending upload callback.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.ConnectionUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.gamecenter.sdk.support.util.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 论坛相关功能
 */
public class BbsHandler implements ModuleInterface.ActivityModule {

	/**
	 * Shared with the inner control, which reads these when the host calls its lifecycle methods
	 * after run.
	 */
	private Intent intent;
	private Activity activity;

	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = (Activity) activityHost;
		this.intent = intent;
		if (TextUtils.isEmpty(UserSession.getLoginToken())) {
			ToastUtil.showToast(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			activity.finish();
			return;
		}
		if (!ConnectionUtils.isNetworkConnected(activity)) {
			ToastUtil.showToast(activity, StringTable.getString(StringTable.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
			activity.finish();
			return;
		}
		SupportUtils.setScreenOrientation(false, activity);
		try {
			// getDeclaredMethod finds setActivityControl only if the host's own runtime class
			// declares it, not if it is inherited. Any reflection failure is logged and the
			// control is not installed.
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new BbsActivityControl(activityHost));
		} catch (SecurityException e) {
			SupportLog.logError("BBS", e.toString());
		} catch (NoSuchMethodException e) {
			SupportLog.logError("BBS", e.toString());
		} catch (IllegalArgumentException e) {
			SupportLog.logError("BBS", e.toString());
		} catch (IllegalAccessException e) {
			SupportLog.logError("BBS", e.toString());
		} catch (InvocationTargetException e) {
			SupportLog.logError("BBS", e.toString());
		}
	}
	
	private class BbsActivityControl extends BaseActivityControl {

		/**
		 * Stays null until onCreateControl runs, which is why the other callbacks check it.
		 */
		private BBSView bbsView;

		public BbsActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}
		
		@Override
		public void onBackPressedControl() {
			SupportLog.logDebug("BBS", "onBackPressedControl");
			// Finishes the activity only when the view reports it did not consume back. If bbsView
			// is null, back does nothing at all.
			if (bbsView != null && !bbsView.handleBack()) {
				activity.finish();
				return;
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.getWindow().setBackgroundDrawable(null);
			bbsView = new BBSView(activity, intent);
			// This request code must match the 1 checked in onActivityResultControl.
			bbsView.setFileChooserActivityCode(1);
			activity.setContentView(bbsView);
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (bbsView != null) {
				bbsView.onHostResume();
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
			if (bbsView != null) {
				bbsView.onHostPause();
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			if (bbsView != null) {
				bbsView.onHostDestroy();
			}
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent intent) {
			super.onActivityResultControl(requestCode, resultCode, intent);
			if (1 == requestCode && bbsView != null) {
				ValueCallback<Uri> mUploadMessage = bbsView.getUploadMsg();
				if (mUploadMessage != null) {
					// A cancelled chooser (null intent) still delivers null, so the pending upload
					// callback always gets an answer. The stored callback is then cleared so it is
					// not answered twice.
					mUploadMessage.onReceiveValue(intent == null ? null : intent.getData());
					bbsView.setUploadMsg(null);
				}
			}
		}
	}
}

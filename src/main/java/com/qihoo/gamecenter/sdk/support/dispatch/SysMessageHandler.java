/*
 * Shows the user's system messages in a host activity. run requires a login token, requests the
 * no-title and progress window features, sets the orientation, and installs a
 * SysMessageActivityControl by reflection. onCreateControl builds a SystemMessageWindow whose
 * close button finishes the activity. It passes the window the message id to expand from the
 * intent, starts loading, and broadcasts that there is no new system message. onDestroyControl
 * releases the window.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.gamecenter.sdk.support.util.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SysMessageHandler implements ModuleInterface.ActivityModule {
	private Activity activity;
	private Intent intent;
	/**
	 * Set by initWindow. onDestroyControl checks it for null because creation may never have run.
	 */
	private SystemMessageWindow messageWindow;
	
	private void initWindow() {
		// The close listener finishes the whole host activity, not just this view.
		messageWindow = new SystemMessageWindow(activity, new SystemMessageWindow.OnCloseListener() {
            @Override
            public void onCloseClick() {
                SupportLog.logDebug("SysMessageLayer", "onWindowCloseClick Entry!");
                activity.finish();
            }
        });
		activity.setContentView(messageWindow);
	}
	
	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = (Activity) activityHost;
		this.intent = intent;
		if (TextUtils.isEmpty(UserSession.getLoginToken())) {
			ToastUtil.showToast(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			activity.finish();
			return;
		}
		// Window features must be requested before content is set, so this happens in run rather
		// than in onCreateControl, where initWindow calls setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		SupportUtils.setScreenOrientation(false, activity);
		try {
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new SysMessageActivityControl(activityHost));
		} catch (SecurityException e) {
			SupportLog.logError("SysMessageLayer", e.toString());
		} catch (NoSuchMethodException e) {
			SupportLog.logError("SysMessageLayer", e.toString());
		} catch (IllegalArgumentException e) {
			SupportLog.logError("SysMessageLayer", e.toString());
		} catch (IllegalAccessException e) {
			SupportLog.logError("SysMessageLayer", e.toString());
		} catch (InvocationTargetException e) {
			SupportLog.logError("SysMessageLayer", e.toString());
		}
	}

	private class SysMessageActivityControl extends BaseActivityControl {
		public SysMessageActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            SupportLog.logDebug("SysMessageLayer", "onCreateControl Entry!");
            activity.getWindow().setBackgroundDrawable(null);
            initWindow();

            // If the extra is absent, null is passed to setExpandMsg.
            String expandMsgId = intent.getStringExtra("sysmsg_list_expand_msg");
            // The expand id is set before loadMessages is called.
            messageWindow.setExpandMsg(expandMsgId);
            messageWindow.loadMessages();
            
            //发送广播，通知没有新的系统消息
            Intent newIntent = new Intent("action_no_new_system_message");
            // Sent on every onCreateControl, right after loading starts. The intent carries only
            // the action string and no extras.
            activity.sendBroadcast(newIntent);
        }

        @Override
		public void onBackPressedControl() {
			SupportLog.logDebug("SysMessageLayer", "onBackPressedControl");
			super.onBackPressedControl();
		}
        
        /**
         * Resume and pause add nothing to the base behaviour.
         */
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
            // The null check covers a destroy that arrives before onCreateControl built the
            // window.
            if (messageWindow != null) {
                messageWindow.release();
            }
        }
	}
}

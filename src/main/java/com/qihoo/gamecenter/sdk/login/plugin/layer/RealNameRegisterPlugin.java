/*
 * Shows the real-name registration form in a host activity through a control object that receives
 * the host's lifecycle and back-press calls. run reads the intent, sets the orientation and window
 * features, and installs a RealNameControl by reflection. That control's onCreateControl then
 * builds a centered, scrollable RealNameRegisterMainLayout, and the layout gets first claim on
 * back presses. On destroy, the host callback fires and the activity finishes unless the call was
 * internal.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

public class RealNameRegisterPlugin implements ModuleInterface.ActivityModule {

	private Activity activity;
	private Bundle extras;
	private RealNameRegisterMainLayout realNameLayout;
	private LinearLayout rootLayout;
	private boolean landscape;
	private Intent intent;

	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		// Logs the start with the function_code extra, or -1 when it is absent; the matching end
		// trace is in onDestroyControl.
		DebugFlags.trace("TRACE_ACCOUNT", "实名注册接口开始>>>" + "FUNCTION_CODE=" + intent.getIntExtra("function_code", -1));
		this.activity = ((Activity) activityHost);
		this.intent = intent;
		// The intent must carry extras, since getBoolean is called directly on the returned
		// Bundle.
		this.extras = this.intent.getExtras();
		this.landscape = this.extras.getBoolean("screen_orientation", true);
		Utils.setScreenOrientation(this.landscape, this.activity);

		// Window features are requested here because they must be set before setContentView, which
		// runs only later in onCreateControl.
		this.activity.requestWindowFeature(1);
		this.activity.getWindow().requestFeature(2);

		// getDeclaredMethod searches only the host's own class. Any lookup or invocation failure
		// is logged and leaves no control installed, so none of the callbacks below would run.
		try {
			// The host activity's control setter is resolved reflectively
			Method m = activity.getClass().getDeclaredMethod("setActivityControl", new Class[] { ActivityHost.class });
			m.invoke(this.activity, new Object[] { new RealNameControl(activityHost) });
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("RealNameRegister", "set control in run error!", e);
		}
	}

	private class RealNameControl extends ActivityControlEx {

		public RealNameControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		/**
		 * Depends on onCreateControl having built realNameLayout; only a back press the layout
		 * does not consume reaches the default handling.
		 */
		@Override
		public void onBackPressedControl() {
			// The layout consumes the back press first, if it can
			if (!realNameLayout.handleBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			rootLayout = new LinearLayout(activity);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			rootLayout.setGravity(Gravity.CENTER);
			activity.setContentView(rootLayout);

			// The form is fixed at 320 dp wide, converted to pixels for the current screen
			// density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfoUtil.dipToPx(activity, 320.0F), -2);

			realNameLayout = new RealNameRegisterMainLayout(activity, intent);
			realNameLayout.setLayoutParams(params);

			// The scroll view keeps a form taller than the window scrollable.
			ScrollView realNameWrap = new ScrollView(activity);
			realNameWrap.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -2));

			realNameWrap.addView(realNameLayout);
			rootLayout.addView(realNameWrap);

			RealNameRegisterPlugin.this.activity.getWindow().setSoftInputMode(18);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Only external calls report back: the callback gets a null result and the activity is
			// finished. When is_internal_invoke is true, both steps are skipped.
			if (!intent.getBooleanExtra("is_internal_invoke", false)) {
				((CallbackActivity) activity).execCallback(null);
				activity.finish();
			}
			DebugFlags.trace("TRACE_ACCOUNT", "实名注册接口结束<<<" + "FUNCTION_CODE=" + intent.getIntExtra("function_code", -1));
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
	}
}

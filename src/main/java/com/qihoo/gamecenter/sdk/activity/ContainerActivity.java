package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

/**
 * 模块容器：按function_code运行界面模块，生命周期交给模块设置的控制器
 */
public class ContainerActivity extends Activity implements ActivityHost, CallbackActivity {

	private static final String TAG = "ContainerActivity";

	/**
	 * Lifecycle calls go through control. By default that is this activity, so each call reaches
	 * the matching onXxxControl method below, which calls the Activity super method.
	 */
	private ActivityHost control = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code is -1 when the intent has no function_code extra.
		int functionCode = getIntent().getIntExtra("function_code", -1);
		ModuleInterface.ActivityModule module = ModuleTable.getActivityModule(functionCode);
		// 模块在super.onCreate之前运行：模块可能要requestWindowFeature
		if (module != null) {
			module.run(this, getIntent());
		} else {
			CommonLog.error(TAG, "no module for function_code ", functionCode);
		}
		// This runs even when no module was found. The platform requires super.onCreate to be
		// called, so finish comes after it rather than before.
		control.onCreateControl(savedInstanceState);
		if (module == null) {
			finish();
		}
	}

	/**
	 * A module can replace the controller while it runs. The new controller then owns every
	 * lifecycle call and has to call the onXxxControl methods, or the Activity super methods are
	 * never reached.
	 */
	public void setActivityControl(ActivityHost control) {
		this.control = control;
	}

	@Override
	public void execCallback(String data) {
		// callback_id may be stored as an int or a long, so any Number is accepted. takeCallback
		// removes the entry, so a second call for the same id only logs an error.
		Bundle extras = getIntent().getExtras();
		Object id = extras != null ? extras.get("callback_id") : null;
		IDispatcherCallback callback = id instanceof Number ? CallbackRegistry.takeCallback(((Number) id).longValue()) : null;
		if (callback != null) {
			callback.onFinished(data);
		} else {
			CommonLog.error(TAG, "no callback for callback_id ", id);
		}
	}

	@Override
	protected void onResume() {
		control.onResumeControl();
	}

	@Override
	protected void onPause() {
		control.onPauseControl();
	}

	@Override
	protected void onDestroy() {
		control.onDestroyControl();
	}

	@Override
	public void onBackPressed() {
		control.onBackPressedControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		control.onNewIntentControl(intent);
	}

	/**
	 * These methods are the only path from a controller to the Activity super implementations.
	 */
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		super.onResume();
	}

	@Override
	public void onPauseControl() {
		super.onPause();
	}

	@Override
	public void onDestroyControl() {
		super.onDestroy();
	}

	@Override
	public void onBackPressedControl() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		super.onNewIntent(intent);
	}
}

/*
 * Pass-through controller that forwards every hook unchanged to the ActivityHost given at
 * construction. Subclasses override only the hooks they change and call super to keep the host's
 * behaviour.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 模块控制器基类：每个钩子交给宿主
 */
public class BaseActivityControl implements ActivityHost {

	/**
	 * Receives every forwarded hook; no hook checks it for null, so a null host makes each hook
	 * throw NullPointerException.
	 */
	protected ActivityHost host;

	public BaseActivityControl(ActivityHost host) {
		this.host = host;
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		host.onCreateControl(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		host.onResumeControl();
	}

	@Override
	public void onPauseControl() {
		host.onPauseControl();
	}

	@Override
	public void onDestroyControl() {
		host.onDestroyControl();
	}

	@Override
	public void onBackPressedControl() {
		host.onBackPressedControl();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		host.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		host.onNewIntentControl(intent);
	}
}

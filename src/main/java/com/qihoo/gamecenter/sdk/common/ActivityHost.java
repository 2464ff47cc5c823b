/*
 * Lifecycle hooks that a container activity forwards as "Control" calls, so a module controller
 * can react to create, resume, pause, destroy, back press, activity results and new intents.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * ContainerActivity的生命周期钩子，由Activity本身和各模块的控制器实现
 */
public interface ActivityHost {

	public void onCreateControl(Bundle savedInstanceState);

	public void onResumeControl();

	public void onPauseControl();

	public void onDestroyControl();

	public void onBackPressedControl();

	public void onActivityResultControl(int requestCode, int resultCode, Intent data);

	public void onNewIntentControl(Intent intent);
}

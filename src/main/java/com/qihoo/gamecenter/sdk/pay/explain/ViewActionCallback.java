/*
 * Callback through which a view reports an event code, itself and extra arguments.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.view.View;

public interface ViewActionCallback {
	public void onViewEvent(int code, View v, Object... objs);
}

/*
 * Translates state numbers from the bind dialog into BindViewListener event numbers. States 3 and
 * 5 instead run the verifying callback that the dialog registers, and success is reported as a
 * hide event followed by event 8.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.BindStateListener;

import java.util.Map;

/**
 * 把绑定对话框的状态(BindStateListener)转成 BindPhoneManager 的事件(BindViewListener)
 */
final class BindEventAdapter implements BindStateListener {

	private final BindViewListener listener;
	private Runnable verifying;

	BindEventAdapter(BindViewListener listener) {
		this.listener = listener;
	}

	/** 请求进行中时对话框自己显示进度 */
	void setVerifying(Runnable verifying) {
		this.verifying = verifying;
	}

	/** 绑定成功：关掉当前一步，交给管理者回传结果 */
	void bound(int hideEvent, Map<String, String> data) {
		// The hide event goes first so the step is dismissed before result event 8 is handled.
		listener.handleEvent(hideEvent, -1, null);
		listener.handleEvent(8, -1, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStateChanged(int newState, int extra, Map data) {
		// Unlisted states produce no event.
		switch (newState) {
		case 2:
			listener.handleEvent(2, -1, null);
			break;
		case 3:
		case 5:
			if (verifying != null) {
				verifying.run();
			}
			break;
		case 4:
			// Hides the phone step (3), then shows the code step (4) with the dialog's data.
			listener.handleEvent(3, -1, null);
			listener.handleEvent(4, -1, data);
			break;
		case 6:
			bound(5, data);
			break;
		default:
			break;
		}
	}
}

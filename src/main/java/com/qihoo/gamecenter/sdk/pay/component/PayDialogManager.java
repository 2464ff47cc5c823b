/*
 * Process-wide singleton that owns at most one loading dialog (spinner and message) and remembers
 * whether the user cancelled it. showLoading replaces any current dialog. hideLoading dismisses it
 * and tells the caller whether the user had already closed it.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * 支付模块的等待框(同一时间一个): 转圈和一行提示. 用户可按返回键关掉它, 等待的操作照常进行.
 */
public enum PayDialogManager {
	INSTANCE;

	public interface OnDismissListener {
		/**
		 * @param closed 等待框是否已被用户关掉
		 */
		void onDismiss(boolean closed);
	}

	private LoadingDialog loading;
	private boolean closedByUser;

	/**
	 * 显示等待框; 已显示时换成新的提示
	 */
	public void showLoading(Activity activity, String message) {
		// Closing the old dialog first keeps at most one; the cancel flag is reset for the new
		// dialog.
		dismissLoading();
		closedByUser = false;

		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(activity, 15f);
		box.setPadding(pad, pad, pad, pad);
		box.addView(new ProgressBar(activity));
		TextView tip = new TextView(activity);
		tip.setPadding(pad, 0, 0, 0);
		tip.setText(message);
		tip.setTextColor(0xff333333);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 15f));
		box.addView(tip);

		final LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setTitleEnabled(false);
		dialog.setBody(box, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// The identity check ignores a cancel from an older dialog that has already been
				// replaced.
				if (loading == dialog) {
					loading = null;
					closedByUser = true;
				}
			}
		});
		loading = dialog;
		dialog.show();
	}

	/**
	 * 关闭等待框, 然后通知 listener
	 */
	public void hideLoading(OnDismissListener listener) {
		// Also true when no dialog is tracked, for example when hideLoading is called twice; read
		// before dismissLoading clears the field.
		boolean closed = closedByUser || loading == null;
		dismissLoading();
		if (listener != null) {
			listener.onDismiss(closed);
		}
	}

	/**
	 * 关闭等待框
	 */
	public void dismissLoading() {
		LoadingDialog dialog = loading;
		loading = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 关闭等待框和正在显示的对话框
	 */
	public void dismissAll() {
		dismissLoading();
		// Also closes whatever LoadingDialog.getCurrent returns, which need not be the loading
		// dialog.
		LoadingDialog dialog = LoadingDialog.getCurrent();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

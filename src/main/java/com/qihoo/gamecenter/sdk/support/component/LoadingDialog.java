/*
 * Provides one process-wide loading dialog through a single enum instance. At most one Dialog is
 * tracked, and each show replaces the earlier one without notifying its listener. The close
 * listener fires at most once per dialog: with true when the user cancels it with the back key, or
 * with false on dismiss(true). Because show clears the listener, it must be set afterwards, for
 * example by chaining show(...).setOnCloseListener(...).
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

/**
 * 全局的进度对话框(同一时间一个): 转圈和一行提示
 */
public enum LoadingDialog {
    INSTANCE;

    public interface OnCloseListener {
        /**
         * @param backPressed 是否用户按返回键关闭
         */
        void onClose(boolean backPressed);
    }

    private Dialog dialog;
    private OnCloseListener listener;

    /**
     * 显示(已显示时先关闭旧的, 不通知其监听者)
     *
     * @param context    Activity; 不是Activity时用当前的Activity
     * @param cancelable 能否用返回键关闭
     * @return this
     */
    public LoadingDialog show(Context context, String msg, boolean cancelable) {
        // Closes any earlier dialog silently and drops its listener, so a listener belongs only to
        // the dialog shown after it was set.
        dismiss(false);
        listener = null;
        Activity activity = context instanceof Activity ? (Activity) context : AppInfo.getCurrentActivity();
        // If there is no usable activity, nothing is shown and dialog stays null. A listener set
        // afterwards then never fires, since dismiss and cancel find no dialog.
        if (activity == null || activity.isFinishing()) {
            SupportLog.logError("LoadingDialog", "no activity to show on");
            return this;
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DeviceInfoUtil.dip2px(activity, 12);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(Color.argb(230, 40, 40, 40));
        box.addView(new ProgressBar(activity));
        TextView tip = new TextView(activity);
        tip.setTextColor(Color.WHITE);
        tip.setPadding(padding, 0, 0, 0);
        tip.setText(msg);
        box.addView(tip);

        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(false);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // Ignores a cancel from a dialog that was already replaced or dismissed, so its
                // event cannot close or notify for the current one.
                if (dialog == d) {
                    dialog = null;
                    notifyClose(true);
                }
            }
        });
        dialog = d;
        d.show();
        return this;
    }

    public LoadingDialog setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 关闭
     *
     * @param notify 是否通知监听者(onClose(false))
     */
    public void dismiss(boolean notify) {
        Dialog d = dialog;
        // The field is cleared before dismissing, so a failing dismiss cannot leave a stale dialog
        // tracked; exceptions are only logged.
        dialog = null;
        if (d != null) {
            try {
                d.dismiss();
            } catch (Exception e) {
                SupportLog.logError("LoadingDialog", e.toString());
            }
            if (notify) {
                notifyClose(false);
            }
        }
    }

    private void notifyClose(boolean backPressed) {
        // The listener is cleared before it is called, so a show or dismiss made inside onClose
        // cannot trigger it again.
        OnCloseListener l = listener;
        listener = null;
        if (l != null) {
            l.onClose(backPressed);
        }
    }
}

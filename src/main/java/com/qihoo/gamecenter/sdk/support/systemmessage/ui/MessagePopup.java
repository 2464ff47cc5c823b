/*
 * Shows one system message as an overlay at the top of the screen, or as a toast when floating
 * views can't be shown, and reports its end through DismissListener. show first calls dismiss, so
 * any earlier popup is removed and its listener fires before the new message is stored. One
 * main-looper Handler runs autoDismiss after SHOW_MILLIS on both paths, so the listener also hears
 * about toast messages. Tapping the overlay marks the message read with SystemMessageMgr and then
 * dismisses it. message and view are the shared state that dismiss clears.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.Collections;

/**
 * 一条系统消息的浮动提示: 屏幕顶部显示标题和内容, 几秒后自动收起; 点击关闭并记为已读.
 * 不能显示悬浮窗时以Toast提示.
 */
public class MessagePopup {

    public interface DismissListener {
        void onDismiss(SystemMessage msg);
    }

    /**
     * Six seconds. This applies to the overlay and also to the toast path, before the listener is
     * notified.
     */
    private static final long SHOW_MILLIS = 6000L;

    /**
     * Bound to the main looper, so autoDismiss and its view removal run on the UI thread no matter
     * which thread posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DismissListener dismissListener;
    private WindowManager windowManager;
    private View view;
    /**
     * The message now shown, or null once dismissed. dismiss relies on this null to notify the
     * listener only once per message.
     */
    private SystemMessage message;

    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void show(final Context context, final SystemMessage msg) {
        dismiss();
        message = msg;
        if (!DeviceInfoUtil.canShowFloatView(context)) {
            ToastUtil.show(context, "系统消息：" + msg.title);
            // No view is added on this path, so the later dismiss only clears message and notifies
            // the listener.
            handler.postDelayed(autoDismiss, SHOW_MILLIS);
            return;
        }
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = DeviceInfoUtil.dip2px(context, 10);
        box.setPadding(padding, padding, padding, padding);
        // Alpha 230 of 255, so the dark grey is about 90% opaque.
        box.setBackgroundColor(Color.argb(230, 40, 40, 40));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(15);
        title.setText(msg.title);
        box.addView(title);
        TextView content = new TextView(context);
        content.setTextColor(Color.LTGRAY);
        content.setTextSize(13);
        content.setMaxLines(2);
        content.setText(msg.content);
        box.addView(content);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageMgr.getInstance(context).reportReaded(Collections.singleton(msg.msgId));
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input keeps going to the window beneath.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(box, lp);
            view = box;
        } catch (RuntimeException e) {
            SupportLog.logError("MessagePopup", e.toString());
        }
        handler.postDelayed(autoDismiss, SHOW_MILLIS);
    }

    /**
     * 收起(没有显示时什么也不做), 通知监听者
     */
    public void dismiss() {
        handler.removeCallbacks(autoDismiss);
        SystemMessage msg = message;
        // Cleared before the listener runs, so a listener that calls show or dismiss again finds
        // no current message.
        message = null;
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException e) {
                SupportLog.logError("MessagePopup", e.toString());
            }
            view = null;
        }
        if (msg != null && dismissListener != null) {
            dismissListener.onDismiss(msg);
        }
    }
}

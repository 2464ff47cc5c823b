/*
 * Builds the system message list screen in code: a title bar with a close button, a status line,
 * and a scrollable list of rows. loadMessages runs one MessageListTask at a time; its result fills
 * the list through showMessages or turns the status line into a tap-to-retry error. Tapping a row
 * expands it, which marks the message read locally and reports it through SystemMessageMgr. The
 * constructor sets the manager's list-showing flag and release is the only method here that clears
 * it.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.strings.StringTable.StringKey;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultListener;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 系统消息列表: 标题, 未读/已读, 时间; 点开一条显示内容并记为已读(上报服务器).
 * 显示期间系统消息的轮询和弹窗暂停(SystemMessageMgr.setListShowing).
 */
public class SystemMessageWindow extends LinearLayout {

    public interface OnCloseListener {
        void onCloseClick();
    }

    private final Activity activity;
    private final SystemMessageMgr messageMgr;
    private final TextView tipView;
    private final LinearLayout listView;
    /**
     * Non-null only while a load is running; it also guards against starting a second load.
     */
    private MessageListTask task;
    /**
     * Cleared at the end of a non-empty showMessages, so a later reload does not expand the same
     * message again.
     */
    private String expandMsgId;
    /**
     * True only after a failed load; it decides whether a tap on the status line retries.
     */
    private boolean failed = false;

    public SystemMessageWindow(Activity activity, final OnCloseListener closeListener) {
        super(activity);
        this.activity = activity;
        this.messageMgr = SystemMessageMgr.getInstance(activity.getApplicationContext());
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView title = new TextView(activity);
        title.setText("系统消息");
        title.setTextColor(0xFF333333);
        title.setTextSize(18);
        int padding = DeviceInfoUtil.dip2px(activity, 12f);
        title.setPadding(padding, 0, 0, 0);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
        bar.addView(close);
        addView(bar);

        tipView = new TextView(activity);
        tipView.setTextColor(0xFF666666);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading, or after a load that succeeded, do nothing.
                if (failed) {
                    loadMessages();
                }
            }
        });
        addView(tipView);

        ScrollView scroll = new ScrollView(activity);
        listView = new LinearLayout(activity);
        listView.setOrientation(VERTICAL);
        scroll.addView(listView);
        // Height 0 with weight 1 gives the scroll area all the height left under the bar and
        // status line.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // Paired with setListShowing(false) in release.
        messageMgr.setListShowing(true);
    }

    /**
     * @param msgId 载入后展开(并记为已读)的消息id, 可为空
     */
    public void setExpandMsg(String msgId) {
        this.expandMsgId = msgId;
    }

    public void loadMessages() {
        // A load already in flight makes this call a no-op.
        if (task != null) {
            return;
        }
        failed = false;
        tipView.setText(StringTable.getString(StringKey.loading));
        tipView.setVisibility(View.VISIBLE);
        task = new MessageListTask(activity, new ResultListener<List>() {
            @Override
            public void onResult(int errCode, String errMsg, List messages) {
                // Cleared first so a retry tap can start a new task.
                task = null;
                if (errCode != 0 || messages == null) {
                    failed = true;
                    tipView.setText(StringTable.getString(StringKey.loading_error_tips));
                    return;
                }
                showMessages(messages);
            }
        });
        // Passes the app key from AppInfo; the task falls back to the device's key only when this
        // is empty.
        task.execute(new String[] { AppInfo.getAppKey() });
    }

    private void showMessages(List messages) {
        // Rows from an earlier load are dropped before the new ones are added.
        listView.removeAllViews();
        // An empty result keeps the status line visible with the empty-list text, and expandMsgId
        // stays set.
        if (messages.isEmpty()) {
            tipView.setText("暂无系统消息");
            return;
        }
        tipView.setVisibility(View.GONE);
        for (Object obj : messages) {
            SystemMessage msg = (SystemMessage) obj;
            // A locally recorded read state overrides an unread flag from the server; it never
            // turns a read message back to unread.
            if (messageMgr.isReaded(msg.msgId)) {
                msg.read = true;
            }
            MessageRow row = new MessageRow(msg);
            listView.addView(row.view);
            // Only the row whose id equals expandMsgId is expanded, which also marks it read.
            if (!TextUtils.isEmpty(expandMsgId) && expandMsgId.equals(msg.msgId)) {
                row.expand();
            }
        }
        expandMsgId = null;
    }

    /**
     * 记为已读并上报
     */
    private void markRead(SystemMessage msg) {
        // An already read message is not reported again, so repeated expands report it once.
        if (msg.read) {
            return;
        }
        msg.read = true;
        msg.status = 3;
        // Reports a one-element set holding just this id.
        messageMgr.reportReaded(Collections.singleton(msg.msgId));
    }

    private static String formatTime(String time) {
        try {
            long value = Long.parseLong(time);
            // Values below 100,000,000,000 are taken as seconds: 1,500,000,000 becomes
            // 1,500,000,000,000 ms, while a 13-digit millisecond value passes unchanged.
            if (value < 100000000000L) {
                value *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(value));
        } catch (NumberFormatException e) {
            // Non-numeric text, or null, is returned as given.
            return time;
        }
    }

    public void release() {
        SupportLog.logDebug("SystemMessageWindow", "release");
        if (task != null) {
            // Cancels a load still in flight and clears the field so no task is kept.
            task.cancel(true);
            task = null;
        }
        messageMgr.setListShowing(false);
    }

    /**
     * 一条消息: 标题、未读/已读、时间, 点击展开内容
     */
    private class MessageRow {
        private final SystemMessage msg;
        private final LinearLayout view;
        private final TextView titleView;
        private final TextView stateView;
        private final TextView contentView;

        MessageRow(SystemMessage message) {
            this.msg = message;
            int padding = DeviceInfoUtil.dip2px(activity, 12f);
            view = new LinearLayout(activity);
            view.setOrientation(VERTICAL);
            view.setPadding(padding, padding, padding, padding);
            LinearLayout head = new LinearLayout(activity);
            head.setOrientation(HORIZONTAL);
            titleView = new TextView(activity);
            titleView.setTextColor(0xFF333333);
            titleView.setTextSize(15);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText(msg.title);
            head.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            stateView = new TextView(activity);
            stateView.setTextSize(12);
            stateView.setPadding(padding, 0, 0, 0);
            head.addView(stateView);
            view.addView(head);
            TextView timeView = new TextView(activity);
            timeView.setTextColor(0xFF999999);
            timeView.setTextSize(12);
            timeView.setText(formatTime(msg.time));
            view.addView(timeView);
            contentView = new TextView(activity);
            contentView.setTextColor(0xFF666666);
            contentView.setTextSize(14);
            contentView.setText(msg.content);
            contentView.setVisibility(View.GONE);
            view.addView(contentView);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentView.getVisibility() == View.VISIBLE) {
                        // Collapsing only hides the content; the message stays read.
                        contentView.setVisibility(View.GONE);
                    } else {
                        expand();
                    }
                }
            });
            showState();
        }

        void expand() {
            contentView.setVisibility(View.VISIBLE);
            // markRead runs before showState so the label switches to read within the same tap.
            markRead(msg);
            showState();
        }

        private void showState() {
            stateView.setText(msg.read ? "已读" : "未读");
            stateView.setTextColor(msg.read ? 0xFF999999 : 0xFFFF6600);
            // Unread titles are bold, read ones normal.
            titleView.setTypeface(null, msg.read ? Typeface.NORMAL : Typeface.BOLD);
        }
    }
}

/*
 * Shows a floating notice as a vertical card on a dark translucent background: title, content and
 * a close button. The close button only tells the registered listener; hiding or removing the view
 * is left to that listener.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * 浮动通知: 标题, 内容, 关闭按钮
 */
public class NoticeView extends LinearLayout {

    public interface OnNoticeClosedListener {
        void onNoticeClosed();
    }

    private final TextView titleView;
    private final TextView contentView;
    private OnNoticeClosedListener listener;

    public NoticeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DeviceInfoUtil.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(230, 40, 40, 40));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextColor(Color.LTGRAY);
        contentView.setTextSize(14);
        addView(contentView);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, pressing close does nothing.
                if (listener != null) {
                    listener.onNoticeClosed();
                }
            }
        });
        addView(close);
    }

    public void setNoticeGravity(int gravity) {
        // LinearLayout gravity positions the title, content and button inside this view, not the
        // view itself on screen.
        setGravity(gravity);
    }

    public void setNoticeClosedListener(OnNoticeClosedListener listener) {
        this.listener = listener;
    }

    public void setNotice(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }
}

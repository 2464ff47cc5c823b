/*
 * Builds a popup card in code that switches between three states: an event with title, text and
 * buttons, a loading spinner, and a load failure with retry and close. Each show method sets the
 * visibility of every child, so they may be called in any order and leave one consistent state.
 * The ok and details buttons forward clicks to the single registered listener, while the retry
 * button's handler is supplied by showRetry instead.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * 活动弹窗: 活动(标题, 说明, "知道了" / "查看详情"), 加载中, 加载失败(重试 / 关闭) 三种状态
 */
public class PlanningView extends LinearLayout {

    public interface OnPlanningClickListener {
        void onOkClick();

        void onInfoClick();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final Button okButton;
    private final Button infoButton;
    private final Button retryButton;
    /**
     * Set after construction; while it is null, taps on the ok and details buttons are ignored.
     */
    private OnPlanningClickListener listener;

    public PlanningView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DeviceInfoUtil.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        // Nearly opaque white: alpha 240 of 255.
        setBackgroundColor(Color.argb(240, 255, 255, 255));
        setMinimumWidth(DeviceInfoUtil.dip2px(context, 260));

        titleView = new TextView(context);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.rgb(102, 102, 102));
        messageView.setTextSize(14);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        addView(messageView);
        progressBar = new ProgressBar(context);
        addView(progressBar);

        // Buttons sit left to right as retry, details, ok, in the order they are added below;
        // hidden ones take no space because the show methods use GONE.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        okButton = new Button(context);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkClick();
                }
            }
        });
        infoButton = new Button(context);
        infoButton.setText("查看详情");
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoClick();
                }
            }
        });
        // No click handler is set here; showRetry installs it each time it runs.
        retryButton = new Button(context);
        retryButton.setText("重试");
        buttons.addView(retryButton);
        buttons.addView(infoButton);
        buttons.addView(okButton);
        addView(buttons);
    }

    public void setOnPlanningClickListener(OnPlanningClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示活动
     *
     * @param directUrl 活动详情页, 为空时没有"查看详情"
     */
    public void showPlanning(String title, String description, String directUrl) {
        titleView.setText(title);
        messageView.setText(description);
        messageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // directUrl is only tested for emptiness and is not kept, so onInfoClick receives no URL
        // from this view.
        infoButton.setVisibility(TextUtils.isEmpty(directUrl) ? View.GONE : View.VISIBLE);
        okButton.setText("知道了");
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Every button is hidden, so the card offers no control to close it while loading.
     */
    public void showLoading() {
        titleView.setText("活动");
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败
     *
     * @param retryListener "重试"的点击
     */
    public void showRetry(OnClickListener retryListener) {
        titleView.setText("活动");
        messageView.setText("活动加载失败，请稍后重试");
        messageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Replaces any earlier retry handler; a null argument leaves the button without one.
        retryButton.setOnClickListener(retryListener);
        retryButton.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);
        // The same ok button reads 关闭 here and 知道了 in showPlanning, and in both states still calls
        // onOkClick.
        okButton.setText("关闭");
        okButton.setVisibility(View.VISIBLE);
    }
}

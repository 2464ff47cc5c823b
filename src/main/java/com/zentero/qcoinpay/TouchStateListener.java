/*
 * Touch handler that swaps a view's background between pressed and normal drawables as the finger
 * goes down, moves and lifts, and opens the owning panel's option list when the finger lifts
 * inside the view.
 */
package com.zentero.qcoinpay;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.zentero.framework.LogUtil;

final class TouchStateListener implements View.OnTouchListener
{
    TouchStateListener(SetPwdPanel panel, Drawable pressedDrawable, Drawable normalDrawable)
    {
        this.owner = panel;
        this.pressedDrawable = pressedDrawable;
        this.normalDrawable = normalDrawable;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        int width = view.getWidth();
        int height = view.getHeight();
        // Event coordinates are relative to the view, so inside means 0 to width across and 0 to
        // height down.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            view.setBackgroundDrawable(this.pressedDrawable);
            break;
        case MotionEvent.ACTION_UP:
            // A release counts only strictly inside. On or past any edge, the break skips both the
            // background reset and showOptionList, leaving the image the last MOVE set.
            if ((event.getX() >= width) || (event.getX() <= 0.0F) || (event.getY() >= height) || (event.getY() <= 0.0F))
                break;
            view.setBackgroundDrawable(this.normalDrawable);
            SetPwdPanel.showOptionList(this.owner);
            break;
        case MotionEvent.ACTION_MOVE:
            LogUtil.d("PassWordPage", "onTouch---moveevent.getX() = " + event.getX() + "event.getY() = " + event.getY() + "rect = wid= " + width + "height= " + height);
            // Moving off the view restores the normal image, and moving back in shows pressed
            // again.
            if ((event.getX() > width) || (event.getX() < 0.0F) || (event.getY() > height) || (event.getY() < 0.0F))
            {
                LogUtil.d("PassWordPage", "onTouch---moveevent.getX() = " + event.getX() + "event.getY() = " + event.getY() + "rect = wid= " + width + "height= " + height);
                // 移出控件范围
                view.setBackgroundDrawable(this.normalDrawable);
                break;
            }
            view.setBackgroundDrawable(this.pressedDrawable);
            break;
        case MotionEvent.ACTION_CANCEL:
            view.setBackgroundDrawable(this.normalDrawable);
            break;
        case MotionEvent.ACTION_OUTSIDE: //移出事件的时候会调用该方法
            view.setBackgroundDrawable(this.normalDrawable);
            break;
        default:
        }
        // Returning true consumes every event, so the view's own touch handling, click listeners
        // included, never runs.
        return true;
    }

	final Drawable normalDrawable;
	final Drawable pressedDrawable;
	final SetPwdPanel owner;
}

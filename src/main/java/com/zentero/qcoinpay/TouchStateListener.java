package com.zentero.qcoinpay;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.zentero.framework.LogUtil;

final class TouchStateListener implements View.OnTouchListener
{
    TouchStateListener(SetPwdPanel panel, Drawable paramDrawable1, Drawable paramDrawable2)
    {
        this.owner = panel;
        this.normalDrawable = paramDrawable1;
        this.pressedDrawable = paramDrawable2;
    }

    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
        int width = paramView.getWidth();
        int height = paramView.getHeight();
        switch (paramMotionEvent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            paramView.setBackgroundDrawable(this.normalDrawable);
            break;
        case MotionEvent.ACTION_UP:
            if ((paramMotionEvent.getX() >= width) || (paramMotionEvent.getX() <= 0.0F) || (paramMotionEvent.getY() >= height) || (paramMotionEvent.getY() <= 0.0F))
                break;
            paramView.setBackgroundDrawable(this.pressedDrawable);
            SetPwdPanel.showOptionList(this.owner);
            break;
        case MotionEvent.ACTION_MOVE:
            LogUtil.d("PassWordPage", "onTouch---moveevent.getX() = " + paramMotionEvent.getX() + "event.getY() = " + paramMotionEvent.getY() + "rect = wid= " + width + "height= " + height);
            if ((paramMotionEvent.getX() > width) || (paramMotionEvent.getX() < 0.0F) || (paramMotionEvent.getY() > height) || (paramMotionEvent.getY() < 0.0F))
            {
                LogUtil.d("PassWordPage", "onTouch---moveevent.getX() = " + paramMotionEvent.getX() + "event.getY() = " + paramMotionEvent.getY() + "rect = wid= " + width + "height= " + height);
                // 移出控件范围
                paramView.setBackgroundDrawable(this.pressedDrawable);
                break;
            }
            paramView.setBackgroundDrawable(this.normalDrawable);
            break;
        case MotionEvent.ACTION_CANCEL:
            paramView.setBackgroundDrawable(this.pressedDrawable);
            break;
        case MotionEvent.ACTION_OUTSIDE: //移出事件的时候会调用该方法
            paramView.setBackgroundDrawable(this.pressedDrawable);
            break;
        default:
        }
        return true;
    }

	final Drawable normalDrawable;
	final Drawable pressedDrawable;
	final SetPwdPanel owner;
}

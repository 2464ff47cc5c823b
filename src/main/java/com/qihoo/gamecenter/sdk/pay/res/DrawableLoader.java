/*
 * Loads drawables by id from GSR.GSRFILE through ResourceReader and puts them on views as
 * backgrounds, state lists, tiled bitmaps, images or compound drawables. getInstance must first be
 * called with a non-null Context; it stores the application context that every load uses, and
 * later calls ignore their context. An id of 0 stands for no drawable and loads as null. The
 * setters that catch exceptions log them via PayModuleLogger under "LoadResource" instead of
 * throwing; setTiledBackgroundRes and setBackground do not catch.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceReader;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

public class DrawableLoader {

    /**
     * The application context is kept rather than the caller's, so this static field does not keep
     * an Activity alive.
     */
    private static Context appContext;

    private static DrawableLoader instance = null;

    private DrawableLoader() {

    }

    /**
     * A null context returns null without creating the instance; only the first non-null context
     * is stored.
     */
    public static DrawableLoader getInstance(Context context) {
        if (context == null)
            return null;

        if (instance == null) {
            instance = new DrawableLoader();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    public Drawable getDrawable(int resId) {
        // Every setter loads through here, so passing 0 for any id hands null to the view for that
        // slot.
        return resId == 0 ? null : ResourceReader.loadDrawable(appContext, GSR.GSRFILE, resId);
    }

    public void setBackgroundRes(View view, int resId) {
        try {
            setBackground(view, getDrawable(resId));
        } catch (Exception e) {
            PayModuleLogger.logError("LoadResource", e.toString());
        }
    }

    public void setStateBackgroundRes(View view, int norResId, int selectResId, int disableResId) {
        try {
            Drawable bgDrawable = getDrawable(norResId);
            Drawable selectDrawable = getDrawable(selectResId);
            Drawable disableDrawable = getDrawable(disableResId);
            // StateListDrawable uses the first entry whose states all match, so order matters:
            // pressed or focused while enabled shows the select drawable, any other enabled state
            // the normal one, focused while disabled the select one, and the empty set catches the
            // rest, the disabled look. Moving the empty set up would hide the entries after it.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] {
                    android.R.attr.state_pressed, android.R.attr.state_enabled
            }, selectDrawable);
            bg.addState(new int[] {
                    android.R.attr.state_enabled, android.R.attr.state_focused
            }, selectDrawable);
            bg.addState(new int[] {
                android.R.attr.state_enabled
            }, bgDrawable);
            bg.addState(new int[] {
                android.R.attr.state_focused
            }, selectDrawable);
            bg.addState(new int[] {}, disableDrawable);
            setBackground(view, bg);
        } catch (Exception e) {
            PayModuleLogger.logError("LoadResource", e.toString());
        }
    }

    public void setTiledBackgroundRes(View view, int resId, int... wh) {
        // The resource must load as a BitmapDrawable; any other type throws ClassCastException,
        // which this method does not catch.
        BitmapDrawable tiledDrawalbe = (BitmapDrawable) getDrawable(resId);
        if (tiledDrawalbe != null) {
            int width = tiledDrawalbe.getBitmap().getWidth();
            int height = tiledDrawalbe.getBitmap().getHeight();
            // optional width and height override the bitmap's own size when positive
            if (wh != null) {
                if (wh.length >= 1) {
                    width = wh[0] > 0 ? wh[0] : width;
                }
                if (wh.length >= 2) {
                    height = wh[1] > 0 ? wh[1] : height;
                }
            }
            tiledDrawalbe.setBounds(0, 0, width, height);
            tiledDrawalbe.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            tiledDrawalbe.setDither(true);
            setBackground(view, tiledDrawalbe);
        }
    }

    public void setBackground(View view, Drawable drawable) {
        // All background setters here end in this call, so a null drawable removes the view's
        // background.
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Same state order as setStateBackgroundRes, but takes drawables the caller already has.
     */
    public void setStateBackground(View view, Drawable bgDrawable, Drawable selectDrawable,
            Drawable disableDrawable) {
        try {
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] {
                    android.R.attr.state_pressed, android.R.attr.state_enabled
            }, selectDrawable);
            bg.addState(new int[] {
                    android.R.attr.state_enabled, android.R.attr.state_focused
            }, selectDrawable);
            bg.addState(new int[] {
                android.R.attr.state_enabled
            }, bgDrawable);
            bg.addState(new int[] {
                android.R.attr.state_focused
            }, selectDrawable);
            bg.addState(new int[] {}, disableDrawable);
            setBackground(view, bg);
        } catch (Exception e) {
            PayModuleLogger.logError("LoadResource", e.toString());
        }
    }

    public void setImageRes(ImageView view, int resId) {
        try {
            view.setImageDrawable(getDrawable(resId));
        } catch (Exception e) {
            PayModuleLogger.logError("LoadResource", e.toString());
        }
    }

    public void setCompoundDrawableRes(TextView view, int leftId, int topId, int rightId, int bottomId) {
        try {
            // Each side is drawn at its intrinsic size; an id of 0 leaves that side empty.
            view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(leftId), getDrawable(topId),
                    getDrawable(rightId), getDrawable(bottomId));
        } catch (Exception e) {
            PayModuleLogger.logError("LoadResource", e.toString());
        }
    }
}

/*
 * A singleton that loads drawables and raw bytes through ResourceReader and applies them to views
 * as backgrounds, image content or compound drawables. It uses the application context captured on
 * the first successful getInstance call. The state methods build a StateListDrawable: pressed or
 * focused states show the pressed image, enabled shows the normal image, and any other state shows
 * the disabled image. Each view-setting method logs and swallows any exception, so a failed load
 * never propagates to the caller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceReader;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class ResourceLoader {
	
	/**
	 * Holds the application context rather than the caller's context, so the singleton does not
	 * keep a passed-in Activity reachable.
	 */
	private static Context appContext = null;

	private static ResourceLoader instance = null;

	private ResourceLoader() {
	}

	public static ResourceLoader getInstance(Context context) {
		// A null context returns null even when an instance already exists, so callers must check
		// the result.
		if (context == null) {
			return null;
		}
		// Only the first non-null context is recorded; later calls return the same instance and
		// ignore their argument.
		if (instance == null) {
			instance = new ResourceLoader();
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	public Drawable getDrawable(int resId) {
		// Zero means "no resource" and yields null, so a 0 passed to the setters clears that slot
		// instead of failing.
		if (resId == 0) {
			return null;
		}
		// Reads with the stored application context, which stays null until getInstance has
		// succeeded once.
		return ResourceReader.getDrawable(appContext, "", resId);
	}

	/**
	 * 为一个View加载背景（使用View的setBackgroundDrawable())
	 * 
	 * @param view
	 * @param resId
	 *            背景对应的资源文件Id
	 */
	public void setViewBackground(View view, int resId) {
		try {
			// A resId of 0 gives a null drawable, which removes the view's current background.
			setViewBackground(view, getDrawable(resId));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadViewBackgroundDrawable error!", e);
		}
	}

	/**
	 * 根据view当前的状态，加载相应的背景资源文件
	 * 
	 * @param view
	 * @param normalResId
	 *            未按下状态的背景
	 * @param pressedResId
	 *            按下状态的背景
	 * @param disableResId
	 *            disable状态背景
	 */
	public void setViewBackgroundStates(View view, int normalResId,
			int pressedResId, int disableResId) {
		try {
			Drawable normalDrawable = getDrawable(normalResId);
			Drawable pressedDrawable = getDrawable(pressedResId);
			Drawable disableDrawable = getDrawable(disableResId);
			StateListDrawable drawable = new StateListDrawable();
			// Order matters: StateListDrawable uses the first entry whose states are all present
			// on the view. The pressed and focused entries must therefore come before the plain
			// enabled entry. An enabled, pressed view matches here; an enabled, idle view falls to
			// the third entry.
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			drawable.addState(new int[] { android.R.attr.state_focused },
					pressedDrawable);
			// The empty state set matches any state, so it catches disabled views that are not
			// focused; it must remain the last entry.
			drawable.addState(new int[] {}, disableDrawable);
			setViewBackground(view, drawable);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadViewBackgroundDrawable error!", e);
		}
	}

	/**
	 * 为一个view加载背景（使用View自带的setBackgroundDrawable）
	 * 
	 * @param view
	 * @param drawable
	 */
	public void setViewBackground(View view, Drawable drawable) {
		// Every background setter in this class ends here.
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * 根据view当前的状态，加载相应的背景
	 * @param view
	 * @param normalDrawable 正常状态的Drawable
	 * @param pressedDrawable 按下状态的Drawable
	 * @param disableDrawable Disable状态的Drawable
	 */
	public void setViewBackgroundStates(View view, Drawable normalDrawable,
			Drawable pressedDrawable, Drawable disableDrawable) {
		try {
			// Uses the same state order and empty-set fallback as the resource-id overload, with
			// caller-supplied drawables.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			drawable.addState(new int[] { android.R.attr.state_focused },
					pressedDrawable);
			drawable.addState(new int[] {}, disableDrawable);
			setViewBackground(view, drawable);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadViewBackgroundDrawable error!", e);
		}
	}

	public void setImageResource(ImageView view, int resId) {
		try {
			// A resId of 0 yields null, which clears the image.
			view.setImageDrawable(getDrawable(resId));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadImageView error!", e);
		}
	}
	/**
	 * 根据ImageView当前的状态，加载相应的资源文件
	 * @param view
	 * @param normalResId
	 *            未按下状态的背景
	 * @param pressedResId
	 *            按下状态的Icon
	 * @param disableResId
	 *            Disable状态的Icon
	 */
	public void setImageStates(ImageView view, int normalResId,
			int pressedResId, int disableResId) {
		try {
			Drawable normalDrawable = getDrawable(normalResId);
			Drawable pressedDrawable = getDrawable(pressedResId);
			Drawable disableDrawable = getDrawable(disableResId);
			// Same state order as the background version, but applied as the image content rather
			// than the background.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			drawable.addState(new int[] { android.R.attr.state_focused },
					pressedDrawable);
			drawable.addState(new int[] {}, disableDrawable);
			view.setImageDrawable(drawable);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadViewImageDrawable error!", e);
		}
	}

	public void setCompoundDrawables(TextView view, int iconResId1,
			int iconResId2, int iconResId3, int iconResId4) {
		try {
			// The four ids fill the left, top, right and bottom slots, each sized to its intrinsic
			// bounds; an id of 0 leaves that side empty.
			view.setCompoundDrawablesWithIntrinsicBounds(
					getDrawable(iconResId1), getDrawable(iconResId2),
					getDrawable(iconResId3), getDrawable(iconResId4));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("LoadResource",
					"loadCompoundTextView error!", e);
		}
	}
	
	public byte[] getBytes(int resId) {
		// Unlike getDrawable, this has no zero check and no exception handling, so
		// ResourceReader's result or exception reaches the caller directly.
		return ResourceReader.getBytes(appContext, "", resId);
	}
	
}

/*
 * Drives a two-step phone binding screen. createView builds a full-size root with a centered
 * content area and a shared progress view, then start creates both step views and shows the
 * phone-number step. Each step view reports back through handleEvent, which swaps the visible step
 * inside the content area. On the final events it instead hands a result string to the hosting
 * CallbackActivity and finishes it. layoutType, set by createView, picks which view variants are
 * built, and the intent read in the constructor is passed on to every step view.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.BindViewId;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindViewListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogLandscape;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPayPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneManager implements BindViewListener {
	/**
	 * Type 3 is the only layout type for which screen orientation matters when choosing the
	 * phone-number view; 2 selects the pay popup and any other value the plain popup.
	 */
	private static final int DEFAULT_LAYOUT = 3;
	
	private VerifyPhoneNumberDialog phoneDialog;
	private VerifySMSCodeDialog smsDialog;
	private LinearLayout contentLayout;
	public ResizeRelativeLayout mainLayout;
	private ManualLoginProgress progressView;

	private int state = 0;
	private Activity activity;
	private String sdkVersion;
	private boolean fromLogin = false;
	
	private int layoutType = DEFAULT_LAYOUT;
	private Intent intent;
	private boolean isLandscape;

	/**
	 * The context must be an Activity, since it is cast here and later to CallbackActivity. When
	 * the screen_orientation extra is absent, the landscape variant is assumed.
	 */
	public BindPhoneManager(Context activity, Intent intent) {
		this.activity = (Activity) activity;
		this.intent = intent;
		this.sdkVersion = intent.getStringExtra("insdk_version");
		this.fromLogin = intent.getBooleanExtra("is_from_login", false);
		this.isLandscape = intent.getBooleanExtra("screen_orientation", true);
	}

	/**
	 * The content area is emptied first, so only one step is visible at a time, and the same view
	 * instance is reused on later visits.
	 */
	private void showPhoneDialog(Map<String, String> args) {
		if (phoneDialog == null) {
			createPhoneDialog();
		}
		contentLayout.removeAllViews();
		contentLayout.addView(phoneDialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		phoneDialog.onShow(args);
	}

	private void initPlaceholder() {
	}

	private void showSmsDialog(Map<String, String> args) {
		if (smsDialog == null) {
			createSmsDialog();
		}
		contentLayout.removeAllViews();
		contentLayout.addView(smsDialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		smsDialog.onShow(args);
	}

	/**
	 * Runs before the step views are created in start so each of them receives a non-null progress
	 * view; it starts hidden and is added to mainLayout after the content area.
	 */
	private void createProgress() {
		progressView = new ManualLoginProgress(activity, sdkVersion);
		progressView.setBackgroundDrawable(null);
		progressView.hide();
		mainLayout.addView(progressView);
	}

	/**
	 * Example: type 3 with isLandscape false gives VerifyPhoneNumberDialog, type 2 gives the pay
	 * popup whatever the orientation, and type 1 falls through to the plain popup.
	 */
	private void createPhoneDialog() {
		if (isLandscape && layoutType == 3) {
			phoneDialog = new VerifyPhoneNumberDialogLandscape(activity,
					sdkVersion, intent, this);
		} else if (layoutType == 3) {
			phoneDialog = new VerifyPhoneNumberDialog(activity, sdkVersion,
					intent, this);
		} else if (layoutType == 2) {
			phoneDialog = new VerifyPhoneNumberDialogPayPopup(activity,
					sdkVersion, intent, this);
		} else {
			phoneDialog = new VerifyPhoneNumberDialogPopup(activity,
					sdkVersion, intent, this);
		}
		phoneDialog.setVerifyProgress(progressView);
		phoneDialog.setTipText(LoginStrings
				.getString(LoginStrings.LoginStringKey.bind_phone_comment2));
	}

	/**
	 * Only type 2 gets the popup variant; every other type, including 3, uses VerifySMSCodeDialog.
	 */
	private void createSmsDialog() {
		if (layoutType == 2) {
			smsDialog = new VerifySMSCodeDialogPopup(activity, sdkVersion, intent, this);
		} else {
			smsDialog = new VerifySMSCodeDialog(activity, sdkVersion, intent, this);
		}
		smsDialog.setVerifyProgress(progressView);
	}

	private void showPhoneStep() {
		dispatchStep(2, null);
	}

	/**
	 * Must run before start or any event, because createProgress and the show methods write into
	 * mainLayout and contentLayout, which exist only after this call.
	 */
	public View createView(int type) {
		layoutType = type;
		mainLayout = new ResizeRelativeLayout(activity);
		mainLayout.setId(BindViewId.MAIN_LAYOUT_ID.ordinal());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout = new LinearLayout(activity);
		contentLayout.setLayoutParams(lp);

		mainLayout.addView(contentLayout);

		start();

		return mainLayout;
	}

	public void start() {
		initPlaceholder();
		createProgress();
		createPhoneDialog();
		createSmsDialog();

		// 默认显示手机验证界面
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Event 1 is routed through showPhoneStep to event 2, which puts the phone-number view on
		// screen.
		dispatchStep(1, null);
	}

	@Override
	public void handleEvent(int event, int parentId, Map<String, String> args) {
		// 隐藏键盘
		Utils.hideKeyboard(activity);

		switch (event) {
		case 1:
			showPhoneStep();
			break;
		case 2:
			showPhoneDialog(null);
			break;
		case 3:
			if (phoneDialog != null) {
				phoneDialog.onHide();
			}
			break;
		case 4:
			showSmsDialog(args);
			break;
		case 5:
			if (smsDialog != null) {
				smsDialog.onHide();
			}
			break;
		// Failure exit. It clears the boolean stored under the current user id, then reports
		// either the errno and errmsg from args or a fixed 400 error. When args is given, its
		// errno must be numeric, since it is parsed with Integer.valueOf.
		case 7: {
			// 返回绑定结果至Sdk
			BindUtils.saveBoolean(activity, LoginCookieUtils.getUserId(), false);
			CallbackActivity callbackActivity = (CallbackActivity) activity;
			String loginErrJson = null;
			if (args != null) {
				int errno = Integer.valueOf(args.get("errno")).intValue();
				String errmsg = args.get("errmsg");
				loginErrJson = Utils.buildErrorJson(errno, errmsg);
			} else {
				loginErrJson = Utils.buildErrorJson(400,
						"http request exception");
			}
			if(phoneDialog != null){
				phoneDialog.onClose();
			}
			if(smsDialog != null){
				smsDialog.onClose();
			}
			callbackActivity.execCallback(loginErrJson);
			activity.finish();
			break;
		}
		
		// Success exit. If headshot is enabled or a refusal to change it is recorded, the callback
		// gets null. Otherwise it gets, for example, {"modify_headshot":true} when the screen was
		// opened from login.
		case 8: {
			boolean need = ProfileUtils.isHeadShotEnabled(activity, LoginCookieUtils.getUserId());
			boolean refuseUpdateHeadshot = ProfileUtils.isRefuseModifyHeadshot(activity, LoginCookieUtils.getUserId());
			CallbackActivity callbackActivity = (CallbackActivity) activity;
			if (need || refuseUpdateHeadshot) {
				callbackActivity.execCallback(null);
			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("modify_headshot", fromLogin);
					callbackActivity.execCallback(jsonObject.toString());
				} catch (JSONException e) {
					LoginLog.debugLog("BindPhoneManager", "contruct modify headshot json object "
							+ e.getLocalizedMessage());
					callbackActivity.execCallback(null);
				}
			}
			activity.finish();
			break;
		}
		default:
			break;
		}

		// Records the last event. For event 1 the nested call first stores 2, then this assignment
		// leaves 1.
		state = event;
	}

	public void dispatchStep(int event, Map<String, String> args) {
		handleEvent(event, -1, args);
	}

	/**
	 * Only reaches step views that already exist, so it has effect only after createView has built
	 * them.
	 */
	public void setOnResult(BindResultCallback onResult) {
		if(phoneDialog != null){
			phoneDialog.setBindResultCallback(onResult);
		}
		if(smsDialog != null){
			smsDialog.setBindResultCallback(onResult);
		}
	}
}

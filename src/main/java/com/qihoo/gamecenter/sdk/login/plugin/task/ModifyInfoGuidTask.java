/*
 * After a login, fetches account info for a qid on a worker thread and works out which profile
 * guide steps are still pending: binding a phone, changing the nickname, or setting a headshot. It
 * joins the pending step names into a string and posts it to the Handler thread. There, at most
 * one step whose listener reports ready is launched as a ContainerActivity screen. Each screen
 * returns its result through a callback id registered with CallbackRegistry and carried in the
 * intent. The result is tagged with the step's marker and passed to listener.onAccountInfo. When
 * no step applies, or the check fails, the listener receives null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfoGuidTask {

	/**
	 * isReady is asked before each step is launched; onAccountInfo receives the tagged result of
	 * the step that ran, or null.
	 */
	public interface Listener {
		boolean isReady();
		void onAccountInfo(JSONObject json);
	}

	private Context context;
	/**
	 * Bound to the constructing thread's Looper; postCheckResult and notifyListener both use it,
	 * so the decision and all listener calls happen on that thread.
	 */
	private Handler handler = new Handler();
	private Listener listener = null;

	private boolean screenOrientation = false;
	private boolean loginBgTransparent = false;
	private int modifyFlags = 0; // bit flags: 1 nickname, 2 bind phone, 4 headshot

	public ModifyInfoGuidTask(Context context, boolean screenOrientation, boolean loginBgTransparent, int modifyFlags) {
		this.context = context;
		this.screenOrientation = screenOrientation;
		this.loginBgTransparent = loginBgTransparent;
		this.modifyFlags = modifyFlags;
	}

	/**
	 * Only this screen also sets login_show_close_icon to false. An empty or unparseable result
	 * reaches the listener as null.
	 */
	private void startModifyNickName(Context context) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ModuleTable.MODIFY_NICKNAME);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("login_bg_transparent", loginBgTransparent);
		intent.putExtra("is_from_login", true);
		intent.putExtra("login_show_close_icon", false);
		intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// The callback is registered before the activity starts so that its id can travel in the
		// intent.
		final int callbackId = CallbackRegistry.registerCallback(new IDispatcherCallback(){
			@Override
			public void onFinished(String res) {
				LoginLog.infoLog("Plugin.ModifyInfoGuidTask", "runModifyNickNameTask res: " + res);
				JSONObject json = null;
				if (!TextUtils.isEmpty(res)) {
					try {
						json = new JSONObject(res);
						json.put("modify_nick", 1);
					} catch (Exception e) {
						LoginLog.debugLogWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
					}
				}
				notifyListener(json);
			}
		});
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);
	}

	/**
	 * Moves the joined step string, or null on failure, from the worker thread to the Handler
	 * thread.
	 */
	private void postCheckResult(final String res) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleModifyInfo(res);
			}
		});
	}

	private void notifyListener(final JSONObject json) {
		if (null != listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAccountInfo(json);
				}
			});
		}
	}

	/**
	 * With no listener every step is allowed to proceed.
	 */
	private boolean canProceed() {
		if (null != listener) {
			return listener.isReady();
		}
		return true;
	}

	private boolean isFlagEnabled(int flag) {
		return Utils.hasFlag(modifyFlags, flag);
	}

	private void startModifyHead(Context context) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ModuleTable.MODIFY_HEAD_SHOT);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("login_bg_transparent", loginBgTransparent);
		intent.putExtra("is_from_login", true);
		intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		final int callbackId = CallbackRegistry.registerCallback(new IDispatcherCallback(){
			@Override
			public void onFinished(String res) {
				LoginLog.infoLog("Plugin.ModifyInfoGuidTask", "runModifyHeadShotTask res: " + res);
				JSONObject json = null;
				if (!TextUtils.isEmpty(res)) {
					try {
						json = new JSONObject(res);
						json.put("modify_head", 1);
					} catch (Exception e) {
						LoginLog.debugLogWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
					}
				}
				notifyListener(json);
			}
		});
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);
	}

	/**
	 * The do/while(false) lets each break skip the trailing null notification, so only one screen
	 * is launched per check even when several steps are pending. Steps are tried in the order
	 * nickname, phone, headshot, matched with contains on the joined string. For example,
	 * "bind_phone|modify_nick|" opens the nickname screen. If the listener is not ready for any
	 * pending step, it receives null.
	 */
	private void handleModifyInfo(String checkResult) {
		do {
			if (!TextUtils.isEmpty(checkResult)) {
				if (checkResult.contains("modify_nick") && canProceed()) {
					startModifyNickName(context);
					break;
				}
				if (checkResult.contains("bind_phone") && canProceed()) {
					startBindPhone(context);
					break;
				}
				if (checkResult.contains("modify_head") && canProceed()) {
					startModifyHead(context);
					break;
				}
			}
			notifyListener(null);
		} while(false);
	}

	/**
	 * Works like the other two screens, but only JSONException is caught while the result is
	 * parsed and tagged with bind_phone.
	 */
	private void startBindPhone(Context context) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ModuleTable.BIND_PHONE);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("login_bg_transparent", loginBgTransparent);
		intent.putExtra("is_from_login", true);
		intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

		final int callbackId = CallbackRegistry.registerCallback(new IDispatcherCallback(){
			@Override
			public void onFinished(String res) {
				LoginLog.infoLog("Plugin.ModifyInfoGuidTask", "runBindPhoneNumberTask res = " + res);
				JSONObject json = null;
				if (!TextUtils.isEmpty(res)) {
					try {
						json = new JSONObject(res);
						json.put("bind_phone", 1);
					} catch (JSONException e) {
						LoginLog.debugLogWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
					}
				}
				notifyListener(json);
			}
		});
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);
	}

	// Fetches the account info and collects the guide steps the user has not done yet
	public void check(final String qid, Listener listener) {
		// The listener is replaced for this check, and later Handler callbacks use whichever
		// listener is set at the time they run.
		this.listener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String accountInfoUrl = ProfileUtils.getAccountInfoUrl(context,
						qid, "q", Utils.getSdkVersion());
				LoginLog.infoLog("Plugin.ModifyInfoGuidTask", "get account info url = " + accountInfoUrl);

				String content = HttpServerAgentWrap.fetchContent(context, accountInfoUrl);
				LoginLog.infoLog("Plugin.ModifyInfoGuidTask", "get account info res = " + content);

				// Stays true unless a data object was read, so a null or malformed body, a
				// non-zero errno, a missing data object or any exception still posts null and the
				// listener gets a reply.
				boolean checkError = true;
				String checkResult = "";
				try {
					final JSONObject json = new JSONObject(content);
					if (0 == json.optInt("errno", -1)) {
						JSONObject data = json.optJSONObject("data");
						if (null != data) {
							boolean isRefuseBindPhone = BindUtils.isRefuseBind(context);
							boolean isCloudcomHideBindPhone = BindUtils.loadBoolean(context,
									LoginCookieUtils.getUserId());
							// The phone step is considered only when the user has not refused
							// binding, the stored boolean for this user id is false and flag 2 is
							// set. A secmobile object with a non-empty number counts as already
							// bound.
							if (!isRefuseBindPhone && !isCloudcomHideBindPhone && isFlagEnabled(2)) {
								JSONObject secmobile = data.optJSONObject("secmobile");
								boolean isBindCellphoneNumber = false;
								if (null != secmobile) {
									String number = secmobile.optString("number", null);
									if (!TextUtils.isEmpty(number)) {
										isBindCellphoneNumber = true;
									}
								}
								if (!isBindCellphoneNumber) {
									checkResult += "bind_phone|";
								}
							}
							if (isFlagEnabled(1)) {
								String nickName = data.optString("nickname", null);
								// A missing nickname, or one that begins with the "360U" prefix,
								// adds the nickname step when flag 1 is set.
								if (TextUtils.isEmpty(nickName) || nickName.startsWith("360U")) {
									checkResult += "modify_nick|";
								}
							}
							boolean isHeadShotEnabled = ProfileUtils.isHeadShotEnabled(context, LoginCookieUtils.getUserId());
							boolean isRefuseModifyHeadshot = ProfileUtils.isRefuseModifyHeadshot(context, LoginCookieUtils.getUserId());
							int headFlag = data.optInt("head_flag", 0);
							// When the headshot is not yet enabled, not refused and flag 4 is set,
							// a head_flag of 1 adds the step. Any other value, including a missing
							// one that defaults to 0, marks the headshot as enabled for this user,
							// so later checks skip it.
							if (!isHeadShotEnabled && !isRefuseModifyHeadshot && isFlagEnabled(4)) {
								if (1 == headFlag) {
									checkResult += "modify_head|";
								} else {
									ProfileUtils.setHeadShotEnabled(context, LoginCookieUtils.getUserId(), true);
								}
							}
							checkError = false;
							postCheckResult(checkResult);
						}
					}
				} catch (Exception e) {
					LoginLog.debugLogWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
				}
				if (checkError) {
					postCheckResult(null);
				}
			}
		}).start();
	}
}

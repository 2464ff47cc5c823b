/*
 * Drives one login for an activity. connectService binds the remote account service and hands it
 * to an AccountAgent, and login, loginWithPassword and loginWithToken send parameters through that
 * agent. Each login wraps its result in a fresh pending callback, which cancelLogin, pauseLogin
 * and resumeLogin act on together with pausedResult. A success stores the account and token,
 * starts the float service, reports to the state listener and then starts a profile guide loop; a
 * failure goes to the caller's callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.account.service.RemoteAccountService;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.task.ModifyInfoGuidTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

/**
 * 账号管理：连接账号服务，经 AccountAgent 登录，登录成功后保存账号并通知界面层
 */
public class AccountManager {

	private static final String TAG = "AccountManager";

	/** 登录后的资料引导问的项目(ModifyInfoGuidTask)：1 昵称，2 绑定手机号，4 头像 */
	private static final int GUIDE_FLAGS = 1 | 2 | 4;

	/**
	 * 登录结果的接收者
	 */
	public interface AccountStateListener {
		/**
		 * 登录完成
		 *
		 * @param result {"errno":0,"data":{"access_token",...}}
		 */
		public void onActivityReady(Activity activity, String result);
	}

	private final Activity activity;
	private final Intent intent;
	private final AccountAgent agent;
	private AccountServiceConnector connector;
	private RemoteAccountService service;
	private AccountStateListener stateListener;
	private UserManager userManager;
	private boolean landscape;
	private boolean autoLogin;
	/**
	 * The live login's callback; results from an earlier, replaced or cancelled login are
	 * recognised by no longer matching it.
	 */
	private ResultCallback pending;
	private boolean paused;
	/**
	 * A success held back while paused, released by resumeLogin.
	 */
	private JSONObject pausedResult;

	public AccountManager(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
		this.agent = new AccountAgent(activity, intent);
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setStateListener(AccountStateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * 连接账号服务，结果(是否连上)交给回调
	 */
	public void connectService(final StatusCallback callback) {
		connector = new AccountServiceConnector(activity);
		connector.connect(new AccountServiceConnector.ServiceCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = RemoteAccountService.Stub.asInterface(binder);
				agent.setAccountService(service);
				// Reports whether a service interface was obtained, then calls onDone; a later
				// disconnect only clears the service and is not reported.
				callback.onResult(service != null);
				callback.onDone();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				agent.setAccountService(null);
			}
		});
	}

	public RemoteAccountService getService() {
		return service;
	}

	public void disconnectService() {
		if (connector != null) {
			connector.disconnect();
		}
	}

	/**
	 * @return 本地保存的账号列表
	 */
	public UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager(activity, null);
		}
		return userManager;
	}

	/**
	 * 帐号密码登录
	 *
	 * @param password 密码的MD5(保存的账号记录中的密码)
	 * @param failCallback 登录失败时收到 {"errno":n,"errmsg":...}
	 */
	public void loginWithPassword(String account, String password, boolean auto, ResultCallback failCallback) {
		LoginParams params = new LoginParams();
		params.setAccount(account);
		params.setPassword(password);
		// Either the call's flag or the manager-wide setAutoLogin turns auto login on.
		params.setAutoLogin(auto || autoLogin);
		params.setLoginMethod(2);
		login(params, failCallback);
	}

	/**
	 * 手机号加登录token登录(注册、重置密码之后)
	 */
	public void loginWithToken(String account, String token, ResultCallback failCallback) {
		LoginParams params = new LoginParams();
		params.setAccount(account);
		params.setToken(token);
		params.setLoginMethod(3);
		login(params, failCallback);
	}

	public void login(final LoginParams params, final ResultCallback failCallback) {
		// A new login first cancels the previous one and clears the pause state, so the older
		// login's result is never delivered.
		cancelLogin();
		paused = false;
		pausedResult = null;
		pending = new ResultCallback() {
			@Override
			public void onResult(JSONObject result) {
				if (pending != this) {
					return;
				}
				// Success needs errno 0 and a data object; anything else, including a null result,
				// is a failure.
				if (result != null && result.optInt("errno", -1) == 0 && result.optJSONObject("data") != null) {
					if (paused) {
						// pending stays set so resumeLogin can replay this result through the same
						// callback.
						pausedResult = result;
						return;
					}
					pending = null;
					onLoginSuccess(params, result);
				} else {
					pending = null;
					LoginLog.logWithArgs(TAG, "login failed ", result);
					if (failCallback != null) {
						// A null result reaches the caller as an empty JSON object, never as null.
						failCallback.onResult(result != null ? result : new JSONObject());
					}
				}
			}
		};
		agent.login(pending, params, false);
	}

	/**
	 * 放弃正在进行的登录，结果不再通知
	 */
	public void cancelLogin() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}

	public boolean canPauseLogin() {
		return pending != null && !paused;
	}

	public void pauseLogin() {
		paused = true;
	}

	public boolean isLoginPaused() {
		return paused;
	}

	/**
	 * 继续登录：暂停期间已到的成功结果此时通知
	 */
	public void resumeLogin() {
		paused = false;
		JSONObject result = pausedResult;
		pausedResult = null;
		// Nothing is replayed if the login was cancelled while paused, because cancelLogin clears
		// pending.
		if (result != null && pending != null) {
			pending.onResult(result);
		}
	}

	private void onLoginSuccess(LoginParams params, JSONObject result) {
		String account = params.getAccount();
		if (!TextUtils.isEmpty(account)) {
			// Only password logins (method 2) save the account with its password; token logins
			// keep just the current account.
			if (params.getLoginMethod() == 2) {
				getUserManager().saveUser(account, params.getPassword());
			}
			PrefsStore.setCurrentUser(activity, account);
			LoginCookieUtils.setAccount(account);
		}
		LoginCookieUtils.setToken(result.optJSONObject("data").optString("access_token"));
		Utils.startFloatService(activity);
		if (stateListener != null) {
			stateListener.onActivityReady(activity, result.toString());
		}
		// Starts after the listener has the result, using the qid now held in LoginCookieUtils.
		startModifyInfoGuide(LoginCookieUtils.getUserId());
	}

	/**
	 * 登录结果回传之后，引导用户完善资料：每次一项(设置昵称、绑定手机号、设置头像)，
	 * 一项做完再查下一项；用户放弃一项、各项都已完善或已换了帐号时结束
	 */
	private void startModifyInfoGuide(final String qid) {
		if (TextUtils.isEmpty(qid)) {
			return;
		}
		final ModifyInfoGuidTask guide = new ModifyInfoGuidTask(activity, landscape,
				intent.getBooleanExtra("ui_bg_invalid", false), GUIDE_FLAGS);
		guide.check(qid, new ModifyInfoGuidTask.Listener() {
			@Override
			public boolean isReady() {
				return qid.equals(LoginCookieUtils.getUserId());
			}

			@Override
			public void onAccountInfo(JSONObject json) {
				if (json != null && isReady()) {
					// Each answer with data for the same user asks again; a null answer or a
					// changed user ends the loop.
					guide.check(qid, this);
				}
			}
		});
	}
}

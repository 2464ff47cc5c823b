/*
 * Shared base for the login layer's dialogs: view builders in one style, toasts and progress, HTTP
 * requests, SMS-code fetches, and login calls. Work that finishes later goes through beginBusy,
 * which returns the current generation as a mark. Every show or hide bumps the generation, and
 * endBusy drops any result whose mark no longer matches, so a dialog never reacts to a request it
 * issued before it was last hidden or reshown. Requests run on a new thread and post their results
 * to the main-thread handler. Password login failures end in an error toast, and Countdown locks a
 * refetch button for REFETCH_SECONDS.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.MessageCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面层中对话框的公共部分：界面元素、进度提示、通行证请求、短信验证码、输入检查和登录
 * <p/>
 * 对话框之间经 LayerCallback.changeState 传递的参数键：account 帐号(手机号)，password 初始密码(明文)，
 * token 手机号的登录token，smscode 已取到的短信验证码，login_name 预填的帐号，dlgtype 注册对话框的种类
 */
abstract class LoginDialogBase extends LinearLayout implements LoginDialog {

	static final String KEY_ACCOUNT = "account";
	static final String KEY_PASSWORD = "password";
	static final String KEY_TOKEN = "token";
	static final String KEY_SMSCODE = "smscode";
	static final String KEY_LOGIN_NAME = "login_name";
	static final String KEY_DLGTYPE = "dlgtype";

	/** 帐号已存在(注册、注册短信验证码)：手机号已被注册 */
	static final int ERRNO_ACCOUNT_EXISTS = 1037;
	/** 帐号不存在(找回密码短信验证码) */
	static final int ERRNO_ACCOUNT_NOT_EXIST = 1036;

	/**
	 * Number of one-second ticks Countdown waits before the refetch button is enabled again.
	 */
	static final int REFETCH_SECONDS = 60;

	private static final int COLOR_TEXT = Color.rgb(51, 51, 51);
	private static final int COLOR_TIP = Color.rgb(119, 119, 119);
	private static final int COLOR_LINK = Color.rgb(34, 119, 204);

	protected final Activity activity;
	protected final String sdkVersion;
	protected final Intent intent;
	protected final LayerCallback layerCallback;
	/**
	 * The runtime subclass's simple name, so log lines name the concrete dialog rather than this
	 * base.
	 */
	protected final String tag;
	/**
	 * Optional: while it is null, showProgress only hides the keyboard and hideProgress does
	 * nothing.
	 */
	protected ManualLoginProgress progress;
	protected final Handler handler = new Handler(Looper.getMainLooper());

	/** 每次显示、隐藏加一：之前发出的请求的结果不再处理 */
	private int generation;
	/**
	 * Set by beginBusy. It is cleared by endBusy only when the mark matches, and always by
	 * onShowing and hide.
	 */
	private boolean busy;

	LoginDialogBase(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback) {
		super(activity);
		this.activity = activity;
		this.sdkVersion = sdkVersion;
		this.intent = intent;
		this.layerCallback = layerCallback;
		this.tag = getClass().getSimpleName();
		setOrientation(LinearLayout.VERTICAL);
		int padding = dp(16.0F);
		setPadding(padding, padding, padding, padding);
		setLayoutParams(new ViewGroup.LayoutParams(dp(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.rgb(250, 250, 250));
		bg.setCornerRadius(dp(6.0F));
		setBackgroundDrawable(bg);
		// Dialogs start hidden and appear through onShowing.
		setVisibility(View.GONE);
	}

	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}

	/** 开始显示：之前的请求作废 */
	protected void onShowing() {
		// Bumping the generation invalidates every earlier mark. For example, a request begun with
		// mark 3 is dropped once a reshow makes the generation 4.
		generation++;
		busy = false;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		generation++;
		busy = false;
		setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
	}

	/** 界面层切换完(切换时会隐藏进度)之后再做，对话框已隐藏或重新显示过则不做 */
	protected void postWhileShowing(final Runnable action) {
		// The generation is captured now and compared when the runnable runs, so the action is
		// skipped if a hide or show happened in between.
		final int postGeneration = generation;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (postGeneration == generation) {
					action.run();
				}
			}
		});
	}

	/**
	 * 开始一个异步操作，对话框忙
	 *
	 * @return 交给 endBusy 的标记
	 */
	protected int beginBusy() {
		busy = true;
		// The returned mark must be passed to endBusy when the result arrives.
		return generation;
	}

	/**
	 * 异步操作结束
	 *
	 * @return false 对话框其间已隐藏或重新显示，结果不再处理
	 */
	protected boolean endBusy(int mark) {
		// A stale mark leaves busy untouched, because the hide or show that invalidated it has
		// already reset busy.
		if (mark != generation) {
			LoginLog.debugLog(tag, "result dropped");
			return false;
		}
		busy = false;
		return true;
	}

	protected boolean isBusy() {
		return busy;
	}

	// ---------------------------------------------------------------- 界面元素

	protected int dp(float value) {
		return Utils.dpToPx(activity, value);
	}

	protected static String str(LoginStringKey key) {
		return LoginStrings.getString(key);
	}

	protected TextView addTitle(String text) {
		TextView title = new TextView(activity);
		title.setText(text);
		title.setTextColor(COLOR_TEXT);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.titleText);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = dp(12.0F);
		addView(title, lp);
		return title;
	}

	protected TextView newText(String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(COLOR_TIP);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.tipText);
		return view;
	}

	protected TextView addText(String text) {
		TextView view = newText(text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = dp(8.0F);
		addView(view, lp);
		return view;
	}

	/** 可点击的文字 */
	protected TextView addLink(String text, View.OnClickListener listener) {
		TextView view = addText(text);
		asLink(view, listener);
		return view;
	}

	protected void asLink(TextView view, View.OnClickListener listener) {
		view.setTextColor(COLOR_LINK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.linkText);
		view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		view.setOnClickListener(listener);
	}

	/** 一行：标签(可为null)和输入框，返回行以便再加按钮 */
	protected LinearLayout addInputRow(String label, EditText edit) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		if (label != null) {
			TextView labelView = newText(label);
			labelView.setTextColor(COLOR_TEXT);
			row.addView(labelView);
		}
		// With zero width and weight 1, the edit box takes whatever width is left by the label and
		// by any button a caller adds to the row later.
		row.addView(edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = dp(8.0F);
		addView(row, lp);
		return row;
	}

	protected EditText newEdit(String hint, int inputType) {
		EditText edit = new EditText(activity);
		edit.setSingleLine(true);
		edit.setHint(hint);
		edit.setInputType(inputType);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		return edit;
	}

	protected EditText newPasswordEdit(String hint) {
		return newEdit(hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	protected EditText newSmsCodeEdit(String hint) {
		return newEdit(hint, InputType.TYPE_CLASS_NUMBER);
	}

	protected Button newButton(String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize15);
		button.setOnClickListener(listener);
		return button;
	}

	protected Button addButton(String text, View.OnClickListener listener) {
		Button button = newButton(text, listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(4.0F);
		lp.bottomMargin = dp(8.0F);
		addView(button, lp);
		return button;
	}

	protected static String textOf(EditText edit) {
		// Input is trimmed, and a null Editable becomes "", so callers can check emptiness
		// directly.
		return edit.getText() == null ? "" : edit.getText().toString().trim();
	}

	protected static String get(Map<String, String> params, String key) {
		String value = params == null ? null : params.get(key);
		// A null map or a missing key yields "", so callers never have to handle null.
		return value == null ? "" : value;
	}

	protected static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Arguments are read as key/value pairs, and a trailing unpaired key is ignored. Pairs
		// with a null value are skipped, so params("account", "x", "token", null) holds only
		// account, and get(map, "token") returns "".
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				map.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return map;
	}

	/** 手机号中间四位显示为* */
	protected static String maskPhone(String phone) {
		if (phone != null && phone.length() == 11) {
			// Example: "12345678901" becomes "123****8901". Null and any length other than 11 are
			// returned unchanged.
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return phone;
	}

	// ---------------------------------------------------------------- 提示

	protected void toast(String msg) {
		// Null or empty messages are skipped, so callers can pass lookup results without checking
		// them.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showToast(activity, msg);
		}
	}

	protected void showProgress(String tip) {
		// The keyboard is hidden even when no progress view is set.
		Utils.hideKeyboard(activity);
		if (progress != null) {
			// A null tip leaves the progress view's default text in place.
			if (tip == null) {
				progress.show();
			} else {
				progress.show(tip);
			}
		}
	}

	protected void hideProgress() {
		if (progress != null) {
			progress.hide();
		}
	}

	/** 通行证的错误(登录、找回密码、短信验证码) */
	protected void showLoginError(int errno, String errmsg) {
		toast(LoginUtils.getLoginErrMsg(errno, errmsg));
	}

	/** 通行证应答的错误：无应答时为网络错误 */
	protected void showLoginError(ResponseHolder response) {
		// No response, or a response without JSON, means the network failed; otherwise the errno
		// is response.code.
		if (response == null || response.json == null) {
			toast(str(LoginStringKey.io_exception));
		} else {
			showLoginError(response.code, response.json.optString("errmsg"));
		}
	}

	/** 注册接口的错误 */
	protected void showRegisterError(ResponseHolder response) {
		if (response == null || response.json == null) {
			toast(str(LoginStringKey.reg_network_error));
		} else {
			toast(RegisterUtils.getRegisterErrorMessage(response.code, response.json.optString("errmsg")));
		}
	}

	// ---------------------------------------------------------------- 输入检查，返回错误提示或null

	protected static boolean isPhoneNumber(String text) {
		// True only for exactly 11 digits starting with 1; for example, "10000000000" passes and
		// "2000000000" fails.
		return text != null && text.length() == 11 && text.startsWith("1") && Utils.isNumeric(text);
	}

	// ---------------------------------------------------------------- 请求

	/** 请求的结果，已回到主线程 */
	interface ResponseListener {
		/**
		 * @param response 通行证应答(code 为 errno)，网络失败时为null
		 */
		void onResponse(ResponseHolder response);
	}

	/** 短信验证码请求的结果，已回到主线程 */
	interface SmsCodeListener {
		/**
		 * @param json 应答(errno、errmsg，自动读到的验证码在 smscode)，网络失败时为null
		 */
		void onResult(JSONObject json);
	}

	protected boolean checkNetwork() {
		return Utils.checkNetworkAndToast(activity, str(LoginStringKey.network_not_connected), sdkVersion);
	}

	/**
	 * 在后台请求通行证接口，请求期间对话框忙
	 */
	protected void request(final String url, final ResponseListener listener) {
		// The mark is taken on the main thread before the worker starts, so a hide during the
		// fetch makes the result stale.
		final int mark = beginBusy();
		new Thread() {
			@Override
			public void run() {
				ResponseHolder response = null;
				// A null url or a null fetch result still reaches the listener as a null response,
				// through the same endBusy check.
				if (url != null) {
					String content = HttpServerAgentWrap.fetchContent(activity, url);
					if (content != null) {
						response = Utils.parseUserCenterResult(tag, activity, content, url);
					}
				}
				final ResponseHolder result = response;
				// The result is posted to the main thread, where endBusy both clears busy and
				// drops the result if the dialog was hidden or reshown meanwhile.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (endBusy(mark)) {
							listener.onResponse(result);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 请求发送短信验证码并等待读取收到的验证码(SmsCodeFetcher)
	 *
	 * @param register true 注册验证码(condition 1)，false 找回密码验证码(condition 2)
	 * @param blocking true 请求期间对话框忙
	 */
	protected void fetchSmsCode(String phone, boolean register, final boolean blocking, final SmsCodeListener listener) {
		// A non-blocking fetch takes the current generation without setting busy, so the dialog
		// stays usable while the SMS code is pending.
		final int mark = blocking ? beginBusy() : generation;
		new SmsCodeFetcher(activity, phone).fetchCode(phone, true, register, new MessageCallback() {
			@Override
			public void onMessage(String message) {
				// A blocking fetch ends through endBusy. A non-blocking one only compares
				// generations, so it never clears a busy flag set by another operation.
				if (blocking ? !endBusy(mark) : mark != generation) {
					return;
				}
				JSONObject json = null;
				// An empty message or unparseable JSON reaches the listener as null, which
				// showSmsCodeError reports as a network error.
				if (!TextUtils.isEmpty(message)) {
					try {
						json = new JSONObject(message);
					} catch (Exception e) {
						LoginLog.debugLogWithThrowable(tag, "sms code result error!", e);
					}
				}
				listener.onResult(json);
			}
		});
	}

	/** 短信验证码请求失败时的提示 */
	protected void showSmsCodeError(JSONObject json) {
		if (json == null) {
			toast(str(LoginStringKey.io_exception));
		} else {
			showLoginError(json.optInt("errno", -1), json.optString("errmsg"));
		}
	}

	// ---------------------------------------------------------------- 登录，成功由 AccountManager 交给游戏

	private ResultCallback loginFailCallback() {
		// busy is set when the callback is created, that is, as the login starts, and stays set
		// until a failure arrives or the dialog is hidden.
		final int mark = beginBusy();
		return new ResultCallback() {
			@Override
			public void onResult(final JSONObject json) {
				// The callback may arrive off the UI thread, so the progress and the toast are
				// handled on the main handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (endBusy(mark)) {
							hideProgress();
							showLoginError(json.optInt("errno", -1), json.optString("errmsg"));
						}
					}
				});
			}
		};
	}

	/**
	 * 提交设置新密码的请求(url中已带新密码的MD5)，通行证接受后用新密码登录
	 */
	protected void setPasswordAndLogin(String url, final String account, final String passwordMd5) {
		showProgress(str(LoginStringKey.reg_set_pwd_process));
		request(url, new ResponseListener() {
			@Override
			public void onResponse(ResponseHolder response) {
				// Only code 0 moves on to login. The progress stays up, and loginWithPassword
				// starts a new busy period after endBusy has cleared the request's.
				if (response != null && response.code == 0) {
					loginWithPassword(account, passwordMd5);
				} else {
					hideProgress();
					showLoginError(response);
				}
			}
		});
	}

	/**
	 * @param passwordMd5 密码的MD5(hex)
	 */
	protected void loginWithPassword(String account, String passwordMd5) {
		showProgress(null);
		// false is passed here, whereas the auto-login card passes true. Success is not reported
		// to this dialog.
		Utils.getAccountManager(layerCallback).loginWithPassword(account, passwordMd5, false, loginFailCallback());
	}

	protected void loginWithToken(String account, String token) {
		showProgress(null);
		Utils.getAccountManager(layerCallback).loginWithToken(account, token, loginFailCallback());
	}

	// ---------------------------------------------------------------- 重新获取验证码的倒计时

	/** 按钮在倒计时期间不可用，显示剩余秒数 */
	protected class Countdown implements Runnable {
		private final Button button;
		private final String text;
		private int left;

		Countdown(Button button, String text) {
			this.button = button;
			this.text = text;
		}

		void start() {
			// Removing an earlier posting first means a restart never leaves two tick chains
			// running.
			handler.removeCallbacks(this);
			left = REFETCH_SECONDS;
			button.setEnabled(false);
			button.setText(text + "(" + left + ")");
			handler.postDelayed(this, 1000);
		}

		void stop() {
			handler.removeCallbacks(this);
			button.setEnabled(true);
			button.setText(text);
		}

		@Override
		public void run() {
			// The count starts at 60 and drops by one each second. When it reaches 0, stop()
			// enables the button and restores its text, 60 seconds after start().
			left--;
			if (left <= 0) {
				stop();
			} else {
				button.setText(text + "(" + left + ")");
				handler.postDelayed(this, 1000);
			}
		}
	}
}

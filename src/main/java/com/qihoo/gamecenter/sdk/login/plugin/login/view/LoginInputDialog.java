/*
 * An account-and-password login form with a drop-down of saved accounts, plus links for forgotten
 * password and registration. Loading the accounts fills in the latest one, and only on the first
 * load decides between auto login (state 4) and showing this form (state 2). A saved account is
 * shown as a placeholder in the password box while its stored hash is kept in storedPasswordHash;
 * text watchers discard that hash as soon as the player edits either field. The settingText flag
 * keeps programmatic edits from triggering this. Login sends either the stored hash or a hash of
 * the typed password, and every result posted back is handled as a failure that clears the
 * password.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.DropDownAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 帐号密码登录对话框：帐号输入(可从保存的帐号中下拉选择)、密码输入、立即登录、找回密码、手机号一键注册
 * <p/>
 * 帐号服务连接完成后(onAccountServiceBound / setAccountList)由本对话框读取保存的帐号，并自己切换界面状态：
 * 最近的帐号保存了密码时自动登录(状态4，每个界面一次，切换帐号时不自动登录)，否则显示本对话框(状态2)。
 */
public class LoginInputDialog extends LinearLayout implements LoginDialog {

	private static final String TAG = "LoginInputDialog";

	/** 切换帐号的功能码：不自动登录 */
	private static final int FUNCTION_CODE_SWITCH_ACCOUNT = 258;

	/** 选中保存的帐号时密码框中的占位内容(保存的是密码的MD5，不是原密码) */
	private static final String PASSWORD_PLACEHOLDER = "********";

	/** 下拉列表最多同时显示的行数 */
	private static final int DROP_DOWN_MAX_ROWS = 4;

	private static final int LINK_COLOR = Color.rgb(42, 134, 217);

	private final Activity activity;
	private final String sdkVersion;
	private final Intent intent;
	private final LayerCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A missing screen_orientation extra counts as landscape. The flag picks the drop-down row
	 * layout and row height.
	 */
	private final String layoutFlag;
	private ManualLoginProgress manualLoginProgress;
	private UserManager userManager;

	private LinearLayout accountRow;
	private EditText accountEdit;
	private TextView dropDownButton;
	private EditText passwordEdit;
	private PopupWindow dropDownWindow;
	private DropDownAdapter dropDownAdapter;

	/** 选中的保存帐号的密码MD5，密码框被改动后作废 */
	private String storedPasswordHash;
	/** 代码设置输入框内容时不当作玩家的改动 */
	private boolean settingText;
	/** 替换密码框中占位内容的玩家输入 */
	private String passwordReplacement;
	/**
	 * Set in doLogin and cleared only in onLoginFailed.
	 */
	private boolean loggingIn;
	/**
	 * Makes the auto-login decision happen once per dialog instance; every later account load just
	 * shows state 2.
	 */
	private boolean autoLoginChecked;

	public LoginInputDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback callback) {
		super(activity);
		this.activity = activity;
		this.sdkVersion = sdkVersion;
		this.intent = intent;
		this.callback = callback;
		this.layoutFlag = intent.getBooleanExtra("screen_orientation", true) ? DropDownItemView.LAYOUT_LANDSCAPE
				: DropDownItemView.LAYOUT_PORTRAIT;
		initViews();
	}

	private int dp(float value) {
		return Utils.dpToPx(activity, value);
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		int padding = dp(16.0F);
		setPadding(padding, dp(12.0F), padding, dp(12.0F));
		setMinimumWidth(dp(300.0F));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(6.0F));
		setBackgroundDrawable(bg);

		TextView title = new TextView(activity);
		title.setText(LoginStrings.getString(LoginStringKey.logininput_dlg_title));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize16_7);
		title.setTextColor(Color.rgb(51, 51, 51));
		title.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = dp(10.0F);
		addView(title, lp);

		addView(createAccountRow(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		passwordEdit = createEdit(LoginStringKey.pay_login_user_pwd_hint_tip);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
					return true;
				}
				return false;
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Edits made by code, and ordinary typing when no saved password is shown, are
				// ignored here.
				if (settingText || storedPasswordHash == null) {
					return;
				}
				// 玩家改动了占位内容：保存的密码作废，只留下新输入的字符
				storedPasswordHash = null;
				// Keeps only the characters just inserted. Typing "a" after the placeholder gives
				// start 8 and count 1, so "a"; a deletion has count 0 and empties the box.
				passwordReplacement = s.subSequence(start, start + count).toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordReplacement != null) {
					String replacement = passwordReplacement;
					passwordReplacement = null;
					// settingText covers the nested watcher call that this replace triggers.
					settingText = true;
					s.replace(0, s.length(), replacement);
					settingText = false;
					passwordEdit.setSelection(passwordEdit.length());
				}
			}
		});
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8.0F);
		addView(passwordEdit, lp);

		Button loginButton = new Button(activity);
		loginButton.setText(LoginStrings.getString(LoginStringKey.pay_login_txt));
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize16);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(12.0F);
		addView(loginButton, lp);

		LinearLayout linkRow = new LinearLayout(activity);
		linkRow.setOrientation(LinearLayout.HORIZONTAL);
		linkRow.addView(createLink(LoginStringKey.pay_login_forget_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForgetPassword();
			}
		}));
		View spacer = new View(activity);
		LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(0, 0);
		spacerLp.weight = 1.0F;
		linkRow.addView(spacer, spacerLp);
		linkRow.addView(createLink(LoginStringKey.pay_qr_register_txt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegister();
			}
		}));
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8.0F);
		addView(linkRow, lp);
	}

	private View createAccountRow() {
		accountRow = new LinearLayout(activity);
		accountRow.setOrientation(LinearLayout.HORIZONTAL);
		accountRow.setGravity(Gravity.CENTER_VERTICAL);

		accountEdit = createEdit(LoginStringKey.pay_login_user_name_hint_tip);
		accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 帐号被改动后，保存帐号的密码不再适用
				if (!settingText && storedPasswordHash != null) {
					storedPasswordHash = null;
					// Clearing the placeholder forces the player to type a password for the newly
					// entered account.
					setPasswordText("");
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1.0F;
		accountRow.addView(accountEdit, lp);

		dropDownButton = new TextView(activity);
		dropDownButton.setText("▼");
		dropDownButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		dropDownButton.setTextColor(Color.rgb(153, 153, 153));
		dropDownButton.setGravity(Gravity.CENTER);
		int padding = dp(10.0F);
		dropDownButton.setPadding(padding, padding, padding, padding);
		// Hidden until accounts are loaded and updateDropDownButton finds a name list.
		dropDownButton.setVisibility(View.GONE);
		dropDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDropDown();
			}
		});
		accountRow.addView(dropDownButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return accountRow;
	}

	private EditText createEdit(LoginStringKey hintKey) {
		EditText edit = new EditText(activity);
		edit.setHint(LoginStrings.getString(hintKey));
		edit.setSingleLine(true);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		edit.setTextColor(Color.rgb(51, 51, 51));
		edit.setHintTextColor(Color.rgb(170, 170, 170));
		return edit;
	}

	private TextView createLink(LoginStringKey key, View.OnClickListener listener) {
		String text = LoginStrings.getString(key);
		SpannableString span = new SpannableString(text);
		// The underline spans the whole text, so the link looks clickable.
		span.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		TextView link = new TextView(activity);
		link.setText(span);
		link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize13_3);
		link.setTextColor(LINK_COLOR);
		int padding = dp(4.0F);
		link.setPadding(0, padding, 0, padding);
		link.setOnClickListener(listener);
		return link;
	}

	public void setMainLayoutParent(ResizeRelativeLayout parent) {
		if (parent != null) {
			// 软键盘弹出、收起时下拉列表的位置不再对，关掉它
			parent.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
				@Override
				public void onResize(int width, int height, int oldWidth, int oldHeight) {
					dismissDropDown();
				}
			});
		}
	}

	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.manualLoginProgress = progress;
	}

	public void hideKeyboard() {
		Utils.hideKeyboard(activity);
	}

	/**
	 * @return 登录正在进行(进度提示显示中)
	 */
	public boolean isBusy() {
		// Also busy while the shared progress view is showing, even if another view opened it.
		return loggingIn || (manualLoginProgress != null && manualLoginProgress.isShowing());
	}

	/**
	 * 帐号服务已连接：读取保存的帐号，然后自动登录或显示本对话框
	 */
	public void onAccountServiceBound() {
		loadAccounts(null);
	}

	/**
	 * 帐号服务不可用时：读取帐号，然后自动登录或显示本对话框
	 *
	 * @param accounts 另外提供的帐号名，null时只用本地保存的帐号
	 */
	public void setAccountList(LinkedList accounts) {
		loadAccounts(accounts);
	}

	private void loadAccounts(LinkedList accounts) {
		AccountManager accountManager = Utils.getAccountManager(callback);
		// A null list uses the account manager's own UserManager; otherwise a new UserManager is
		// built over the given names.
		userManager = accounts == null ? accountManager.getUserManager() : new UserManager(activity, accounts);
		updateDropDownButton();

		UserManager.AccountRecord latest = userManager.getLatestRecord();
		// The latest account is filled in even when auto login follows, so the form is already
		// filled if the player switches back to it.
		if (latest != null) {
			fillAccount(latest.getUsername(), latest);
		}

		if (!autoLoginChecked) {
			autoLoginChecked = true;
			int functionCode = intent.getIntExtra("function_code", 0);
			// Auto login needs a latest record with a hashed password, and a function_code other
			// than 258. A missing extra reads as 0, which allows auto login.
			if (latest != null && latest.isHashPassword() && functionCode != FUNCTION_CODE_SWITCH_ACCOUNT) {
				LoginLog.debug(TAG, "auto login");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("login_progress_username", latest.getUsername());
				// Returning here skips the changeState(2) call below.
				callback.changeState(4, params);
				return;
			}
		}
		callback.changeState(2, null);
	}

	/**
	 * @param params login_name、login_pwd(明文)预先填入，login_type只记日志；null时保留当前内容
	 */
	public void show(Map<String, String> params) {
		if (params != null) {
			String name = params.get("login_name");
			String password = params.get("login_pwd");
			LoginLog.debug(TAG, "show login_type=" + params.get("login_type"));
			// An empty name ignores login_pwd as well, and the current contents stay.
			if (!TextUtils.isEmpty(name)) {
				setAccountText(name);
				// The hash is cleared before the plain password is set, so doLogin hashes the
				// supplied text instead of sending an old stored hash.
				storedPasswordHash = null;
				setPasswordText(password != null ? password : "");
			}
		}
		setVisibility(View.VISIBLE);
	}

	public String getUsername() {
		return accountEdit.getText().toString().trim();
	}

	public void resetInput() {
		storedPasswordHash = null;
		setAccountText("");
		setPasswordText("");
	}

	@Override
	public void hide() {
		dismissDropDown();
		setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		updateDropDownButton();
	}

	private void setAccountText(String text) {
		// The flag is raised around both the text change and the cursor move, so the account
		// watcher does not clear the stored password.
		settingText = true;
		accountEdit.setText(text);
		accountEdit.setSelection(accountEdit.length());
		settingText = false;
	}

	private void setPasswordText(String text) {
		settingText = true;
		passwordEdit.setText(text);
		settingText = false;
	}

	/**
	 * 填入帐号；保存了密码MD5的帐号在密码框显示占位内容
	 */
	private void fillAccount(String name, UserManager.AccountRecord record) {
		setAccountText(name);
		if (record != null && record.isHashPassword()) {
			// The box shows only the placeholder; doLogin sends this stored value in place of a
			// hash of the placeholder.
			storedPasswordHash = record.getPassword();
			setPasswordText(PASSWORD_PLACEHOLDER);
		} else {
			storedPasswordHash = null;
			setPasswordText("");
		}
	}

	private void doLogin() {
		if (isBusy()) {
			return;
		}
		String name = getUsername();
		// Unlike the name, the password is not trimmed, so surrounding spaces are part of what
		// gets hashed.
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			ToastUtil.show(activity, LoginStrings.getString(LoginStringKey.pay_username_or_password_null));
			return;
		}
		hideKeyboard();
		dismissDropDown();
		if (!Utils.checkNetworkAndToast(activity, LoginStrings.getString(LoginStringKey.network_not_connected), sdkVersion)) {
			return;
		}
		// An untouched saved account sends its stored hash. For typed text such as "abc", the
		// value sent is Utils.hashToHex("abc").
		String passwordHash = storedPasswordHash != null ? storedPasswordHash : Utils.hashToHex(password);
		// Set before the async call, so repeated taps and the links are ignored until a failure
		// comes back.
		loggingIn = true;
		if (manualLoginProgress != null) {
			manualLoginProgress.show();
		}
		// Every result is posted to the main thread and handled as a failure. The shown code does
		// not handle success here.
		Utils.getAccountManager(callback).loginWithPassword(name, passwordHash, false, new ResultCallback() {
			@Override
			public void onResult(final JSONObject json) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoginFailed(json);
					}
				});
			}
		});
	}

	private void onLoginFailed(JSONObject json) {
		loggingIn = false;
		if (manualLoginProgress != null) {
			manualLoginProgress.hide();
		}
		int errno = json != null ? json.optInt("errno", -1) : -1;
		String errmsg = json != null ? json.optString("errmsg", null) : null;
		ToastUtil.show(activity, LoginUtils.getLoginErrMsg(errno, errmsg));
		// After a failure the stored hash is discarded and the box cleared, so the next attempt
		// needs a typed password.
		storedPasswordHash = null;
		setPasswordText("");
	}

	private void onForgetPassword() {
		if (isBusy()) {
			return;
		}
		hideKeyboard();
		dismissDropDown();
		HashMap<String, String> params = new HashMap<String, String>();
		// The current name, possibly empty, is passed on to prefill the password-recovery input
		// (state 9).
		params.put("login_name", getUsername());
		callback.changeState(9, params);
	}

	private void onRegister() {
		if (isBusy()) {
			return;
		}
		hideKeyboard();
		dismissDropDown();
		// With a ready SIM, one-key login (state 12) opens. Otherwise the register dialog (state
		// 7) opens with dlgtype nosim.
		if (Utils.isSimReady(activity)) {
			callback.changeState(12, null);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("dlgtype", "nosim");
			callback.changeState(7, params);
		}
	}

	private void updateDropDownButton() {
		// Any non-null name array, even an empty one, shows the button; a null array hides it and
		// closes an open list.
		boolean hasNames = userManager != null && userManager.getNames() != null;
		dropDownButton.setVisibility(hasNames ? View.VISIBLE : View.GONE);
		if (!hasNames) {
			dismissDropDown();
		}
	}

	private void dismissDropDown() {
		if (dropDownWindow != null && dropDownWindow.isShowing()) {
			dropDownWindow.dismiss();
		}
	}

	private void toggleDropDown() {
		if (dropDownWindow != null && dropDownWindow.isShowing()) {
			dismissDropDown();
			return;
		}
		String[] names = userManager != null ? userManager.getNames() : null;
		// Names that disappeared since the button was shown hide the button instead of opening an
		// empty list.
		if (names == null) {
			updateDropDownButton();
			return;
		}
		hideKeyboard();
		// The popup and adapter are built once, on first open, and reused; only their items and
		// size are refreshed on each open.
		if (dropDownWindow == null) {
			dropDownAdapter = new DropDownAdapter(activity, layoutFlag, new DropDownItemView.ItemActionListener() {
				@Override
				public void onItemSelected(String text) {
					dismissDropDown();
					// findRecord may return null for the chosen name, in which case fillAccount
					// clears the password box.
					fillAccount(text, userManager.findRecord(text));
				}

				@Override
				public void onItemDeleted(String text) {
					onAccountDeleted(text);
				}
			});
			ListView listView = new ListView(activity);
			listView.setBackgroundColor(Color.WHITE);
			listView.setAdapter(dropDownAdapter);
			dropDownWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dropDownWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// With a background drawable set, touches outside the popup close it.
			dropDownWindow.setOutsideTouchable(true);
		}
		dropDownAdapter.setItems(names, getUsername());
		int width = accountRow.getWidth();
		// Before the row has been laid out its width is 0, so a 268dp fallback is used.
		dropDownWindow.setWidth(width > 0 ? width : dp(268.0F));
		int rowHeight = DropDownItemView.getRowHeight(activity, layoutFlag);
		// More than 4 names caps the height at 4 rows and the list scrolls; for 6 names the height
		// is 4 × rowHeight. Shorter lists wrap their content.
		dropDownWindow.setHeight(names.length > DROP_DOWN_MAX_ROWS ? rowHeight * DROP_DOWN_MAX_ROWS
				: ViewGroup.LayoutParams.WRAP_CONTENT);
		dropDownWindow.showAsDropDown(accountRow);
	}

	private void onAccountDeleted(String name) {
		LoginLog.debug(TAG, "delete account");
		userManager.deleteUser(true, name);
		dropDownAdapter.removeItem(name);
		// Deleting the account currently in the box also clears both fields and its stored hash.
		if (name.equals(getUsername())) {
			storedPasswordHash = null;
			setAccountText("");
			setPasswordText("");
		}
		// Rechecks the names, so the button hides and the list closes if getNames now returns
		// null.
		updateDropDownButton();
	}
}

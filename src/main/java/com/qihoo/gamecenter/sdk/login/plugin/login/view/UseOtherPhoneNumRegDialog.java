/*
 * State 7, in one of three dlgType variants fixed at construction. The constructor adds the
 * phone-registration widgets and then the username-registration widgets, and group moves each
 * batch into its own vertical panel so setNameMode can switch between them by visibility. The
 * phone panel validates a number and moves to state 8. The name panel validates the name and
 * password, sends a registration request, records stats and logs in with the new credentials on
 * success. show prefills the phone, clears the password and always returns to phone mode with the
 * matching title.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

/**
 * 注册(状态7)。三种：nosim 未检测到SIM卡、nophonenum 当前手机号获取失败(一键注册不成时)、360register 360帐号注册。
 * 输入手机号后到等待注册短信验证码(状态8)；也可改用用户名注册(CommonAccount.register)，成功后登录
 * <p/>
 * 参数：dlgtype，account 预填的手机号(可无)
 */
public class UseOtherPhoneNumRegDialog extends LoginDialogBase {

	/**
	 * Chooses the tip text at construction and the title in phone mode; any value other than nosim
	 * and nophonenum gets the 360 registration title.
	 */
	private final String dlgType;
	private final TextView titleView;
	private final View phonePanel;
	private final View namePanel;
	private final EditText phoneEdit;
	private final EditText nameEdit;
	private final EditText passwordEdit;

	public UseOtherPhoneNumRegDialog(Activity activity, String sdkVersion, Intent intent, LayerCallback layerCallback, String dlgType) {
		super(activity, sdkVersion, intent, layerCallback);
		this.dlgType = dlgType;
		// Left empty here; setNameMode sets the real title on each show and each mode change.
		titleView = addTitle("");

		// 手机号注册
		int first = getChildCount();
		// Every child added from here until group(first) goes into the phone panel; first holds
		// the child count before them.
		addText(str("360register".equals(dlgType) ? LoginStringKey.use_other_phone_tip2 : LoginStringKey.use_other_phone_tip));
		phoneEdit = newEdit(str(LoginStringKey.use_other_phone_edit_hint), InputType.TYPE_CLASS_PHONE);
		addInputRow(str(LoginStringKey.use_other_phone_edit_txt), phoneEdit);
		addButton(str(LoginStringKey.use_ohter_phone_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhone();
			}
		});
		addLink(str(LoginStringKey.use_other_phone_second_choice), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBusy()) {
					setNameMode(true);
				}
			}
		});
		// Must run before the name widgets are added, or they would be swept into the phone panel
		// as well.
		phonePanel = group(first);

		// 用户名注册
		first = getChildCount();
		// The child count is taken again so only the name widgets that follow are grouped.
		nameEdit = newEdit(str(LoginStringKey.reg_name_hint), InputType.TYPE_CLASS_TEXT);
		addInputRow(str(LoginStringKey.pay_login_user_name_tip), nameEdit);
		// The hint is a format string filled with the minimum and maximum password lengths.
		passwordEdit = newPasswordEdit(String.format(str(LoginStringKey.reg_pwd_hint), RegisterUtils.PWD_MIN_LEN, RegisterUtils.PWD_MAX_LEN));
		addInputRow(str(LoginStringKey.pay_login_user_pwd_tip), passwordEdit);
		addButton(str(LoginStringKey.reg_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerByName();
			}
		});
		addLink(str(LoginStringKey.use_other_phone_tip2), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBusy()) {
					setNameMode(false);
				}
			}
		});
		// Added after the phone panel, so the two stack in that order; setNameMode always leaves
		// one of them GONE.
		namePanel = group(first);
	}

	/** 把 first 起加入的子View移进一个竖排的组 */
	private View group(int first) {
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(VERTICAL);
		// Always takes the child at index first, because each removal shifts the next child into
		// that slot. For example, with first 1 and children at 1 to 4, four passes each move index
		// 1, keeping the original order. The layout params are read before removal and reused so
		// each child keeps its sizing inside the panel.
		while (getChildCount() > first) {
			View child = getChildAt(first);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			removeViewAt(first);
			panel.addView(child, lp);
		}
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return panel;
	}

	public void show(Map<String, String> params) {
		onShowing();
		String phone = get(params, KEY_ACCOUNT);
		// Only the 360register variant falls back to the device's own number. An account passed in
		// always wins, and a failed lookup leaves the field unchanged.
		if (TextUtils.isEmpty(phone) && "360register".equals(dlgType)) {
			phone = devicePhoneNumber();
		}
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
		// Only the password is cleared; the phone and name fields keep any earlier text when no
		// number is supplied.
		passwordEdit.setText("");
		setNameMode(false);
	}

	private void setNameMode(boolean nameMode) {
		phonePanel.setVisibility(nameMode ? View.GONE : View.VISIBLE);
		namePanel.setVisibility(nameMode ? View.VISIBLE : View.GONE);
		LoginStringKey title;
		if (nameMode) {
			title = LoginStringKey.reg_name_tab;
		} else if ("nosim".equals(dlgType)) {
			title = LoginStringKey.nosimcard_dlg_title;
		} else if ("nophonenum".equals(dlgType)) {
			title = LoginStringKey.phonenumgetfailed_dlg_title;
		} else {
			title = LoginStringKey.reg360account_dlg_title;
		}
		titleView.setText(str(title));
	}

	/**
	 * Any exception from the lookup is logged and turned into null, which show treats as no
	 * number.
	 */
	private String devicePhoneNumber() {
		try {
			return Utils.getPhoneNumber(activity);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable(tag, "get phone number error!", e);
			return null;
		}
	}

	private void verifyPhone() {
		if (isBusy()) {
			return;
		}
		String phone = textOf(phoneEdit);
		String error = LoginUtils.checkPhone(phone);
		if (error != null) {
			toast(error);
			return;
		}
		// Sends no request here; state 8 requests the SMS code itself.
		layerCallback.changeState(8, params(KEY_ACCOUNT, phone));
	}

	private void registerByName() {
		if (isBusy()) {
			return;
		}
		final String name = textOf(nameEdit);
		final String password = passwordEdit.getText().toString();
		// The name is checked before the password, and only the first error is toasted.
		String error = RegisterUtils.checkName(name);
		if (error == null) {
			error = RegisterUtils.checkPassword(password);
		}
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		String url = RegisterUtils.buildRegisterUrl(activity, name, password, null, null, LaunchParams.getInsdkVersion(intent));
		showProgress(str(LoginStringKey.reg_account_process).trim());
		request(url, new ResponseListener() {
			@Override
			public void onResponse(ResponseHolder response) {
				if (response != null) {
					RegisterUtils.statOnRegisterEnd(response.getContent(), "namereg");
				}
				if (response != null && response.code == 0) {
					// Progress stays up on success because login follows, and is hidden only on
					// failure. Login receives the hash of the password, while the register URL was
					// built from the plain password variable.
					loginWithPassword(name, Utils.hashToHex(password));
				} else {
					hideProgress();
					showRegisterError(response);
				}
			}
		});
	}
}

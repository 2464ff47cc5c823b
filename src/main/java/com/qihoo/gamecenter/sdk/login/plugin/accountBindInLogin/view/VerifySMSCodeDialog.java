/*
 * Second step of phone binding: the player types the SMS code that was sent to the number, or asks
 * for a new code once a 60-second wait has passed, then submits the bind request. show(data)
 * either starts a new wait for a new number or resumes the current one, and a single handler tick,
 * countdown, drives the refetch button. bind() moves to state 5 and sends the request. onBound
 * then picks the next state from the errno: 6 on success, 2 when the number belongs to another
 * account, and 4 for every other error.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.util.AccountBindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号第二步：输入发到手机的短信验证码(可重新获取)，绑定(CommonAccount.accountBind，状态5)；
 * 成功到状态6；验证码错误等留在本步(状态4)，手机号已属于其它帐号时回到输入手机号(状态2)
 */
public class VerifySMSCodeDialog extends BindDialogBase {

	/** 重新获取验证码前等待的秒数 */
	private static final int REFETCH_SECONDS = 60;

	private final TextView tipView;
	private final EditText codeEdit;
	private final Button refetchButton;
	/**
	 * Each tick lowers secondsLeft by one and redraws through showCountdown, which reposts the
	 * tick only while seconds remain. The button therefore shows (60), (59), ... and is enabled
	 * again when the count reaches 0.
	 */
	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			showCountdown();
		}
	};
	/**
	 * The number the current code was sent to. It is compared in show() to decide between
	 * restarting and resuming, and it is cleared on errno 1305.
	 */
	private String phone;
	private int secondsLeft;

	public VerifySMSCodeDialog(Activity activity, String sdkVersion, Intent intent, BindStateListener listener) {
		super(activity, sdkVersion, intent, listener);
		addTitle(str(LoginStringKey.bindphone_dlg_title));
		tipView = addText("");
		codeEdit = newEdit(str(LoginStringKey.verify_sms_code_hint), InputType.TYPE_CLASS_NUMBER);
		LinearLayout row = addInputRow(str(LoginStringKey.sms_code), codeEdit);
		refetchButton = newButton(str(LoginStringKey.verify_sms_code_refresh), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refetch();
			}
		});
		row.addView(refetchButton);
		addButton(str(LoginStringKey.verify_sms_code_action), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	/**
	 * @param data phoneNumber 验证码已发往的手机号；与正在显示的相同时(绑定失败回到本步)保留输入和倒计时
	 */
	public void show(Map data) {
		hideBusy();
		String number = data == null ? null : (String) data.get(KEY_PHONE);
		// A first or different number clears the code box and restarts the wait. The same number,
		// or a null one, only redraws the running countdown, so the typed code and the remaining
		// seconds survive a return from state 4.
		if (number != null && !number.equals(phone)) {
			phone = number;
			tipView.setText(String.format(str(LoginStringKey.verify_sms_code_message_1), number));
			codeEdit.setText("");
			startCountdown();
		} else {
			showCountdown();
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		super.hide();
		// Dropping the pending tick pauses the countdown while the dialog is hidden. secondsLeft
		// keeps its value, and the next show() resumes from it through showCountdown.
		handler.removeCallbacks(countdown);
	}

	private void startCountdown() {
		secondsLeft = REFETCH_SECONDS;
		showCountdown();
	}

	private void showCountdown() {
		// Removing any queued tick first keeps a single tick chain alive, so calling this
		// repeatedly never makes the count run faster.
		handler.removeCallbacks(countdown);
		String text = str(LoginStringKey.verify_sms_code_refresh);
		if (secondsLeft > 0) {
			refetchButton.setEnabled(false);
			refetchButton.setText(text + "(" + secondsLeft + ")");
			handler.postDelayed(countdown, 1000);
		} else {
			refetchButton.setEnabled(true);
			refetchButton.setText(text);
		}
	}

	private void refetch() {
		// A refetch is ignored while a request is busy, while the wait is still running, or when
		// there is no network; checkNetwork shows its own toast.
		if (isBusy() || secondsLeft > 0 || !checkNetwork()) {
			return;
		}
		// The wait starts before the send, so a second tap cannot send again. If the send fails,
		// the callback sets secondsLeft to 0 so the button is usable again at once.
		startCountdown();
		sendSmsCode(phone, new SmsCodeListener() {
			@Override
			public void onResult(JSONObject json) {
				// A null json (no answer) and any nonzero or missing errno both count as failure;
				// errno 0 leaves the countdown running.
				if (json == null || json.optInt("errno", -1) != 0) {
					secondsLeft = 0;
					showCountdown();
					toast(json == null ? str(LoginStringKey.verify_phone_number_wrong)
							: LoginUtils.getLoginErrMsg(json.optInt("errno", -1), json.optString("errmsg")));
				}
			}
		});
	}

	private void bind() {
		if (isBusy()) {
			return;
		}
		String code = textOf(codeEdit);
		// A non-null result from checkSmsCode is the message to show, and the request is not sent.
		String error = LoginUtils.checkSmsCode(code);
		if (error != null) {
			toast(error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		// The number is copied before the async call, so the response is reported with the number
		// that was actually submitted, even if show() changes phone in the meantime.
		final String number = phone;
		changeState(5, null);
		request(AccountBindUtils.buildAccountBindUrl(activity, number, code, LoginCookieUtils.getUserId(), LoginCookieUtils.getLoginToken()),
				new ResponseListener() {
					@Override
					public void onResponse(ResponseHolder response) {
						onBound(response, number);
					}
				});
	}

	/** 绑定的应答 */
	protected void onBound(ResponseHolder response, String number) {
		// A missing response or JSON is treated as errno -1, which falls through to state 4 with
		// the timeout toast.
		int errno = response == null || response.json == null ? -1 : response.code;
		if (errno == 0) {
			toast(str(LoginStringKey.verify_sms_code_progress));
			changeState(6, number);
			return;
		}
		if (errno == 1305) {
			// Clearing phone makes the next show() restart the wait and clear the code box, even
			// for this same number.
			phone = null;
			changeState(2, number);
			toast(str(LoginStringKey.verify_phone_number_phone_has_bind));
			return;
		}
		// Every other outcome stays on this step. The toast then tells apart a timeout, a wrong
		// code (1351), too many tries (1353), an account that is already bound (1306), and the
		// server's own errmsg.
		changeState(4, number);
		if (response == null || response.json == null) {
			toast(str(LoginStringKey.verify_phone_number_request_timeout));
		} else if (errno == 1351) {
			toast(str(LoginStringKey.error_invaid_sms_code_server));
		} else if (errno == 1353) {
			toast(str(LoginStringKey.error_try_sms_code_too_more_server));
		} else if (errno == 1306) {
			toast(str(LoginStringKey.verify_phone_number_account_has_bind));
		} else {
			toast(response.json.optString("errmsg"));
		}
	}
}

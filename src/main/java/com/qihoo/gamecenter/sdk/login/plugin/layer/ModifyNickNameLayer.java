/*
 * Activity module that lets a signed-in user set a nickname. run installs NickNameControl, which
 * checks the login token and shows a NickNameForm in a centered 300dp scroll view. Saving
 * validates the text, runs ModifyUserNameTask and unwraps its result in onSaved. On success the
 * nickname is stored locally and returned through finishWith. Back, or the optional cancel link,
 * returns null unless a save is running.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.component.FormLayout;
import com.qihoo.gamecenter.sdk.login.plugin.task.ModifyUserNameTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

/**
 * 设置昵称(登录后的资料引导等)：输入昵称，经 UserIntf.modifyUserName(ModifyUserNameTask)保存；
 * 成功回传 {"errno":0,"errmsg":"","nickname":...}，返回键或取消回传null，未登录回传 {"errno":4001,...}。
 * extras：screen_orientation，login_show_close_icon(默认true，显示“取消”)
 */
public class ModifyNickNameLayer implements ModuleInterface.ActivityModule {

	private static final String TAG = "ModifyNickNameLayer";

	private Activity activity;
	private Intent intent;
	private NickNameForm form;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		Utils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		// Feature 1 is Window.FEATURE_NO_TITLE, requested before onCreateControl calls
		// setContentView.
		activity.requestWindowFeature(1);
		// If the host is not a CallbackActivity the cast fails, the error is logged and no control
		// is installed.
		try {
			((CallbackActivity) activity).setActivityControl(new NickNameControl(host));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable(TAG, "set control in run error!", e);
		}
	}

	private void finishWith(String result) {
		// The keyboard is hidden first, since the edit box may still have focus.
		Utils.hideKeyboard(activity);
		((CallbackActivity) activity).execCallback(result);
		activity.finish();
	}

	private class NickNameControl extends ActivityControlEx {

		public NickNameControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Without a login token the activity closes with error 4001 and no form is built.
			if (TextUtils.isEmpty(LoginCookieUtils.getLoginToken())) {
				finishWith(Utils.buildErrorJson(4001, "sdk user is not login"));
				return;
			}
			form = new NickNameForm();
			ScrollView scrollView = new ScrollView(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dpToPx(activity, 300.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			scrollView.addView(form);
			activity.setContentView(scrollView, lp);
		}

		@Override
		public void onBackPressedControl() {
			// Back is ignored while a save runs.
			if (form != null && form.isBusy()) {
				return;
			}
			finishWith(null);
		}
	}

	private class NickNameForm extends FormLayout {

		private final EditText nickEdit;

		NickNameForm() {
			super(ModifyNickNameLayer.this.activity, ModifyNickNameLayer.this.intent);
			addTitle(str(LoginStringKey.setnick_dlg_title));
			nickEdit = newEdit(str(LoginStringKey.modify_nick_empty), InputType.TYPE_CLASS_TEXT);
			addRow(nickEdit);
			addButton(str(LoginStringKey.profile_btn_save), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			// The cancel link is shown unless the extra is explicitly false.
			if (intent.getBooleanExtra("login_show_close_icon", true)) {
				addLink(str(LoginStringKey.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel is ignored while a save runs.
						if (!isBusy()) {
							finishWith(null);
						}
					}
				});
			}
		}

		private void save() {
			if (isBusy()) {
				return;
			}
			final String nickname = textOf(nickEdit);
			// checkNickname returns an error message or null; any message stops the save.
			String error = LoginUtils.checkNickname(nickname);
			if (error != null) {
				toast(error);
				return;
			}
			if (!checkNetwork()) {
				return;
			}
			// Sets busy before the task starts, so repeat taps, back and cancel are ignored until
			// the callback runs.
			showBusy(str(LoginStringKey.loading_tip));
			ModifyUserNameTask task = new ModifyUserNameTask(activity, intent);
			task.setUserName(nickname);
			task.start(new TaskCallback() {
				@Override
				public void onResult(String resultString, Context context) {
					// Busy is cleared before the result is handled, so a failed save can be
					// retried.
					hideBusy();
					onSaved(resultString, nickname);
				}
			});
		}

		/**
		 * @param result HttpExecutor 的结果 {"error_code","error_msg","content":通行证应答}
		 */
		private void onSaved(String result, String nickname) {
			JSONObject answer = null;
			try {
				// A result that is not a JSON object throws here and ends in the fail toast.
				JSONObject wrapper = new JSONObject(result);
				// Any error_code other than 0, or a missing one (-1), leaves answer null; a
				// missing content gives "", which also fails to parse.
				if (wrapper.optInt("error_code", -1) == 0) {
					answer = new JSONObject(wrapper.optString("content"));
				}
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(TAG, "modify nickname result error!", e);
			}
			if (answer == null) {
				toast(str(LoginStringKey.profile_modify_nickname_errtip_modified_fail));
				return;
			}
			int errno = answer.optInt("errno", -1);
			if (errno != 0) {
				// 4010207 gets the SDK's own authentication-fail text; other codes show the
				// server's errmsg, skipped when blank.
				toast(errno == 4010207 ? str(LoginStringKey.profile_modify_nickname_errtip_authentication_fail)
						: answer.optString("errmsg"));
				return;
			}
			// The new nickname is stored locally only after the server confirms it.
			LoginCookieUtils.setNickname(nickname);
			toast(str(LoginStringKey.profile_modify_nickname_errtip_success));
			JSONObject json = new JSONObject();
			try {
				json.put("errno", 0);
				json.put("errmsg", "");
				// Returns the trimmed text the user entered, not a value taken from the reply.
				json.put("nickname", nickname);
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(TAG, "", e);
			}
			finishWith(json.toString());
		}
	}
}

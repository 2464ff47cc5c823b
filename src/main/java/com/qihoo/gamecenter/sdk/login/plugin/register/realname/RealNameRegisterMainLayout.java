/*
 * register validates the name against NAME and the ID with isIdNumber, which checks the format,
 * then a weighted check character, then the birth date. Only after both pass does it send a signed
 * request built from the login cookie's user id. A server rejection only shows a toast. Success
 * goes through finish, which hands the raw response to the host CallbackActivity and closes it.
 * Without a login token, the constructor answers at once.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.FormLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 实名注册：登录用户输入姓名和身份证号，交给通行证(CommonAccount.realNameRegister)；
 * 成功时通行证的应答 {"errno":0,"errmsg","data":{"qid","status"}} 回传游戏并关闭界面(关闭时的null回传由插件处理)。
 * 未登录时回传 {"errno":4001,"errmsg":"sdk user is not login"}
 */
public class RealNameRegisterMainLayout extends FormLayout {

	/**
	 * Two to fifteen characters, each in the range U+4E00 to U+9FA5 or the middle dot.
	 */
	private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,15}");
	private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dX]");
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted digit sum modulo 11: remainder 0 requires '1', remainder 2 requires
	 * 'X', and remainder 10 requires '2'.
	 */
	private static final String ID_CHECK_CHARS = "10X98765432";

	private final EditText nameEdit;
	private final EditText idEdit;

	public RealNameRegisterMainLayout(Activity activity, Intent intent) {
		super(activity, intent);
		addTitle(str(LoginStringKey.real_name_reg_logo_tip).trim());
		addText(str(LoginStringKey.real_name_reg_tip));
		nameEdit = newEdit(str(LoginStringKey.real_name_reg_name_hint), InputType.TYPE_CLASS_TEXT);
		addInputRow(str(LoginStringKey.real_name_reg_name_tip), nameEdit);
		idEdit = newEdit(str(LoginStringKey.real_name_reg_id_number_hint), InputType.TYPE_CLASS_TEXT);
		addInputRow(str(LoginStringKey.real_name_reg_id_number_tip), idEdit);
		addButton(str(LoginStringKey.real_name_reg_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		// Checked after the form is built, so the form exists even when finish closes the screen
		// straight away.
		if (TextUtils.isEmpty(LoginCookieUtils.getLoginToken())) {
			finish(Utils.buildErrorJson(4001, "sdk user is not login"));
		}
	}

	/**
	 * @return true 实名注册进行中，返回键不处理
	 */
	public boolean handleBackPressed() {
		return isBusy();
	}

	private void register() {
		if (isBusy()) {
			return;
		}
		String name = textOf(nameEdit);
		// Upper-cased with a fixed locale so a typed lower-case x passes ID_NUMBER and the
		// check-character comparison.
		String idNumber = textOf(idEdit).toUpperCase(Locale.US);
		if (!NAME.matcher(name).matches()) {
			toast(str(LoginStringKey.real_name_reg_name_input_right_name));
			return;
		}
		if (!isIdNumber(idNumber)) {
			toast(str(LoginStringKey.real_name_reg_id_number_input_right_number));
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.realNameRegister");
		// qid comes from the same stored login state whose token the constructor checked.
		params.put("qid", LoginCookieUtils.getUserId());
		params.put("truename", name);
		params.put("idcard", idNumber);
		showBusy(str(LoginStringKey.real_name_reg_account_process).trim());
		request(QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppKey(activity)), new ResponseListener() {
			@Override
			public void onResponse(ResponseHolder response) {
				hideBusy();
				// Server rejections show errmsg; only code 0 closes the screen, passing the raw
				// response content.
				if (response == null || response.json == null) {
					toast(str(LoginStringKey.io_exception));
				} else if (response.code != 0) {
					toast(response.json.optString("errmsg"));
				} else {
					finish(response.getContent());
				}
			}
		});
	}

	private void finish(String result) {
		Utils.hideKeyboard(activity);
		((CallbackActivity) activity).execCallback(result);
		activity.finish();
	}

	/**
	 * 18位居民身份证号：17位数字加校验位(数字或X)，出生日期有效
	 */
	static boolean isIdNumber(String id) {
		if (!ID_NUMBER.matcher(id).matches()) {
			return false;
		}
		int sum = 0;
		// Only the first 17 characters are weighted; the regex guarantees they are digits, so each
		// charAt(i) - '0' is 0 to 9.
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// Example: a weighted sum of 189 gives 189 % 11 = 2, so the 18th character must be 'X'.
		if (ID_CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) {
			return false;
		}
		// Characters 7 to 14 hold the birth date as year, month and day; parseInt cannot fail
		// because they are digits.
		int year = Integer.parseInt(id.substring(6, 10));
		int month = Integer.parseInt(id.substring(10, 12));
		int day = Integer.parseInt(id.substring(12, 14));
		Calendar birth = Calendar.getInstance();
		// Non-lenient mode makes out-of-range fields fail instead of rolling over, so month 02 day
		// 30 is rejected rather than moved into March.
		birth.setLenient(false);
		// Clears the time fields, so only the date is compared with now.
		birth.clear();
		try {
			birth.set(year, month - 1, day);
			// Fields are validated when after() makes the calendar compute its time, which throws
			// IllegalArgumentException for bad fields, for example month 00 becoming -1. A year
			// before 1900 short-circuits to false, and a birth date later than now is rejected.
			return year >= 1900 && !birth.after(Calendar.getInstance());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

/*
 * SMS verification-code dialog built on LoadingDialog. A Handler on the main looper runs a
 * once-per-second countdown: startCountdown resets it, tick decrements it, and updateResend turns
 * the resend button off with the seconds left, or back on at zero. Confirm checks only that the
 * trimmed input is not empty before passing it to the listener; resend and confirm both clear the
 * error line. A cancel from the button or the back key goes through cancel, which dismisses the
 * dialog and notifies the listener at most once per instance.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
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

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付校验码对话框: 校验码发往的手机, 输入框, "获取校验码"(倒计时内不可用), 错误提示, 取消和确认支付.
 * 确认时对话框不关闭: 校验通过后由调用者关闭, 未通过时 showError; 取消(按钮或返回键)时关闭并通知.
 */
public class VerifyCodeDialog {

	public interface Listener {
		void onConfirm(String code);

		void onResend();

		void onCancel();
	}

	private final Activity activity;
	private final LoadingDialog dialog;
	/**
	 * Main looper, so ticks run on the UI thread whichever thread created the dialog.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	private EditText input;
	private Button resendButton;
	private TextView errorView;
	/**
	 * Seconds left before resend is allowed; 0 means it is allowed.
	 */
	private long countdown;
	/**
	 * Latches on the first cancel so onCancel is delivered only once.
	 */
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Decrements first: starting from 60, the button shows 60 at once, 59 a second later,
			// and is enabled after the 60th tick.
			countdown--;
			updateResend();
			if (countdown > 0) {
				handler.postDelayed(this, 1000L);
			}
		}
	};

	/**
	 * @param phone      校验码发往的手机号
	 * @param codeLength 校验码位数, 0为不限
	 */
	public VerifyCodeDialog(Activity activity, String phone, int codeLength) {
		this.activity = activity;
		dialog = new LoadingDialog(activity);
		dialog.setTitle("短信校验");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel();
			}
		});
		// 300dp wide. createBody also assigns input, resendButton and errorView, which every other
		// method uses.
		dialog.setBody(createBody(phone, codeLength), DeviceInfoUtil.dpToPx(activity, 300f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * @param interval 校验码已发出时为重新获取前的秒数, 0为尚未发出(可立即获取)
	 */
	public void show(long interval) {
		dialog.show();
		// Runs after the dialog is shown; an interval of 0 leaves the button enabled.
		startCountdown(interval);
	}

	/**
	 * 校验码已发出: 倒计时结束前不能再获取
	 */
	public void startCountdown(long seconds) {
		// Removing any pending tick keeps a single chain; two chains would count down twice per
		// second.
		handler.removeCallbacks(tick);
		// A negative value is clamped to 0, which simply enables the button.
		countdown = Math.max(0L, seconds);
		updateResend();
		if (countdown > 0) {
			handler.postDelayed(tick, 1000L);
		}
	}

	public void showError(String message) {
		errorView.setText(message != null ? message : "");
		// null and "" both hide the error line.
		errorView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	public void dismiss() {
		// Stops the countdown chain so no tick updates views after the dialog closes.
		handler.removeCallbacks(tick);
		dialog.dismiss();
	}

	private void cancel() {
		dismiss();
		// The dialog is dismissed on every call; only the listener notification is limited to
		// once.
		if (!cancelled && listener != null) {
			cancelled = true;
			listener.onCancel();
		}
	}

	private void updateResend() {
		if (countdown > 0) {
			resendButton.setEnabled(false);
			resendButton.setText(String.format(StringTable.getString(StringTable.StringKey.after_x_sec_get_new_sms_code),
					countdown));
		} else {
			resendButton.setEnabled(true);
			resendButton.setText(StringTable.getString(StringTable.StringKey.get_sms_code));
		}
	}

	private View createBody(String phone, int codeLength) {
		DrawableLoader skin = DrawableLoader.getInstance(activity);
		int pad = DeviceInfoUtil.dpToPx(activity, 12f);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, 0);

		TextView note = createText("校验码已发送至手机 " + maskPhone(phone), 14f, 0xff666666);
		root.addView(note);

		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, pad / 2, 0, pad / 2);
		input = new EditText(activity);
		input.setHint(StringTable.getString(StringTable.StringKey.input_sms_code_hint));
		// Digits-only keyboard; the length limit is added separately below.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSingleLine(true);
		// 0 or negative leaves the length unlimited; for example, 6 stops input after six digits.
		if (codeLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeLength) });
		}
		skin.setBackgroundRes(input, -1073741771); // inputbox_normal
		row.addView(input, new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(activity, 40f), 1f));
		resendButton = new Button(activity);
		resendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, 13f));
		skin.setStateBackgroundRes(resendButton, -1073741788, -1073741788, -1073741789); // btn_verification_code_normal/disabled
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showError(null);
				if (listener != null) {
					listener.onResend();
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				DeviceInfoUtil.dpToPx(activity, 40f));
		lp.leftMargin = pad / 2;
		row.addView(resendButton, lp);
		root.addView(row);

		errorView = createText("", 13f, 0xffff3300);
		errorView.setVisibility(View.GONE);
		root.addView(errorView);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, pad / 2, 0, pad);
		Button cancel = new Button(activity);
		cancel.setText(StringTable.getString(StringTable.StringKey.cancel));
		cancel.setTextColor(0xff666666);
		skin.setStateBackgroundRes(cancel, -1073741759, -1073741758, -1073741759); // pay_float_other_pay_d/p
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button confirm = new Button(activity);
		confirm.setText("确认支付");
		confirm.setTextColor(Color.WHITE);
		skin.setStateBackgroundRes(confirm, -1073741746, -1073741744, -1073741745); // paybtn_default/pressed/disable
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are stripped and only an empty code is rejected here; any
				// other check is left to the listener.
				String code = input.getText().toString().trim();
				if (code.length() == 0) {
					showError(StringTable.getString(StringTable.StringKey.security_code_tip));
				} else if (listener != null) {
					showError(null);
					listener.onConfirm(code);
				}
			}
		});
		lp = new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(activity, 40f), 1f);
		lp.rightMargin = pad / 2;
		buttons.addView(cancel, lp);
		lp = new LinearLayout.LayoutParams(0, DeviceInfoUtil.dpToPx(activity, 40f), 1f);
		lp.leftMargin = pad / 2;
		buttons.addView(confirm, lp);
		root.addView(buttons);
		return root;
	}

	private TextView createText(String text, float size, int color) {
		TextView t = new TextView(activity);
		t.setText(text);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, size));
		return t;
	}

	/**
	 * @return 13800138000 为 138****8000
	 */
	private static String maskPhone(String phone) {
		// Anything shorter than 8 characters is returned unmasked, and null becomes "".
		if (phone == null || phone.length() < 8) {
			return phone != null ? phone : "";
		}
		// Keeps the first 3 and last 4 characters, so "12345678" becomes "123****5678".
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}

/*
 * Drives the SMS payment screen. It shows an exit dialog and a status dialog, both created on
 * first use and then reused, and registers itself as their listener so their actions come back
 * through onViewEvent. A pay action starts the payment on an SMS channel, and the callback feeds
 * handleResult, which maps the status to resultCode and picks the dialog and message. sendResult
 * reports that code to the host activity, which must be a CallbackActivity, and the activity is
 * then finished.
 */
package com.qihoo.gamecenter.sdk.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.PayContract.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.ViewActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.pay.view.PayDialog;

import java.util.Locale;

public class PayController implements ViewActionCallback {
	private SmsPayView exitDialog;
	private PayDialog payDialog;
	private Intent intent;
	private Activity activity;
	private int style;
	private int width;
	protected ViewActionCallback listener;
	/**
	 * -1 until a payment result arrives, then 0 on success, -2 while the payment is still ongoing
	 * and 1 for every other status.
	 */
	private int resultCode;
	/**
	 * Payment amount in minor units, read when the pay action fires and divided by 100 for
	 * display.
	 */
	private long amount;
	private Handler handler;

	public PayController(Activity activity, Intent intent) {
		super();
		setup(activity, intent);
		resultCode = -1;
	}

	private void setup(Activity activity, Intent intent) {
		this.intent = intent;
		this.activity = activity;
		// Both dialogs are shown at this width, 320dp converted to pixels for the device density.
		width = DeviceInfoUtil.dpToPx(this.activity, 320.0F);
	}

	/**
	 * 处理支付返回结果
	 *
	 * @param payStatus
	 *            支付返回码
	 * @param workContent
	 *            具体内容
	 */
	private void handleResult(PayStatus payStatus, String orderId,
							  String workContent) {
		// resultCode is set before any dialog appears, so a later sendResult reports this outcome
		// whatever the user clicks.
		if (payStatus == PayStatus.SUCCESS) {
			resultCode = 0;
		} else if (payStatus == PayStatus.ONGOING) {
			resultCode = -2;
		} else {
			resultCode = 1;
		}
		// These two statuses reopen the exit dialog instead of the status dialog. The no-retry
		// case also disables its pay button, which relies on showExitDialog having just created
		// the dialog.
		if (PayStatus.LOCERROR == payStatus) {
			this.showExitDialog();
		} else if (PayStatus.VERIFY_NO_RETRY == payStatus) {
			this.showExitDialog();
			exitDialog.disablePayButton();
		} else {
			if (payStatus == PayStatus.SUCCESS
					|| payStatus == PayStatus.ONGOING) {

				this.showPayDialog();
				if (payStatus == PayStatus.SUCCESS) {
					this.payDialog.setButtonsEnabled(false);
					// The amount is divided by 100 and formatted with Locale.US, so the decimal
					// separator is a dot; for example, 1234 shows as 12.34.
					this.payDialog.showStatus(
							0,
							"\u652f\u4ed8\u6210\u529f",
							"\u6210\u529f\u652f\u4ed8 "
									+ String.format(Locale.US, "%.2f", amount / 100.0)
									+ " \u5143\u3002");
					// The success dialog closes itself after 2000 ms, with its buttons already
					// disabled.
					this.payDialog.dismissDelayed(2000L);
				} else {
					this.payDialog.showStatus(1,
							"\u652f\u4ed8\u7ed3\u679c\u67e5\u8be2\u8d85\u65f6",
							"\u7a0d\u540e\u8bf7\u5230\u6e38\u620f\u4e2d\u67e5\u8be2\u5230\u8d26\u60c5\u51b5\uff0c\u82e5\u672a\u5230\u8d26\u8bf7\u8054\u7cfb\u5ba2\u670d\uff1aservice@mgame.example\u3002");
				}
			} else {

				this.showPayDialog();

				// An empty error text from the pay callback falls back to a fixed failure message.
				String mesg = TextUtils.isEmpty(workContent) ? "\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01" : workContent;
				this.payDialog.showStatus(1, "\u652f\u4ed8\u5931\u8d25", mesg);
			}
		}
	}

	/**
	 * 显示支付状态提示框
	 */
	private final void showPayDialog() {
		// Style is applied only when the dialog is first built, so setStyle must be called before
		// the first show.
		if (payDialog == null) {
			payDialog = new PayDialog(activity, intent, "SMS");
			payDialog.setStyle(style);
			payDialog.setTitleEnabled(false);
			payDialog.setBackEnabled(true);
			payDialog.setTouchOutsideEnabled(false);
			payDialog.setListener(this);
		}
		payDialog.show(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示退出提示框
	 */
	public final void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new SmsPayView(activity, intent, handler);
			exitDialog.setStyle(style);
			exitDialog.setBackEnabled(false);
			exitDialog.setCloseEnabled(true);
			exitDialog.setTouchOutsideEnabled(false);
			exitDialog.setListener(this);
		}

		exitDialog.show(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置对话框样式
	 *
	 * @param mStyle
	 *            对话框样式
	 */
	public void setStyle(int mStyle) {
		style = mStyle;
	}

	@Override
	public void onViewEvent(int action, View view, Object... paras) {
		switch (action) {
			case 65285:
				// Each existing dialog gets the event first; if its handleEvent returns true, the
				// event is consumed and nothing else runs.
				if (exitDialog != null && exitDialog.handleEvent(65285))
					return;
				if (payDialog != null && payDialog.handleEvent(65285))
					return;

				// A true Boolean as the first argument asks for confirmation; anything else
				// reports the result and closes the activity at once.
				if (paras != null && paras.length > 0 && paras[0] instanceof Boolean && (Boolean) paras[0]) {
					this.showCancelConfirm();
				} else {
					sendResult();
					activity.finish();
				}
				break;
			case 65286:
				if (exitDialog != null && exitDialog.handleEvent(65286))
					return;
				if (payDialog != null
						&& payDialog.handleEvent(65286))
					return;
				// Passes the exit dialog's amount on to the outer listener, if one is set.
				if (listener != null)
					listener.onViewEvent(65286, null,
							exitDialog.getAmount());
				break;
			case 65291:
				// The keyboard is hidden before the exit dialog gets the chance to consume the
				// action.
				hideKeyboard(view);
				if (exitDialog.handleEvent(65291)) {
					return;
				}

				// 支付金额(分)
				amount = exitDialog.getAmountFromIntent();
				PayChannel channel = new PayChannel();
				channel.setCode("SMS");
				// Loading is shown on start and dismissed before handleResult, so it is gone
				// before the result dialog shows.
				PayContract.INSTANCE.startPay(activity, intent, channel, null, new PayContract.PayCallback() {

					@Override
					public void onStart() {
						PayDialogManager.INSTANCE.showLoading(activity, StringTable.getString(StringTable.StringKey.pay_on_going));
					}

					@Override
					public void onResult(PayContract.PayStatus status, final String orderId, final String errorMsg) {
						PayDialogManager.INSTANCE.dismissLoading();
						handleResult(status, orderId, errorMsg);
					}
				});

				break;

			case 65294:
				int type = 0;

				if (paras != null && paras.length > 0) {
					Object arg = paras[0];
					if (arg instanceof Boolean) {
						// A true Boolean gives type 2 and anything else gives type 0, passed on as
						// a string.
						type = (Boolean) arg ? 2 : 0;
					}
				}

				QiHooPayHelper.startCustomerService(activity, intent, String.valueOf(type));
				break;
			default:
				break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public final void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 设置监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public void setListener(ViewActionCallback listener) {
		this.listener = listener;
	}


	/**
	 * Casts the activity, so it throws ClassCastException if the host is not a CallbackActivity.
	 */
	public void sendResult() {
		((CallbackActivity) activity).execCallback(QiHooPayHelper.getPayResultMessage(resultCode));
	}

	/**
	 * 显示退出支付确认框
	 */
	public void showCancelConfirm() {

		// A new dialog is built on each call rather than reused like the other two.
		LoadingDialog dialog = new LoadingDialog(activity);

		dialog.setStyle(style);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleEnabled(false);
		dialog.setContentBackground(-1073741767);

		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		int pad = DeviceInfoUtil.dpToPx(activity, 10f);
		// Side padding is one and a half times the vertical padding; for example, 20 px gives 30
		// px.
		int sidePad = pad*3 / 2;

		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(sidePad, pad, sidePad, pad);
		mainLayout.setBackgroundColor(0xfff9f9f9);

		ImageView imageView = new ImageView(activity);
		imageView.setImageDrawable(DrawableLoader.getInstance(activity).getDrawable(1073741894));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfoUtil.dpToPx(activity, 119f), DeviceInfoUtil.dpToPx(activity, 20f)));
		mainLayout.addView(imageView);
		container.addView(mainLayout);
		container.addView(dialog.createMessageView("\u652f\u4ed8\u5c1a\u672a\u5b8c\u6210\uff0c\u60a8\u786e\u8ba4\u9000\u51fa\u6b64\u6b21\u652f\u4ed8\u5417\uff1f", Gravity.CENTER));

		dialog.setBody(container, DeviceInfoUtil.dpToPx(activity, 300f), ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setLeftButton("\u9000\u51fa", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit reports the current resultCode, which is still -1 if no payment result came
				// in, before finishing.
				sendResult();
				activity.finish();
			}
		}, new int[]{-1073741759, -1073741758});

		dialog.setRightButton("\u5176\u5b83\u652f\u4ed8\u65b9\u5f0f", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing another method goes through the 65286 handling: dialogs first, then the
				// outer listener.
				onViewEvent(65286, null);
			}
		}, -1073741746, -1073741744);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling with back returns to the exit dialog rather than leaving.
				showExitDialog();
			}
		});


		dialog.show();

	}
}

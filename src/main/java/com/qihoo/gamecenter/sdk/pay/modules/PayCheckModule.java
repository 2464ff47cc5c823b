/*
 * Answers a dispatched SMS payment request. It builds SmsParams from the intent extras, checks
 * that SMS payment is possible, then runs an SmsPayTask order query and reports back through the
 * dispatcher callback. Each branch reports one result: 1 for failure, or -2 once the SMS has been
 * sent for a valid order.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.task.SmsPayTask;
import com.qihoo.gamecenter.sdk.pay.ui.SmsParams;
import com.qihoo.gamecenter.sdk.pay.ui.SmsPayChecker;

/**
 * 执行短信支付校验与订单查询的模块
 */
public class PayCheckModule implements ModuleInterface.DispatchModule {
	
	/**
	 * A null callback is skipped; the JSON carries only the code and message, with no data.
	 */
	private void notifyCallback(IDispatcherCallback callback, int resultCode, String message) {
		if (callback != null) {
			callback.onFinished(JsonUtils.buildResultJsonString(resultCode, message, null));
		}
	}

	/*
	 * 发起短信支付
	 */
	private void handleSmsPay(final Context context, final Intent intent, final IDispatcherCallback callback) {
		final SmsParams smsParams = new SmsParams(intent.getExtras());
		
		if (SmsPayChecker.checkSmsPayable(context, intent, smsParams, true)) {
			// 订单查询
			new SmsPayTask(
					context,
					new HttpAsyncTask.ResultListener<SmsPayTask.Result>() {

						@Override
						public void onResult(int result, String message,
								SmsPayTask.Result value) {
							// Any non-zero task result is treated as a network failure: a toast is
							// shown and the task's own message is returned with code 1.
							if (result != 0) {
								// 网络错误
								ToastUtil.show(context, StringTable.getString(StringTable.StringKey.network_not_connected), 0, 80);

								PayCheckModule.this.notifyCallback(callback, 1, message);
							} else if (value != null && value.isValid()) {// 查询成功
								// The order's cp param is attached before sending, and -2 reports
								// the payment as still proceeding rather than finished.
								smsParams.setExtraData(value.getCpParam());
								smsParams.sendSms();
								PayCheckModule.this.notifyCallback(callback, -2, StringTable.getString(StringTable.StringKey.pay_proceeding));
							} else {// 查询成功但没有记录
								PayCheckModule.this.notifyCallback(callback, 1, StringTable.getString(StringTable.StringKey.pay_fail));
							}
						}

					}, intent).execute(smsParams.buildPayInfo());
		} else {
			notifyCallback(callback, 1, StringTable.getString(StringTable.StringKey.pay_fail));
		}
	}
	
	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		handleSmsPay(context, intent, callback);
	}
}

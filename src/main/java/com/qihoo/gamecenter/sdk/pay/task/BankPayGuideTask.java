/*
 * Fetches pay guide JSON for one bank code, fixed at construction, with a GET through the
 * inherited crypto helper.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;

public class BankPayGuideTask extends BaseAsyncTask {

    private String bankCode = "";

    public BankPayGuideTask(Context context, Intent intent, String bankCode) {
        super(context, intent);
        this.bankCode = bankCode;
    }

    @Override
    protected String doRequest(String... params) {
        String url = "https://mgame.example/page/mobile_pay_guide.json?bank_code=" + bankCode;
        return crypto.get(url);
    }

	/**
	 * The cast needs the task to be run with a String array, and the params are otherwise unused.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return doRequest((String[])params);
	}
}

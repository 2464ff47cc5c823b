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
    protected String doRequest(String... arg0) {
        String url = "https://mgame.example/page/mobile_pay_guide.json?bank_code=" + bankCode;
        String result = crypto.get(url);
        return result;
    }

	@Override
	protected Object doInBackground(Object[] params) {
		return doRequest((String[])params);
	}
}

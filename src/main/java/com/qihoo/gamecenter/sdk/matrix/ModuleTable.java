package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayCheckModule;
import com.qihoo.gamecenter.sdk.support.dispatch.AntiAddictionQueryHandler;

/**
 * function_code -> 模块。0x10x 账号，0x40x 支付，0x80x 支持
 */
public class ModuleTable {

	/** 支付收银台（ActivityModule）：短信支付浮层、支付中心或绑卡支付，结果回传游戏 */
	public static final int PAY = 0x401;

	/** 短信支付（DispatchModule）：下单并发送计费短信，无界面 */
	public static final int SMS_PAY = 0x402;

	/** 防沉迷查询（DispatchModule） */
	public static final int ANTI_ADDICTION_QUERY = 0x802;

	public static ModuleInterface.ActivityModule getActivityModule(int functionCode) {
		switch (functionCode) {
		case PAY:
			return new Pay();
		default:
			return null;
		}
	}

	public static ModuleInterface.DispatchModule getDispatchModule(Context context, int functionCode) {
		switch (functionCode) {
		case SMS_PAY:
			return new PayCheckModule();
		case ANTI_ADDICTION_QUERY:
			return new AntiAddictionQueryHandler(context);
		default:
			return null;
		}
	}
}

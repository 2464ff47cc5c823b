package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.support.dispatch.AntiAddictionQueryHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.CustomerServiceHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.SysMessageHandler;

/**
 * function_code -> 模块。0x10x 账号，0x40x 支付，0x80x 支持
 */
public class ModuleTable {

	/** 防沉迷查询（DispatchModule） */
	public static final int ANTI_ADDICTION_QUERY = 0x802;

	/** 系统消息列表（ActivityModule） */
	public static final int SYS_MESSAGE = 0x808;

	/** 客服：常见问题、意见反馈（ActivityModule） */
	public static final int CUSTOMER_SERVICE = 0x809;

	public static ModuleInterface.ActivityModule getActivityModule(int functionCode) {
		switch (functionCode) {
		case SYS_MESSAGE:
			return new SysMessageHandler();
		case CUSTOMER_SERVICE:
			return new CustomerServiceHandler();
		default:
			return null;
		}
	}

	public static ModuleInterface.DispatchModule getDispatchModule(Context context, int functionCode) {
		switch (functionCode) {
		case ANTI_ADDICTION_QUERY:
			return new AntiAddictionQueryHandler(context);
		default:
			return null;
		}
	}
}

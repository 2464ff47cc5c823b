/*
 * Maps a function code to a newly built module object. getActivityModule covers the codes whose
 * modules are ActivityModule types, and getDispatchModule covers the three DispatchModule codes.
 * Each of the 18 constants is handled by exactly one of the two lookups. Any other code, including
 * gaps such as 0x403 or 0x805, gets null from both. Every call constructs a new instance, so no
 * module state is shared through this table.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.login.plugin.layer.BindPhoneNumberLayer;
import com.qihoo.gamecenter.sdk.login.plugin.layer.ModifyHeadShotLayer;
import com.qihoo.gamecenter.sdk.login.plugin.layer.ModifyNickNameLayer;
import com.qihoo.gamecenter.sdk.login.plugin.layer.RealNameRegisterPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.layer.RegisterPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.layer.WebViewLayerPlugin;
import com.qihoo.gamecenter.sdk.pay.bridge.LoginCallbackBridge;
import com.qihoo.gamecenter.sdk.pay.modules.AccountSettingControl;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayCheckModule;
import com.qihoo.gamecenter.sdk.support.dispatch.AntiAddictionQueryHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.BbsHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.CustomerServiceHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.PrefetchHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.QuitHandler;
import com.qihoo.gamecenter.sdk.support.dispatch.SysMessageHandler;

/**
 * function_code -> 模块。0x10x 账号，0x40x 支付，0x80x 支持
 */
public class ModuleTable {

	/** 登录（ActivityModule），结果带access_token回传游戏 */
	public static final int LOGIN = 0x101;

	/** 切换账号（ActivityModule），OfflineLoginLayer按此码回答 */
	public static final int SWITCH_ACCOUNT = 0x102;

	/** 帐号快速注册（ActivityModule），注册后以新帐号登录，结果带access_token回传游戏 */
	public static final int REGISTER = 0x103;

	/** 重新打开登录界面（LoginLayer自身以startActivityForResult启动） */
	public static final int LOGIN_RELAUNCH = 0x104;

	/** 绑定手机号（ActivityModule），登录后的资料引导也用 */
	public static final int BIND_PHONE = 0x105;

	/** 设置头像（ActivityModule），登录后的资料引导 */
	public static final int MODIFY_HEAD_SHOT = 0x106;

	/** 网页（ActivityModule）：标题、地址或HTML内容，关闭时回传null */
	public static final int WEB_PAGE = 0x107;

	/** 设置昵称（ActivityModule），登录后的资料引导 */
	public static final int MODIFY_NICKNAME = 0x108;

	/** 实名注册（ActivityModule）：姓名、身份证号交给通行证，其出生日期决定防沉迷状态 */
	public static final int REAL_NAME_REGISTER = 0x109;

	/** 支付收银台（ActivityModule）：短信支付浮层、支付中心或绑卡支付，结果回传游戏 */
	public static final int PAY = 0x401;

	/** 短信支付（DispatchModule）：下单并发送计费短信，无界面 */
	public static final int SMS_PAY = 0x402;

	/** 账户管理（ActivityModule）：交易记录、银行卡、免密额度、特权、反馈；checked_menu 为直接打开的一项 */
	public static final int ACCOUNT_SETTING = 0x404;

	/** 论坛（ActivityModule） */
	public static final int BBS = 0x801;

	/** 防沉迷查询（DispatchModule） */
	public static final int ANTI_ADDICTION_QUERY = 0x802;

	/** 退出窗口（ActivityModule） */
	public static final int QUIT = 0x803;

	/** 登录后的预拉取（DispatchModule） */
	public static final int PREFETCH = 0x804;

	/** 系统消息列表（ActivityModule） */
	public static final int SYS_MESSAGE = 0x808;

	/** 客服：常见问题、意见反馈（ActivityModule） */
	public static final int CUSTOMER_SERVICE = 0x809;

	/**
	 * Returns null for codes that belong to getDispatchModule, for example SMS_PAY (0x402), so a
	 * caller must use the lookup that matches the module kind.
	 */
	public static ModuleInterface.ActivityModule getActivityModule(int functionCode) {
		// Case labels must be distinct, so a new constant given an existing value fails to compile
		// once both are listed here.
		switch (functionCode) {
		case LOGIN:
		case SWITCH_ACCOUNT:
		case LOGIN_RELAUNCH:
			// Login, account switch and relaunch share one bridge type, but each call still gets
			// its own instance.
			return new LoginCallbackBridge();
		case REGISTER:
			return new RegisterPlugin();
		case BIND_PHONE:
			return new BindPhoneNumberLayer();
		case MODIFY_HEAD_SHOT:
			return new ModifyHeadShotLayer();
		case WEB_PAGE:
			return new WebViewLayerPlugin();
		case MODIFY_NICKNAME:
			return new ModifyNickNameLayer();
		case REAL_NAME_REGISTER:
			return new RealNameRegisterPlugin();
		case PAY:
			return new Pay();
		case ACCOUNT_SETTING:
			return new AccountSettingControl();
		case BBS:
			return new BbsHandler();
		case QUIT:
			return new QuitHandler();
		case SYS_MESSAGE:
			return new SysMessageHandler();
		case CUSTOMER_SERVICE:
			return new CustomerServiceHandler();
		// Unknown codes return null rather than throwing, so callers must check.
		default:
			return null;
		}
	}

	/**
	 * context is passed only to AntiAddictionQueryHandler; the other two modules are built without
	 * it.
	 */
	public static ModuleInterface.DispatchModule getDispatchModule(Context context, int functionCode) {
		switch (functionCode) {
		case SMS_PAY:
			return new PayCheckModule();
		case ANTI_ADDICTION_QUERY:
			return new AntiAddictionQueryHandler(context);
		case PREFETCH:
			return new PrefetchHandler();
		default:
			return null;
		}
	}
}

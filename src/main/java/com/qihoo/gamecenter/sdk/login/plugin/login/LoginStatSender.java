/*
 * Sends a one-time login statistics hit. sendStat returns early once the persisted
 * "login_stat_sended" flag reads "true", and otherwise builds a GET URL on a new thread and hands
 * it to fetchStatResponse. The flag is saved only when the response JSON has status 1, so failed
 * or rejected sends are tried again on later calls. The mid parameter is built lazily by getMid:
 * the device ID when phone-state permission is granted, else the wifi MAC address, then passed
 * through DigestUtil.digest. The result is cached in this instance.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;

import org.json.JSONObject;

public class LoginStatSender
{

	private Context context;
	private Intent intent;
	/**
	 * Digested device identifier, null until getMid first fills it.
	 */
	private String mid;

	public LoginStatSender(Context context, Intent intent)
	{
		mid = null;
		this.context = context;
		this.intent = intent;
	}

	/**
	 * checkPermission returns 0 for PERMISSION_GRANTED. Any other result returns null without
	 * calling getDeviceId.
	 */
	private String readDeviceId(Context context) {
		TelephonyManager m = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
		if(context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) != 0)
			return null;
		else
			return m.getDeviceId();
	}

	/**
	 * Any stored value other than exactly "true", including the empty default, means the stat
	 * still has to be sent.
	 */
	private boolean isStatNeeded() {
		String s = PrefsStore.getStringOrEmpty(context, "login_stat_sended");
		return !"true".equals(s);
	}

	/**
	 * Computes mid only while it is empty, so a lookup that found nothing is tried again on the
	 * next call. A non-empty value is digested once and then reused.
	 */
	private String getMid() {
		if(TextUtils.isEmpty(mid))
		{
			mid = readDeviceId(context);
			if(TextUtils.isEmpty(mid))
				mid = readMacAddress(context);
			if(!TextUtils.isEmpty(mid))
				mid = DigestUtil.digest(mid);
		}
		
		if(TextUtils.isEmpty(mid))
			LoginLog.logWithArgs("LoginStatSender", new Object[] { "mid is empty" });
		else
			LoginLog.logWithArgs("LoginStatSender", new Object[] { (new StringBuilder("mid is ")).append(mid).toString() });

		return mid;
	}

	/**
	 * Any exception while getting the wifi service or its connection info gives null, which getMid
	 * treats as no identifier.
	 */
	private String readMacAddress(Context context) {
		String mac = null;
		try
		{
			WifiInfo wInfo;
			WifiManager wm = (WifiManager)context.getSystemService("wifi");
			
			wInfo = wm.getConnectionInfo();
			if(wInfo != null)
				mac = wInfo.getMacAddress();
		}
		catch(Exception e1)
		{
			mac = null;
		}
		return mac;
	}

	/**
	 * An empty or null type returns at once. The flag check runs on the caller's thread, and the
	 * network work runs on the new thread.
	 */
	public void sendStat(final String type)
	{
		LoginLog.logWithArgs("LoginStatSender", new Object[] { "sendStat Entry! from type :  "+type });
		if(TextUtils.isEmpty(type))
			return;
		
		if (!isStatNeeded()) {
			LoginLog.logWithArgs("LoginStatSender", new Object[] { "need not send stat!" });
			return;
		}

		new Thread() {
			public void run() {
				String from = "from=" + QucIntfUtil.getContextFromTag(context);
				String pageType = "pagetype=" + type;
				String midParam = "mid=" + getMid();
				String appIdParam = "appid=" + LaunchParams.getAppKey(context, intent);
				String url = "http://stat.gamecenter.example/system/login?" + from + "&" + pageType + "&" + midParam + "&" + appIdParam;
				fetchStatResponse(url);
			}
		}.start();
	}

	/**
	 * A response that fails to parse throws inside the try and is only logged, so the flag stays
	 * unset.
	 */
	private void fetchStatResponse(String url)
	{
		LoginLog.logWithArgs("LoginStatSender", new Object[] { (new StringBuilder("stat url: ")).append(url).toString() });
		String content = HttpServerAgentWrap.fetchContent(context, url);
		LoginLog.logWithArgs("LoginStatSender", new Object[] { (new StringBuilder("stat res: ")).append(content).toString() });
		try
		{
			JSONObject json = new JSONObject(content);
			// A missing status yields -1, which is treated like any other non-1 status and saves
			// nothing.
			int status = json.optInt("status", -1);
			if(status == 1)
			{
				PrefsStore.saveString(context, "login_stat_sended", "true");
				LoginLog.logWithArgs("LoginStatSender", new Object[] { "send stat ok save flag!" });
			}
		}
		catch(Exception e1)
		{
			LoginLog.debugLogWithThrowable("LoginStatSender", "send stat error!", e1);
		}
	}
}

/*
 * Package-manager checks around the app store's account service: reading its installed version,
 * and verifying that a service intent resolves into an expected package whose signing certificates
 * all hash to a given MD5. It also classifies a login string as email, phone or other. The package
 * checks log errors and return a fallback (-2 or false) instead of throwing.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.security.MessageDigest;

/**
 * 360手机助手账号服务的检查, 账号类型
 */
public class AccountUtil {

	private static final String TAG = "AccountUtil";

	/** 提供账号服务的360手机助手包名(AccountServiceConfig.getServiceInfo(1)) */
	private static final String APP_STORE_PACKAGE = "com.qihoo.appstore";

	/**
	 * @return 已安装的360手机助手的versionCode, 未安装或无法获取时为-2
	 */
	@SuppressWarnings("deprecation")
	public static int getAppStoreServiceVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
			// From API 28 versionCode is deprecated; getLongVersionCode is narrowed to int, which
			// keeps only its low 32 bits, the plain versionCode.
			return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			CommonLog.info(TAG, APP_STORE_PACKAGE, " is not installed");
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
		}
		return -2;
	}

	/**
	 * 检查要绑定的账号服务确实来自已安装的 pkg, 且其签名证书的MD5(十六进制, 不分大小写)等于 signKey.
	 * 包未安装, intent 解析不到 pkg 中的服务, 或有任一签名证书不符时返回false.
	 */
	public static boolean checkServiceSignature(Context context, Intent intent, String pkg, String signKey) {
		if (context == null || intent == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(signKey)) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ResolveInfo service = pm.resolveService(intent, 0);
			// Resolving first and comparing the package name ensures the intent would bind to a
			// service inside pkg, not in another app that answers the same intent.
			if (service == null || service.serviceInfo == null || !pkg.equals(service.serviceInfo.packageName)) {
				CommonLog.info(TAG, "no account service in ", pkg);
				return false;
			}
			Signature[] signatures = getSignatures(pm, pkg);
			if (signatures == null || signatures.length == 0) {
				return false;
			}
			// Every signer must match: a package with several certificates fails as soon as any
			// one differs from signKey.
			for (Signature signature : signatures) {
				if (!signKey.equalsIgnoreCase(md5Hex(signature.toByteArray()))) {
					CommonLog.info(TAG, "signature of ", pkg, " does not match");
					return false;
				}
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			CommonLog.info(TAG, pkg, " is not installed");
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
		}
		return false;
	}

	/**
	 * 账号类型, 与通行证注册接口的 type 一致
	 *
	 * @param qid 登录账号
	 * @return 0 未指定账号, 1 邮箱, 2 手机号, 4 用户名/qid
	 */
	public static int getUserType(String qid) {
		if (TextUtils.isEmpty(qid)) {
			return 0;
		}
		if (qid.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return 1;
		}
		// Exactly eleven digits starting with 1 give 2; "12345" or a twelve-digit string falls
		// through to 4.
		if (qid.matches("1\\d{10}")) {
			return 2;
		}
		return 4;
	}

	@SuppressWarnings("deprecation")
	private static Signature[] getSignatures(PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {
		// From API 28 the signers come from signingInfo (the current APK signers); older releases
		// use the deprecated GET_SIGNATURES array.
		if (Build.VERSION.SDK_INT >= 28) {
			PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
			return info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
		}
		return pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
	}

	private static String md5Hex(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Two uppercase hex digits per byte; the caller compares with equalsIgnoreCase, so the
			// case of signKey does not matter.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}

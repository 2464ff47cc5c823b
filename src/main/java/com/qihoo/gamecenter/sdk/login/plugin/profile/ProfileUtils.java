/*
 * Builds signed request URLs for the head-shot change and account-info API calls, writes a
 * drawable's bytes to a cache file for upload, and starts the gallery picker (request code 1) or
 * the camera (request code 2) so the calling activity receives the chosen image in its result
 * callback. It also stores two per-user boolean flags in plugin preferences, each keyed by a fixed
 * prefix plus the username.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.StreamUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.RemoteBitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ProfileUtils {

	private static final String TAG = "ProfileUtils";
	/**
	 * The name is fixed, so each call to writeTempHeadFile overwrites the previous upload file.
	 */
	private static final String TEMP_FILE_NAME = "upload_temp";
	/**
	 * Prefix for a per-user flag; the username is appended to form each key.
	 */
	private static final String PREF_REFUSE_MODIFY_HEADSHOT_KEY = "gamecenter_sdk_plugin_key_refuse_modify_headshot";
	private static final String PREF_HEADSHOT_KEY = "gamecenter_sdk_plugin_key_headshot";

		  public static final String API_METHOD_MODIFY_USER_HEAD_SHOT = "UserIntf.modifyUserHeadShot";
		  public static final String API_METHOD_GET_ACCOUNT_INFO = "CommonAccount.getAccountInfo";

	/**
	 * 写入临时文件，用于头像上传
	 * @param context 上下文对象
	 * @param drawableResId drawable对应的图标id
	 * @return 返回文件路径，读取图标或写入失败时为null
	 */
	public static File writeTempHeadFile(Context context, int drawableResId) {
		// Files go into a head_pic folder under the app cache; a folder that cannot be created
		// shows up as the stream exception caught below, giving null.
		File cacheDir = new File(context.getCacheDir(), "head_pic");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File tempFile = new File(cacheDir, TEMP_FILE_NAME);
		// Marks the file for removal when the VM exits normally.
		tempFile.deleteOnExit();
		FileOutputStream fos = null;
		boolean written = false;
		try {
			// Opening the stream creates or truncates the file before the bytes are read, so a
			// null resource leaves an empty file and the method returns null.
			fos = new FileOutputStream(tempFile);
			byte[] data = ResourceLoader.getInstance(context).getBytes(drawableResId);
			if (data != null) {
				fos.write(data);
				fos.flush();
				written = true;
			}
		} catch (Throwable e) {
			LoginLog.d(TAG, "genTempFileFromResource error", e);
		} finally {
			if (fos != null) {
				StreamUtils.closeQuietly(fos);
			}
		}
		// Callers get the file only when bytes were written; a missing resource or any error
		// returns null.
		return written ? tempFile : null;
	}

	/**
	 * 获取modifyUserHeadShot接口信息
	 * @param context 上下文对象
	 * @param header_type 头像类型
	 * @param file_name 未使用
	 * @return 接口url
	 */
	public static String getModifyUserHeadShotUrl(Context context, String header_type, String file_name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("head_type", header_type);

		params.put("method", API_METHOD_MODIFY_USER_HEAD_SHOT);

		LoginLog.logWithArgs(TAG, new Object[]{"getModifyUserHeadShotUrl params = " + params});
		// Parameters are signed with the device sign key through QucIntfUtil; the API method name
		// is one of the signed parameters.
		String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getSignKey(context));
		LoginLog.logWithArgs(TAG, new Object[]{"getModifyUserHeadShotUrl url = " + url});
		return url;
	}

	/**
	 * 获取CommonAccount.getAccountInfo接口信息
	 * @param context 上下文对象
	 * @param email 账号
	 * @param head_type 头像类型
	 * @param fields 未使用, 返回字段固定为nickname,head_pic
	 * @return 接口url
	 */
	public static String getAccountInfoUrl(Context context, String email, String head_type, String fields) {
		LoginLog.i(TAG, "account = " + email);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", email);
		params.put("head_type", head_type);
		// The requested fields are fixed here, and sec_fields also asks for secmobile.
		params.put("fields", "nickname,head_pic");
		params.put("sec_fields","secmobile");
		params.put("method", API_METHOD_GET_ACCOUNT_INFO);

		LoginLog.logWithArgs(TAG, new Object[]{"getAccountInfoUrl params = " + params});
		String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getSignKey(context));
		LoginLog.logWithArgs(TAG, new Object[]{"getAccountInfoUrl url = " + url});
		return url;
	}

	/**
	 * 选择头像
	 * @param activity 调用的Activity对象
	 */
	public static void selectPic(Activity activity) {
		try {
			Intent getImage = new Intent(Intent.ACTION_PICK, null);
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 marks gallery results in the activity's result callback; a device
			// with no picker app gets a toast instead.
			activity.startActivityForResult(getImage, 1);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(activity, LoginStrings.getString(LoginStrings.LoginStringKey.profile_modify_headshot_toast_no_gallery), Toast.LENGTH_SHORT, Gravity.BOTTOM);
		} catch (Exception e) {
			LoginLog.d(TAG, "selectPic exception is " + e.getLocalizedMessage());
		}
	}

	/**
	 * 拍照设置头像
	 * @param activity 调用的Activity对象
	 * @param file 照片保存的文件
	 */
	public static void takePhoto(Activity activity, File file) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = file.getParentFile();
			// The parent folder has to exist before the camera app can write the photo into it.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The camera app writes the full-size photo to this file, and the result comes back
			// with request code 2.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, 2);
		} catch (Exception e) {
			LoginLog.d(TAG, "takePhoto exception is " + e.getLocalizedMessage());
		}
	}

	public static void dispatchWithHandler(Context context, String url, Handler handler) {
		// Hands the URL and handler straight to RemoteBitmapLoader, which does the loading.
		RemoteBitmapLoader.loadBitmapAsync(context, url, handler);
	}

	public static void setRefuseModifyHeadshot(Context context, String userName, boolean refuse) {
		// A null userName becomes the text "null" in the key, so all such calls share one flag.
		String key = PREF_REFUSE_MODIFY_HEADSHOT_KEY + userName;
		PrefsStore.savePluginBoolean(context, key, refuse);
	}

	public static boolean isRefuseModifyHeadshot(Context context, String userName) {
		String key = PREF_REFUSE_MODIFY_HEADSHOT_KEY + userName;
		return PrefsStore.getPluginBoolean(context, key);
	}

	public static void setHeadShotEnabled(Context context, String userName, boolean enable) {
		// Same per-user key scheme as the refuse flag, under a separate prefix.
		String key = PREF_HEADSHOT_KEY + userName;
		PrefsStore.savePluginBoolean(context, key, enable);
	}

	public static boolean isHeadShotEnabled(Context context, String userName) {
		String key = PREF_HEADSHOT_KEY + userName;
		return PrefsStore.getPluginBoolean(context, key);
	}
}

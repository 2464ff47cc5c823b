/*
 * Activity module that lets a signed-in user set a head shot. run stores the host and intent and
 * installs HeadShotControl, whose onCreateControl checks the login token and shows a HeadShotForm
 * in a centered 300dp scroll view. The form's buttons start the camera or the album.
 * onActivityResultControl decodes the returned picture and feeds it to setPicture, which keeps a
 * 200-pixel JPEG. upload posts it on a worker thread, and on success onUploaded returns the result
 * through finishWith, which also closes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.util.StreamUtils;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.FormLayout;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置头像(登录后的资料引导等)：拍照或从相册选一张，缩成头像大小的JPEG，经 UserIntf.modifyUserHeadShot 上传(表单项 upload)；
 * 成功回传 {"errno":0,"errmsg":"","head_pic":...}；返回键记下用户不设头像，回传null；未登录回传 {"errno":4001,...}
 */
public class ModifyHeadShotLayer implements ModuleInterface.ActivityModule {

	private static final String TAG = "ModifyHeadShotLayer";
	/** 头像的边长(像素) */
	private static final int HEAD_SIZE = 200;

	/**
	 * Set in run before the control is installed; the control and form read them later.
	 */
	private Activity activity;
	private Intent intent;
	/**
	 * Stays null when the user is not signed in, which the later callbacks check.
	 */
	private HeadShotForm form;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		// Orientation comes from the screen_orientation extra, default true.
		Utils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		// Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before
		// setContentView, which runs later in onCreateControl.
		activity.requestWindowFeature(1);
		// If the host is not a CallbackActivity the cast fails, the error is logged and no control
		// is installed.
		try {
			((CallbackActivity) activity).setActivityControl(new HeadShotControl(host));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable(TAG, "set control in run error!", e);
		}
	}

	/**
	 * Hands the result string (null allowed) to the activity's callback, then closes the activity;
	 * this cast is not guarded.
	 */
	private void finishWith(String result) {
		((CallbackActivity) activity).execCallback(result);
		activity.finish();
	}

	private File photoFile() {
		// The camera is told to write here and request code 2 reads the same path back, so both
		// sides must use this method.
		return new File(new File(activity.getCacheDir(), "head_pic"), "photo.jpg");
	}

	private class HeadShotControl extends ActivityControlEx {

		public HeadShotControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Without a login token the activity closes with error 4001 before any form exists.
			if (TextUtils.isEmpty(LoginCookieUtils.getLoginToken())) {
				finishWith(Utils.buildErrorJson(4001, "sdk user is not login"));
				return;
			}
			form = new HeadShotForm();
			ScrollView scrollView = new ScrollView(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dpToPx(activity, 300.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			scrollView.addView(form);
			// The form is 300dp wide and centered; the scroll view lets it scroll on short
			// screens.
			activity.setContentView(scrollView, lp);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// Cancelled picks are ignored silently, as are results that arrive when no form was
			// built.
			if (resultCode != Activity.RESULT_OK || form == null) {
				return;
			}
			Bitmap picture = null;
			try {
				// Request 1 reads the content URI returned in the result; request 2 decodes the
				// file the camera was told to write.
				if (requestCode == 1 && data != null && data.getData() != null) {
					InputStream in = activity.getContentResolver().openInputStream(data.getData());
					try {
						picture = BitmapFactory.decodeStream(in);
					} finally {
						// Closed in finally so a failing decode does not leave the stream open.
						StreamUtils.closeQuietly(in);
					}
				} else if (requestCode == 2) {
					picture = BitmapFactory.decodeFile(photoFile().getAbsolutePath());
				}
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(TAG, "read picture error!", e);
			}
			// Any failure, or any other request code, leaves picture null, and setPicture then
			// shows the no-picture toast.
			form.setPicture(picture);
		}

		@Override
		public void onBackPressedControl() {
			// Back is ignored during an upload; otherwise it records that this user declined a
			// head shot and returns null.
			if (form != null && form.isBusy()) {
				return;
			}
			ProfileUtils.setRefuseModifyHeadshot(activity, LoginCookieUtils.getUserId(), true);
			finishWith(null);
		}
	}

	private class HeadShotForm extends FormLayout {

		private final ImageView preview;
		/**
		 * JPEG bytes of the last picture; null until one is set, which upload checks.
		 */
		private byte[] head;

		HeadShotForm() {
			super(ModifyHeadShotLayer.this.activity, ModifyHeadShotLayer.this.intent);
			addTitle(str(LoginStringKey.sethead_dlg_title));
			preview = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(80.0F), dp(80.0F));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			addView(preview, lp);
			LinearLayout row = new LinearLayout(activity);
			row.addView(newButton(str(LoginStringKey.profile_take_picture), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a picture is blocked while an upload runs.
					if (!isBusy()) {
						ProfileUtils.takePhoto(activity, photoFile());
					}
				}
			}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
			row.addView(newButton(str(LoginStringKey.profile_native_album), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isBusy()) {
						ProfileUtils.selectPic(activity);
					}
				}
			}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
			addRow(row);
			addButton(str(LoginStringKey.profile_btn_save), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					upload();
				}
			});
		}

		/** 拍到或选中的图片：居中取正方形，缩成头像大小 */
		void setPicture(Bitmap picture) {
			if (picture == null) {
				toast(str(LoginStringKey.profile_modify_headshot_toast_no_thumbnail));
				return;
			}
			// E.g. a 400x300 picture gives side 300 at offset (50, 0); the square is then scaled
			// to 200x200 and compressed as JPEG at quality 90.
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
			Bitmap scaled = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// A new picture replaces the earlier bytes.
			head = out.toByteArray();
			preview.setImageBitmap(scaled);
		}

		private void upload() {
			if (isBusy()) {
				return;
			}
			if (head == null) {
				toast(str(LoginStringKey.profile_modify_headshot_errtip_no_file));
				return;
			}
			if (!checkNetwork()) {
				return;
			}
			final String url = ProfileUtils.getModifyUserHeadShotUrl(activity, "m", null);
			// This local name form hides the layer's form field inside upload.
			final ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
			// NO_WRAP keeps the Base64 text on a single line.
			form.add(new BasicNameValuePair("upload", Base64.encodeToString(head, Base64.NO_WRAP)));
			showBusy(str(LoginStringKey.profile_upload_ongoing));
			new Thread() {
				@Override
				public void run() {
					// A null URL skips the post and ends in the upload-fail toast.
					final String content = url == null ? null : HttpServerAgentWrap.postList(activity, form, url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Busy is cleared before the result is handled, so a failed upload can
							// be retried.
							hideBusy();
							onUploaded(content);
						}
					});
				}
			}.start();
		}

		private void onUploaded(String content) {
			JSONObject answer = null;
			try {
				// Null or non-JSON content leads to the upload-fail toast.
				answer = content == null ? null : new JSONObject(content);
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(TAG, "upload head shot result error!", e);
			}
			if (answer == null) {
				toast(str(LoginStringKey.profile_modify_headshot_errtip_upload_fail));
				return;
			}
			// A missing errno counts as -1; a failure with an empty errmsg shows no toast, since
			// toast skips blank text.
			int errno = answer.optInt("errno", -1);
			if (errno != 0) {
				// 4010207 gets the SDK's own authentication-fail text instead of the server
				// message.
				toast(errno == 4010207 ? str(LoginStringKey.profile_modify_headshot_errtip_authentication_fail)
						: answer.optString("errmsg"));
				return;
			}
			// Marks the head shot as set for the signed-in user before reporting success.
			ProfileUtils.setHeadShotEnabled(activity, LoginCookieUtils.getUserId(), true);
			toast(str(LoginStringKey.profile_modify_headshot_errtip_success));
			JSONObject json = new JSONObject();
			try {
				json.put("errno", 0);
				json.put("errmsg", "");
				JSONObject data = answer.optJSONObject("data");
				// head_pic comes from the reply's data object, or "" when data is missing.
				json.put("head_pic", data == null ? "" : data.optString("head_pic"));
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable(TAG, "", e);
			}
			finishWith(json.toString());
		}
	}
}

/*
 * Opens a customer service screen in a host activity and feeds files the user picks back into it.
 * run requires a login token, passes the current orientation to SupportUtils, sets a white window
 * background, and installs a CustomerServiceActivityControl on the host by reflection. That
 * control builds a CServiceMainLayout in onCreateControl through initLayout. It turns chooser
 * results into a file path and routes them to the primary or secondary slot by request code. Back
 * presses go to the layout first.
 */
package com.qihoo.gamecenter.sdk.support.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.gamecenter.sdk.support.util.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomerServiceHandler implements ModuleInterface.ActivityModule {

	private Intent intent;
	private Activity activity;
	/**
	 * Created in onCreateControl. onBackPressedControl and onActivityResultControl use it without
	 * a null check, so they rely on onCreateControl having run first.
	 */
	private CServiceMainLayout layout;
	
	private void initLayout() {
		layout = new CServiceMainLayout(activity, intent);
		attachLayout();
	}
	
	private void attachLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		activity.setContentView(layout, lp);
	}
	
	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.intent = intent;
		this.activity = (Activity) activityHost;
		if (TextUtils.isEmpty(UserSession.getLoginToken())) {
			ToastUtil.showToast(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			activity.finish();
			return;
		}
		// The current orientation is passed on as a landscape flag, so the call follows whatever
		// orientation the device has at launch.
		boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		SupportUtils.setScreenOrientation(isLandscape, activity);
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		try {
			// As in the other handlers, a failure here is only logged, and the host then runs
			// without this control.
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new CustomerServiceActivityControl(activityHost));
		} catch (SecurityException e) {
			SupportLog.logError("CustomerService", e.toString());
		} catch (NoSuchMethodException e) {
			SupportLog.logError("CustomerService", e.toString());
		} catch (IllegalArgumentException e) {
			SupportLog.logError("CustomerService", e.toString());
		} catch (IllegalAccessException e) {
			SupportLog.logError("CustomerService", e.toString());
		} catch (InvocationTargetException e) {
			SupportLog.logError("CustomerService", e.toString());
		}
	}
	
	private class CustomerServiceActivityControl extends BaseActivityControl {

		public CustomerServiceActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}
		
		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			
			// Cancelled or failed picks are dropped, so the layout is not notified in that case.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			
			if (data != null) {
				Uri uri = data.getData();
				String filePath = null;
				if (uri != null && "file".equals(uri.getScheme())) {
					filePath = uri.getPath();
				} else if (uri != null) {
					String[] projection = {MediaStore.Images.Media.DATA};  
					Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);  
					// filePath stays null when the query returns no cursor, no DATA column or no
					// rows, and that null is still passed on to the layout.
					if (cursor != null) {
						int column = cursor.getColumnIndex(projection[0]);
						if (column >= 0 && cursor.moveToFirst()) {
							filePath = cursor.getString(column);
						}
						cursor.close();
					}
				}
		        // Request codes other than the two layout constants are ignored.
		        if (requestCode == CServiceMainLayout.REQUEST_PRIMARY_FILE) {
		        	layout.onPrimaryFileChosen(filePath);
		        } else if (requestCode == CServiceMainLayout.REQUEST_SECONDARY_FILE) {
		        	layout.onSecondaryFileChosen(filePath);
		        }
			}
		}

		@Override
		public void onBackPressedControl() {
			// RESULT_OK is set and default back handling runs only when the layout does not
			// consume the back press.
			if (!layout.handleBack()) {
				activity.setResult(Activity.RESULT_OK);
				super.onBackPressedControl();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initLayout();
		}
		
	}

}

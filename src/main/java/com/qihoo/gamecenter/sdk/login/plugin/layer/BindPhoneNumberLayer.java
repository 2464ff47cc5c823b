/*
 * Runs a two-step phone binding screen inside a CallbackActivity. A phone number dialog and an SMS
 * code dialog sit in one centered column, with a shared progress view above them. run reads the
 * launch parameters and installs BindPhoneNumberControl. Its onCreateControl builds the views only
 * when a login token exists; otherwise it calls back with error 4001 and finishes. The dialogs
 * report back through onStateChanged, which moves between integer states 2 to 6. State 6 stores a
 * per-user flag, returns a success JSON and finishes. Back-press in any state except 3, 5 and 6
 * records a refusal and calls back with null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.util.AccountBindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.BindStateListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.BindViewId;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumberLayer implements ModuleInterface.ActivityModule, BindStateListener
{
  private String sdkVersion;
  private Activity activity;
  private boolean fromLogin;
  private LinearLayout frameContentLayout;
  private Intent intent;
  private ResourceLoader resourceLoader;
  private VerifyPhoneNumberDialog phoneNumberDialog;
  private ManualLoginProgress progress;
  private ResizeRelativeLayout relativeLayout;
  private VerifySMSCodeDialog smsCodeDialog;
  /**
   * Holds the last state given to onStateChanged. It is 0 until setupViews moves it to 2, and
   * back-press handling depends on it.
   */
  private int state = 0;
  private boolean useScreenOrientation;
  private boolean viewInited = false;
  
  /**
   * Order matters. initializeViews sets the content view and creates the progress view before
   * addViews hands it to the dialogs. changeState(2) needs both dialogs to exist already.
   */
  private void setupViews()
  {
    initializeViews();
    addViews();
    adjustWindowFeatures();
    changeState(2, null);
  }
  
  private void initializeViews()
  {
    this.relativeLayout = new ResizeRelativeLayout(this.activity);
    this.relativeLayout.setId(BindViewId.MAIN_LAYOUT_ID.ordinal());
    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Rule 13 is CENTER_IN_PARENT, which centers the
    // dialog column.
    this.relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
    contentParams.addRule(13);
    this.frameContentLayout = new LinearLayout(this.activity);
    this.frameContentLayout.setLayoutParams(contentParams);
    this.relativeLayout.addView(this.frameContentLayout);
    this.activity.setContentView(this.relativeLayout);
    addProgress();
  }
  
  /**
   * Added after the content column, so the progress view draws on top of the dialogs. It starts
   * hidden.
   */
  private void addProgress()
  {
    this.progress = new ManualLoginProgress(this.activity, this.sdkVersion);
    this.progress.hide();
    this.relativeLayout.addView(this.progress);
  }
  
  private void addViews()
  {
    addPhoneNumberReminderDialog();
    addVerifyCodeDialog();
  }
  
  private void adjustWindowFeatures()
  {
    // 18 is SOFT_INPUT_STATE_HIDDEN (2) combined with SOFT_INPUT_ADJUST_RESIZE (16). The keyboard
    // starts hidden and the layout shrinks when it opens.
    this.activity.getWindow().setSoftInputMode(18);
  }
  
  private void addPhoneNumberReminderDialog()
  {
    this.phoneNumberDialog = new VerifyPhoneNumberDialog(this.activity, this.sdkVersion, this.intent, this);
    ScrollView scrollView = new ScrollView(this.activity);
    scrollView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
    scrollView.addView(this.phoneNumberDialog);
    this.frameContentLayout.addView(scrollView);
    this.phoneNumberDialog.setVerifyProgress(this.progress);
  }
  
  private void addVerifyCodeDialog()
  {
    this.smsCodeDialog = new VerifySMSCodeDialog(this.activity, this.sdkVersion, this.intent, this);
    ScrollView scrollView = new ScrollView(this.activity);
    scrollView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
    scrollView.addView(this.smsCodeDialog);
    this.frameContentLayout.addView(scrollView);
    this.smsCodeDialog.setVerifyProgress(this.progress);
  }
  
  public int getState()
  {
    return this.state;
  }
  
  @Override
  public void onStateChanged(int newState, int extra, Map data)
  {
    JSONObject result;
    switch (newState)
    {
    case 2: 
      this.smsCodeDialog.setVisibility(8);
      this.phoneNumberDialog.show(null);
      break;
    case 3: 
      this.phoneNumberDialog.onVerifying();
      break;
    case 4: 
      this.phoneNumberDialog.hide();
      this.smsCodeDialog.show(data);
      break;
    case 5: 
      this.smsCodeDialog.onVerifying();
      break;
    case 6: 
      // The flag is keyed by the current user id, so each user has a separate entry.
      AccountBindUtils.setPrefBoolean(this.activity, LoginCookieUtils.getUserId(), true);
      this.smsCodeDialog.hide();
      CallbackActivity activity = (CallbackActivity) this.activity;
      result = new JSONObject();
      try
      {
        result.put("errno", "0");
        result.put("errmsg", "OK");
        result.put("reason", "success");
        if (data != null)
        {
          // The phone is copied into the reply only when the data map carries a non-empty
          // "phoneNumber".
          String phone = (String)data.get("phoneNumber");
          if (!TextUtils.isEmpty(phone)) {
            result.put("phone", phone);
          }
        }
      }
      catch (JSONException e)
      {
          LoginLog.debugLogWithThrowable("BindPhoneNumberLayer", "change to error!", e);
      }
      Utils.hideKeyboard(this.activity);
      activity.execCallback(result.toString());
      this.activity.finish();
    }
    // Set after the switch, so getState still returns the previous state while a case is handled.
    // For state 6 it is set after finish has been requested.
    this.state = newState;
  }
  
  public void changeState(int newState, Map data)
  {
    onStateChanged(newState, -1, data);
  }
  
  @Override
  public void run(ActivityHost host, Intent launchIntent)
  {
    LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "run() called" });
    this.intent = launchIntent;
    this.sdkVersion = LaunchParams.getInsdkVersion(this.intent);
    this.activity =((Activity)host);
    this.resourceLoader = ResourceLoader.getInstance(this.activity);
    // screen_orientation defaults to true when the extra is absent.
    this.useScreenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
    Utils.setScreenOrientation(this.useScreenOrientation, this.activity);
    // Feature 1 is FEATURE_NO_TITLE and feature 2 is FEATURE_PROGRESS. Both must be requested
    // before setContentView, which runs later from onCreateControl through setupViews.
    this.activity.requestWindowFeature(1);
    this.activity.getWindow().requestFeature(2);
    this.fromLogin = launchIntent.getBooleanExtra("is_from_login", false);
    LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "\u8bbe\u7f6e\u6a2a\u7ad6\u5c4f" });
    // If the host is not a CallbackActivity, the cast throws and the error is only logged, so no
    // control is installed.
    try
    {
        ((CallbackActivity)this.activity).setActivityControl(new BindPhoneNumberControl((ActivityHost)this.activity));
    }
    catch (Exception e)
    {
        LoginLog.debugLogWithThrowable("BindPhoneNumberLayer", "set contorl in run error!", e);
    }
    LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "\u8f6c\u79fb\u63a7\u5236\u6743" });
  }
  
  private class BindPhoneNumberControl
    extends ActivityControlEx
  {
    private boolean processing = false;
    
    public BindPhoneNumberControl(ActivityHost host)
    {
      super(host);
    }
    
    private void callbackAndFinish(String result)
    {
      Utils.hideKeyboard(BindPhoneNumberLayer.this.activity);
      ((CallbackActivity)BindPhoneNumberLayer.this.activity).execCallback(result);
      BindPhoneNumberLayer.this.activity.finish();
    }
    
    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResultControl(requestCode, resultCode, data);
      LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "requestCode=" + requestCode + " resultCode=" + resultCode });
    }
    
    @Override
    public void onBackPressedControl()
    {
        // States 3 and 5 (after onVerifying) and 6 (bound) ignore back. Every other state,
        // including 2 and 4, stores the refusal, sends a null result and finishes.
        switch (BindPhoneNumberLayer.this.getState())
        {
        case 3:
        case 5:
        case 6:
            break;
        default:
            AccountBindUtils.setRefuseBind(BindPhoneNumberLayer.this.activity, true);
            callbackAndFinish(null);
            super.onBackPressedControl();
            break;
        }
    }
    
    @Override
    public void onCreateControl(Bundle bundle)
    {
      super.onCreateControl(bundle);
      // Without a login token nothing is built and the state stays 0. The activity finishes with a
      // 4001 error JSON.
      if (TextUtils.isEmpty(LoginCookieUtils.getLoginToken())) {
          callbackAndFinish(Utils.buildErrorJson(4001, "sdk user is not login"));
      } else {
          BindPhoneNumberLayer.this.setupViews();
          this.processing = true;
      }
    }
    
    @Override
    public void onDestroyControl()
    {
      super.onDestroyControl();
      LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "onDestroyControl" });
    }
    
    @Override
    public void onPauseControl()
    {
        LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "onPauseControl" });
        super.onPauseControl();
    }
    
    @Override
    public void onResumeControl()
    {
      super.onResumeControl();
      LoginLog.logWithArgs("BindPhoneNumberLayer", new Object[] { "onResumeControl" });
      if (this.processing) {
          this.processing = false;
      }
    }
  }
}

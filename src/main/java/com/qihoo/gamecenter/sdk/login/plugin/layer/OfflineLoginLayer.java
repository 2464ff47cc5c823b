/*
 * Answers a login request at once in offline mode. run installs OfflineLoginControl on the hosting
 * CallbackActivity. Its onCreateControl posts respondOffline to the main thread's queue. That
 * method picks a JSON reply from the launch intent's function_code, delivers it through
 * execCallback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

public class OfflineLoginLayer
  implements ModuleInterface.ActivityModule
{
  /**
   * Kept so the control, created later, can read function_code from the intent.
   */
  private Intent launchIntent = null;
  
  @Override
  public void run(ActivityHost host, Intent intent)
  {
    this.launchIntent = intent;
    LoginLog.logWithArgs("Plugin.OfflineLoginLayer", new Object[] { "run entry!" });
    Activity activity = (Activity)host;
    
    try
    {
      ((CallbackActivity)activity).setActivityControl(new OfflineLoginControl((ActivityHost)activity));
    }
    catch (Exception e)
    {
      LoginLog.debugLogWithThrowable("Plugin.OfflineLoginLayer", "set control in run error!", e);
    }
  }
  
  private class OfflineLoginControl
    extends ActivityControlEx
  {
    Activity activity;
    
    public OfflineLoginControl(ActivityHost host)
    {
      super(host);
      this.activity = ((Activity)host);
    }
    
    /**
     * A SWITCH_ACCOUNT request gets Utils.buildErrorJson with code 0 and the "not support in
     * offline mode" message. Any other request gets the fixed offline data object with errno 1,
     * and so does a null intent or a missing function_code, which defaults to -1. Only that second
     * path turns on test mode in LoginCookieUtils.
     */
    private void respondOffline()
    {
      int errno = 1;
      String errmsg;
      if ((OfflineLoginLayer.this.launchIntent != null) && (ModuleTable.SWITCH_ACCOUNT == OfflineLoginLayer.this.launchIntent.getIntExtra("function_code", -1)))
      {
        errno = 0;
        errmsg = "not support in offline mode";
        errmsg = Utils.buildErrorJson(errno, errmsg);
      }
      else
      {
        errmsg = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"code\":\"\"},\"errno\":1}";
      }
      if (errno != 0) {
        LoginCookieUtils.setTestMode(true);
      }
      ((CallbackActivity)this.activity).execCallback(errmsg);
      this.activity.finish();
    }
    
    @Override
    public void onCreateControl(Bundle bundle)
    {
      LoginLog.logWithArgs("Plugin.OfflineLoginControl", new Object[] { "onCreateControl Entry!" });
      super.onCreateControl(bundle);
      // A zero delay still defers respondOffline until onCreateControl has returned. As a result,
      // execCallback and finish run outside the creation callback.
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          OfflineLoginLayer.OfflineLoginControl.this.respondOffline();
        }
      }, 0L);
    }
  }
}

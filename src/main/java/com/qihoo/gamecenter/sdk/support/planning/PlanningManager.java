/*
 * Asks the server whether an activity ("hd") exists for a qid and applies a per-day display budget
 * kept in SharedPreferences. It then shows the activity as an overlay window with OK and info
 * buttons. requestPlanning stores the qid and starts a PlanningTask. The callback saves
 * display_perday and calls showPlanningView, or posts message 100, which starts the system-message
 * query. shouldDisplay both decides and records a display, so every call counts against the
 * budget. While the view is up, a broadcast receiver hides or reveals it as the app moves between
 * background and foreground.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.planning.task.PlanningTask;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PlanningManager
{
  private static PlanningManager instance = null;
  private BroadcastReceiver receiver;
  private Context context;
  /**
   * Link from the latest response, opened by the info button.
   */
  private String directUrl;
  private PlanningHandler handler;
  private WindowManager.LayoutParams layoutParams;
  private PlanningView planningView;
  /**
   * qid of the most recent requestPlanning, compared by shouldDisplay with the saved record.
   */
  private String qid;
  /**
   * True while the view is added to the window manager. The retry click also sets it, so the
   * answer to that retry does not add the view a second time.
   */
  private boolean shown = false;
  private WindowManager windowManager;

  private PlanningManager(Context context)
  {
    this.context = context;
    this.handler = new PlanningHandler(this);
    initView();
  }

  public static PlanningManager getInstance(Context context)
  {
    if (instance == null)
      instance = new PlanningManager(context);
    return instance;
  }

  @SuppressWarnings("deprecation")
  private void initView()
  {
    this.windowManager = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE));
    this.layoutParams = new WindowManager.LayoutParams();
    // Before API 26 the window uses TYPE_PHONE.
    this.layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    this.layoutParams.gravity = Gravity.CENTER;
    this.layoutParams.format = PixelFormat.TRANSPARENT;
    this.planningView = new PlanningView(this.context);
    // OK hides the view and, 100 ms later, starts the system-message query through message 100.
    // Info hides the view and opens directUrl in the wap BBS without posting that message.
    this.planningView.setOnPlanningClickListener(new PlanningView.OnPlanningClickListener()
    {
      @Override
      public void onOkClick()
      {
        PlanningManager.this.hidePlanningView();
        QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
        PlanningManager.this.handler.sendEmptyMessageDelayed(100, 100L);
      }

      @Override
      public void onInfoClick()
      {
        PlanningManager.this.hidePlanningView();
        BbsHelper.startWapBbs(PlanningManager.this.context, new Intent(), PlanningManager.this.directUrl, "huodong");
        QHStatDo.event("360sdk_huodong_info_btn_style2", null);
      }
    });
  }

  private void setDisplayPerDay(int perDay)
  {
    // All display bookkeeping lives in the preferences file "huodong_dispay_perday"; this key has
    // the same name as the file.
    this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).edit().putInt("huodong_dispay_perday", perDay).commit();
  }

  @SuppressWarnings("deprecation")
  private void showPlanningView(String directUrl, String title, String description)
  {
    // When shouldDisplay refuses, the method falls through to message 100, so the system-message
    // query still runs.
    if (shouldDisplay())
    {
      registerReceivers();
      // An empty title or description, or no overlay permission, puts retry content in the view. A
      // retry click shows loading and requests again for the same qid.
      if ((TextUtils.isEmpty(title)) || (TextUtils.isEmpty(description)) || (!DeviceInfoUtil.canShowFloatView(this.context)))
        this.planningView.showRetry(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            PlanningManager.this.planningView.showLoading();
            PlanningManager.this.requestPlanning(PlanningManager.this.qid);
            PlanningManager.this.shown = true;
          }
        });
      else
        this.planningView.showPlanning(title, description, directUrl);
      // Without overlay permission the view is never added, even though its retry content was set.
      if (!this.shown && DeviceInfoUtil.canShowFloatView(this.context))
      {
        this.windowManager.addView(this.planningView, this.layoutParams);
        this.shown = true;
      }
    }
    else
      this.handler.sendEmptyMessageDelayed(100, 100L);
  }

  /**
   * Removes the view only when it is attached, but always unregisters the receiver.
   */
  private void hidePlanningView()
  {
    SupportLog.logDebug("PlanningManager", " --> hidePlanningView()");
    if ((this.planningView != null) && (this.planningView.getParent() != null))
    {
      this.windowManager.removeView(this.planningView);
      this.shown = false;
    }
    unregisterReceivers();
  }

  private void setDisplayCount(int count)
  {
    this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).edit().putInt("huodong_dispay_count", count).commit();
  }

  /**
   * Each put uses its own editor and commit, so these are three separate synchronous writes. The
   * saved time marks the start of the current 24-hour window.
   */
  private void saveDisplayRecord()
  {
    SharedPreferences prefs = this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
    prefs.edit().putString("huodong_display_qid", this.qid).commit();
    prefs.edit().putString("huodong_display_appkey", DeviceInfoUtil.getAppKey(this.context)).commit();
    prefs.edit().putLong("huodong_display_time", System.currentTimeMillis()).commit();
  }

  private int getDisplayPerDay()
  {
    return this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).getInt("huodong_dispay_perday", 0);
  }

  private int getDisplayCount()
  {
    return this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).getInt("huodong_dispay_count", 0);
  }

  /**
   * Worked example with perDay 3, the same qid and app key, a record saved 2 hours ago and count
   * 2: the first branch shows it and count becomes 3. On the next call count 3 is not below 3, and
   * under 24 hours have passed, so nothing is shown. After 24 hours a new window starts and count
   * is reset to 1. A different qid or app key, or no record, also starts a new window. With perDay
   * 0 (the default) or 1, there is only one display per window.
   */
  private boolean shouldDisplay()
  {
    boolean display = false;
    SupportLog.logDebug("PlanningManager", "isHuodongDisplay");
    SharedPreferences prefs = this.context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
    String savedQid = prefs.getString("huodong_display_qid", "");
    String savedAppKey = prefs.getString("huodong_display_appkey", "");
    Long savedTime = Long.valueOf(prefs.getLong("huodong_display_time", 0L));
    int count = prefs.getInt("huodong_dispay_count", 0);
    int perDay = getDisplayPerDay();
    SupportLog.logDebug("PlanningManager", "sp_qid+sp_appkey = " + savedQid + " " + savedAppKey);
    SupportLog.logDebug("PlanningManager", "sp_count = " + count);
    Long now = Long.valueOf(System.currentTimeMillis());
    if ((!TextUtils.isEmpty(savedQid)) && (!TextUtils.isEmpty(savedAppKey)))
    {
      // Whole seconds since the window started. A clock set backwards gives a negative value,
      // which still counts as inside the window.
      Long elapsedSeconds = Long.valueOf((now.longValue() - savedTime.longValue()) / 1000L);
      SupportLog.logDebug("PlanningManager", "farTime = " + elapsedSeconds);
      if ((savedQid.equals(this.qid)) && (savedAppKey.equals(DeviceInfoUtil.getAppKey(this.context))) && (elapsedSeconds.longValue() < 86400L) && (count < perDay))
      {
        display = true;
        setDisplayCount(1 + getDisplayCount());
      }
      else if ((savedQid.equals(this.qid)) && (savedAppKey.equals(DeviceInfoUtil.getAppKey(this.context))))
      {
        if (elapsedSeconds.longValue() >= 86400L)
        {
          display = true;
          saveDisplayRecord();
          setDisplayCount(1);
        }
      }
      else
      {
        display = true;
        saveDisplayRecord();
        setDisplayCount(1);
      }
    }
    else
    {
      display = true;
      saveDisplayRecord();
      setDisplayCount(1);
    }
    return display;
  }

  private void registerReceivers()
  {
    // The receiver is created and registered only once; unregisterReceivers clears it so a later
    // show can register again.
    if (this.receiver == null)
    {
      this.receiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          SupportLog.logDebug("PlanningManager", "registerIntentReceivers = " + intent.getAction());
          if (PlanningManager.this.planningView != null)
          {
            if ("action_app_on_top".equals(intent.getAction()))
            {
              // Only the visibility changes; the view stays in the window manager.
              if (PlanningManager.this.planningView.getVisibility() == View.GONE)
                PlanningManager.this.planningView.setVisibility(View.VISIBLE);
            }
            else if ("action_app_on_background".equals(intent.getAction()))
            {
              if (PlanningManager.this.planningView.getVisibility() == View.VISIBLE)
                PlanningManager.this.planningView.setVisibility(View.GONE);
            }
            else if ("action_matrix_destroyed".equals(intent.getAction()))
            {
              PlanningManager.this.unregisterReceivers();
            }
          }
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction("action_app_on_top");
      filter.addAction("action_app_on_background");
      filter.addAction("action_matrix_destroyed");
      this.context.registerReceiver(this.receiver, filter);
    }
  }

  /**
   * Any exception from unregisterReceiver is logged and swallowed. The field is cleared only when
   * unregistering succeeds.
   */
  private void unregisterReceivers()
  {
    try
    {
      if (this.receiver != null)
      {
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
      }
    }
    catch (Exception e)
    {
      SupportLog.logError("PlanningManager", e.toString());
    }
  }

  public void requestPlanning(String qidStr)
  {
    // qid is stored before the request, because shouldDisplay compares against it when the
    // response arrives.
    this.qid = qidStr;
    Intent intent = new Intent();
    if (!TextUtils.isEmpty(qidStr))
      intent.putExtra("qid", qidStr);
    // Sent as a boolean, true only in landscape.
    intent.putExtra("screen_orientation", this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    PlanningTask task = new PlanningTask(this.context, intent);
    CancelableCallback callback = new CancelableCallback()
    {
      @Override
      public void onComplete(int errCode, String errMsg, JSONObject remoteContent)
      {
        SupportLog.logDebug("PlanningManager", " --> PlanningTask.callBack(Context ctx) -- > localErrCode = ", errCode, "> localErrMsg =", errMsg);
        SupportLog.logDebug("PlanningManager", " --> PlanningTask.callBack(Context ctx) -- > remoteContent = ", remoteContent);
        boolean onlyShowErrTips = true;
        // Three outcomes: an error or empty body calls showPlanningView with empty strings, which
        // gives the retry view. has_hd true shows the activity. Anything else posts message 100
        // after 100 ms.
        if ((errCode == 0) && (remoteContent != null))
        {
          JSONObject data = remoteContent.optJSONObject("data");
          if (data != null)
          {
            if (data.optBoolean("has_hd"))
            {
              JSONObject hd = data.optJSONObject("hd");
              String title = hd.optString("title");
              String description = hd.optString("description");
              PlanningManager.this.directUrl = hd.optString("direct_url");
              // Persisted before showPlanningView so that shouldDisplay reads the new value.
              // optInt yields 0 when the key is missing.
              int displayPerDay = hd.optInt("display_perday");
              PlanningManager.this.setDisplayPerDay(displayPerDay);
              PlanningManager.this.showPlanningView(PlanningManager.this.directUrl, title, description);
            }
            else
            {
              PlanningManager.this.handler.sendEmptyMessageDelayed(100, 100L);
            }
          }
          else
          {
            PlanningManager.this.handler.sendEmptyMessageDelayed(100, 100L);
          }
        }
        else
        {
          PlanningManager.this.showPlanningView("", "", "");
        }
      }
    };
    task.start(callback);
  }

  /**
   * Message 100 starts the system-message query with the manager's context. Messages are ignored
   * once the weak reference is cleared.
   */
  private class PlanningHandler extends Handler
  {
    private WeakReference reference;

    public PlanningHandler(PlanningManager planningManager)
    {
      this.reference = new WeakReference(planningManager);
    }

    @Override
    public void handleMessage(Message msg)
    {
      PlanningManager manager = (PlanningManager)this.reference.get();
      if (manager == null)
        return;
      switch (msg.what)
      {
      case 100:
        SystemMessageMgr.getInstance(PlanningManager.this.context).startQuerySysMsg();
        break;
      default:
        break;
      }
    }
  }
}

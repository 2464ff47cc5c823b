/*
 * Fetches a notice from the server and shows it as an overlay window while overlays stay allowed.
 * requestNotice starts a NoticeTask, and its callback passes the title and content to showNotice.
 * showNotice fills the view, attaches it once and posts message 100. NoticeHandler routes message
 * 100 to checkNotice, which reposts it every second or hides the notice once overlays are no
 * longer permitted. hideNotice detaches the view and drops pending polls, and it also runs when
 * the view's close listener fires.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.LegacyTaskCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NoticeManager {
  /**
   * Created on the first getInstance call and shared after that.
   */
  private static NoticeManager instance = null;
  private Context context;
  private WindowManager.LayoutParams layoutParams;
  private NoticeView noticeView;
  private WindowManager windowManager;
  private Handler handler;

  private NoticeManager(Context context){
    this.context = context;
    this.handler = new NoticeHandler(this);
    initView();
  }

  /**
   * The context is used only by the call that creates the instance; later arguments are ignored.
   */
  public static NoticeManager getInstance(Context context){
    if(instance == null)
      instance = new NoticeManager(context);
    return instance;
  }

  @SuppressWarnings("deprecation")
  private void initView(){
    this.windowManager = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE));
    this.layoutParams = new WindowManager.LayoutParams();
    // From API 26 (O) the overlay type is TYPE_APPLICATION_OVERLAY; older releases use
    // TYPE_SYSTEM_ALERT.
    this.layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    this.layoutParams.gravity = Gravity.CENTER;
    this.layoutParams.format = PixelFormat.TRANSPARENT;
    this.noticeView = new NoticeView(this.context);
    this.noticeView.setNoticeGravity(Gravity.TOP|Gravity.LEFT);
    this.noticeView.setNoticeClosedListener(new NoticeView.OnNoticeClosedListener()
    {
      @Override
      public void onNoticeClosed()
      {
        NoticeManager.this.hideNotice();
      }
    });
  }

  /**
   * Polling loop: while overlays are allowed, message 100 comes back here through NoticeHandler
   * one second later. When they are not, hideNotice removes the view and the pending message,
   * which ends the loop.
   */
  private void checkNotice(){
    boolean canShow = DeviceInfoUtil.canShowFloatView(this.context);
    if(canShow){
      this.handler.sendEmptyMessageDelayed(100,1000L);
    }else{
      hideNotice();
    }
  }

  /**
   * Needs both title and content to be non-empty. The text is replaced even when the view is
   * already attached. addView and the first poll run only when the view has no parent, so a second
   * notice does not start a second polling chain.
   */
  private void showNotice(String title, String content){
    if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)){
      boolean canShow = DeviceInfoUtil.canShowFloatView(this.context);
      if(canShow) {
        this.noticeView.setNotice(title, content);
        if(this.noticeView.getParent() == null) {
          this.windowManager.addView(this.noticeView, this.layoutParams);
          this.handler.sendEmptyMessageDelayed(100, 1000L);
        }
      }
    }
  }

  private void hideNotice(){
    // The parent check keeps removeView from being called on a view that is not attached.
    if(this.noticeView != null && this.noticeView.getParent() != null){
      this.windowManager.removeView(this.noticeView);
    }
    // Dropping message 100 stops the checkNotice loop.
    if(this.handler.hasMessages(100))
      this.handler.removeMessages(100);
  }

  public void requestNotice(String userKey){
    Intent intent = new Intent();
    // type_id "1" is always sent; user_id is added only for a non-empty userKey.
    intent.putExtra("type_id","1");

    if(!TextUtils.isEmpty(userKey))
      intent.putExtra("user_id",userKey);

    new NoticeTask(this.context, intent).start(new LegacyTaskCallback()
    {
      @Override
      public void onResult(String remoteContent, Context ctx)
      {
        super.onResult(remoteContent, ctx);
        SupportLog.logDebug("NoticeManager", " --> NoticeTask.callBack(Context ctx) -- > result = ", remoteContent);
        JSONObject resultJson = getContent();
        // optInt returns 0 for a missing key, so a result without error_code also counts as
        // success.
        if (resultJson != null && resultJson.optInt("error_code") == 0)
        {
          JSONObject jsonObject = resultJson.optJSONObject("notice");
          if (jsonObject != null)
          {
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            NoticeManager.this.showNotice(title, content);
          }
        }
      }
    });
  }

  /**
   * The weak reference means a pending delayed message does not keep the manager reachable.
   * Messages that arrive after it is collected are ignored.
   */
  private static class NoticeHandler extends Handler{
    private WeakReference reference;

    public NoticeHandler(NoticeManager manager){
      this.reference = new WeakReference(manager);
    }

    @Override
    public void handleMessage(Message msg){
      NoticeManager manager = (NoticeManager)this.reference.get();
      if(manager == null)
        return;
      switch (msg.what){
      case 100:
        manager.checkNotice();
        break;
      }
    }
  }
}

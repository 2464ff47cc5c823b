/*
 * Builds the notice query from the intent extras and device identifiers, signs it, and returns the
 * body of an HTTP GET. Field initializers run after the super constructor returns, so the three
 * key fields read the context field only once BaseAsyncTask's constructor has finished.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.TreeMap;

public class NoticeTask extends BaseAsyncTask
{
  private String appKey = DeviceInfoUtil.getAppKey(this.context);
  private String signKey = DeviceInfoUtil.getSignKey(this.context);
  private String deviceId = DeviceInfoUtil.getDeviceId(this.context);
  private HttpExecutor httpClient;

  public NoticeTask(Context context, Intent intent)
  {
    super(context, intent);
    this.httpClient = HttpExecutor.getInstance(context);
  }

  @Override
  public String doRequest(String... params)
  {
    // TreeMap sorts the keys, so buildSignedQuery always receives the parameters in the same
    // alphabetical order. Extras the intent lacks, such as ex_notice_id here, are stored as null
    // because getStringExtra returns null. mid is a digest of the device id, and t is the current
    // time in milliseconds.
    TreeMap map = new TreeMap();
    map.put("app_key", this.appKey);
    map.put("ex_notice_id", this.intent.getStringExtra("ex_notice_id"));
    map.put("type_id", this.intent.getStringExtra("type_id"));
    map.put("user_id", this.intent.getStringExtra("user_id"));
    map.put("mid", DigestUtil.digest(this.deviceId));
    map.put("t", String.valueOf(System.currentTimeMillis()));
    String url = "https://mgame.example/mobile/get_app_notice.json?" + DeviceInfoUtil.buildSignedQuery(map, this.signKey);
    SupportLog.logDebug("NoticeTask", "url = ", url);
    return this.httpClient.get(url);
  }
}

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

  public NoticeTask(Context paramContext, Intent paramIntent)
  {
    super(paramContext, paramIntent);
    this.httpClient = HttpExecutor.getInstance(paramContext);
  }

  @Override
  public String doRequest(String... paramVarArgs)
  {
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("app_key", this.appKey);
    localTreeMap.put("ex_notice_id", this.intent.getStringExtra("ex_notice_id"));
    localTreeMap.put("type_id", this.intent.getStringExtra("type_id"));
    localTreeMap.put("user_id", this.intent.getStringExtra("user_id"));
    localTreeMap.put("mid", DigestUtil.digest(this.deviceId));
    localTreeMap.put("t", String.valueOf(System.currentTimeMillis()));
    String str = "https://mgame.example/mobile/get_app_notice.json?" + DeviceInfoUtil.buildSignedQuery(localTreeMap, this.signKey);
    SupportLog.logDebug("NoticeTask", "url = ", str);
    return this.httpClient.get(str);
  }

  @Override
  public Object doInBackground(Object[] paramArrayOfObject)
  {
    return doRequest((String[])paramArrayOfObject);
  }
}

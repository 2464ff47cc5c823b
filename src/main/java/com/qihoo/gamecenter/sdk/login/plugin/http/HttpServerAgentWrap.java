/*
 * Provides thin static wrappers over the CryptoFactory singleton's HTTP calls. fetchContent and
 * postList strip a JSON envelope through unwrapResponse. postContent passes a non-empty body,
 * together with the URL, to QucIntfUtil.wrapUrl. fetchRaw and getRawResponse return the library's
 * result unchanged.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.http.CryptoFactory;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class HttpServerAgentWrap
{
  public static String fetchContent(Context context, String url)
  {
    String res = CryptoFactory.getInstance(context).doGet(url);
    res = unwrapResponse(url, res);
    return res;
  }
  
  public static String fetchRaw(Context context, String url, int code)
  {
    return CryptoFactory.getInstance(context).doGetWithCode(url, code);
  }
  
    public static String postContent(Context context, String url, String postparams)
    {
      String res = CryptoFactory.getInstance(context).doPost(url, postparams);
      if (!TextUtils.isEmpty(res)) {
        res = QucIntfUtil.wrapUrl(url, res);
      }
      return res;
    }
    
    public static String postList(Context context, ArrayList params, String url)
    {
      String res = CryptoFactory.getInstance(context).doPostList(params, url);
      
      res = unwrapResponse(url, res);
      return res;
  }
  
  /**
   * If res parses with an integer error_code, the result is "content" when the code is 0 and null
   * otherwise: {"error_code":0,"content":"x"} gives "x", and {"error_code":5} gives null. Any
   * exception returns res unchanged. That covers text that is not JSON, a missing error_code, and
   * a missing content field under code 0.
   */
  private static String unwrapResponse(String url, String res)
  {
    LoginLog.logWithArgs("Login.HttpServerAgentImplWrap", "removewrap Entry! url= ", url, " res = ", res);
    String contentRes;
    try
    {
      JSONObject jsonObj = new JSONObject(res);
      int retCode = jsonObj.getInt("error_code");
      contentRes = null;
      if (retCode == 0)
      {
            contentRes = jsonObj.getString("content");
        }
    } catch (Exception e)
    {
        contentRes = res;
    }
    LoginLog.logWithArgs("Login.HttpServerAgentImplWrap", "final res = ", contentRes);

    return contentRes;
  }
  
  public static String getRawResponse(Context context, String url)
  {
    return CryptoFactory.getInstance(context).doGetRaw(url);
  }
}

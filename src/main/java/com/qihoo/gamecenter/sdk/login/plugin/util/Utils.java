package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.SdkVersion;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.layer.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkSpan;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utils
{
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  public static final String[] SPECIAL_CHARSETS = { 
    "-", " ", "~", "!", "@", "#", "$", "%", "^", "&", 
    "*", "(", ")", "+", "=" };
  private static final String[] COMMON_PASSWORDS = { 
    "asdasd", "asdfgh", "asdfghjkl", "Iloveyou", "qwerty", "Password", "Passwd", 
    "Woaini", "Wodemima", "Woaiwojia", "zxcvbn", "tamade", "nimade", "123abc", "0123456", "0123456789", 
    "100200", "102030", "121212", "111222", "115415", "123000", "123123", "123789", "12301230", "123321", 
    "123456", "1234560", "123465", "1234567", "12345678", "123456789", "1234567890", "123123123", "1314520", 
    "1314521", "147258369", "147852369", "159357", "168168", "201314", "211314", "321321", "456456", "4655321", 
    "521521", "5201314", "520520", "741852", "741852963", "7758258", "7758521", "654321", "852963", "987654", 
    "963852741", "000000", "111111", "11111111", "112233", "666666", "888888", "abcdef", "abcabc", "abc123", 
    "a1b2c3", "aaa111", "123qwe", "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou", "1qaz2wsx", 
    "qwertyuiop", "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t" };
  private static float sScale = 0.0F;

  private static Random sRandom = new Random(System.currentTimeMillis());

  public static int dpToPx(Context paramContext, float paramFloat) {
    return DeviceInfoUtil.dipToPx(paramContext, paramFloat);
  }

  public static String encryptBase64Des(String data, String key)
  {
    String result;
    try
    {
      byte[] encrypted = encryptDes(data.getBytes(), key.getBytes());
      result = new String(Base64Util.encode(encrypted, 0));
    } catch (Exception e) {
      LoginLog.debugLogWithThrowable("Utils", "", e);
      result = "";
    }
    return result;
  }

  public static byte[] encryptParams(List<QueryParam> params, String key) {
	StringBuilder sb = new StringBuilder();
    for (int i = 0; i < params.size(); i++) {
      QueryParam param = params.get(i);
      sb.append(param.getName() + "=" + param.getValue());
      if (i != params.size() - 1) {
        sb.append("&");
      }
    }
    return encryptDes(sb.toString().getBytes(), key.getBytes());
  }

  public static byte[] encryptDes(byte[] data, byte[] key) {
    byte[] result = null;
    try {
      if ((data != null) && (data.length > 0))
      {
        IvParameterSpec iv = new IvParameterSpec(key);
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        result = cipher.doFinal(data);
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }

  public static byte[] decryptDes(byte[] data, byte[] key) {
    byte[] result = null;
    try {
      if ((data != null) && (data.length > 0))
      {
        IvParameterSpec iv = new IvParameterSpec(key);
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
        result = cipher.doFinal(data);
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }

  public static String decryptToString(String data, String key)
  {
    String result;
    try
    {
      byte[] dataBytes = data.getBytes();
      byte[] encrypted = Base64Util.decode(dataBytes, 0);
      byte[] keyBytes = key.getBytes();
      result = new String(decryptDes(encrypted, keyBytes));
    } catch (Exception e) {
      LoginLog.debugLogWithThrowable("Utils", "", e);
      result = "";
    }
    return result;
  }

  public static String generateShortId() {
    return generateRandomHex().substring(0, 8);
  }

  public static String hashToHex(String text)
  {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes());
      text = bytesToHex(digest.digest());
    } catch (NoSuchAlgorithmException e) {
      LoginLog.debugLogWithThrowable("Utils", "", e);
    }
    return text;
  }

  // Adds an encrypted "rkey", signs the parameters and returns the request url plus the encrypted signature block
  public static List<QueryParam> buildSignedParams(String baseUrl, List<QueryParam> urlParams, List<QueryParam> signedParams, List<QueryParam> encryptedParams, String desKey) {
    ArrayList<QueryParam> result = new ArrayList<QueryParam>();
    byte[] rkeyBytes = RsaUtils.encryptData(desKey.getBytes());
    byte[] rkeyBase64 = Base64Util.encode(rkeyBytes, 0);
    String rkey = new String(rkeyBase64);
    urlParams.add(new QueryParam("rkey", rkey));
    String sign;
    if ((signedParams != null) && (!signedParams.isEmpty())) {
      List<QueryParam> signList = new ArrayList<QueryParam>();
      signList.addAll(urlParams);
      signList.addAll(signedParams);
      sign = buildSign(signList);
    } else {
      sign = buildSign(urlParams);
    }
    ArrayList<QueryParam> signBlock = new ArrayList<QueryParam>();
    signBlock.add(new QueryParam("sign", sign));
    if ((encryptedParams != null) && (!encryptedParams.isEmpty())) {
      signBlock.addAll(encryptedParams);
    }
    byte[] signBlockBytes = encryptParams(signBlock, desKey);
    byte[] signBlockBase64 = Base64Util.encode(signBlockBytes, 0);
    String signId = new String(signBlockBase64);
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(baseUrl);
    int count = urlParams.size();
    for (int i = 0; i < count; i++) {
      if (TextUtils.isEmpty(urlParams.get(i).getValue()))
      {
        urlBuilder.append(urlParams.get(i).getName() + "=");
      }
      else {
        urlBuilder.append(urlParams.get(i).getName() + "=" + URLEncoder.encode(urlParams.get(i).getValue()));
      }
      if (i != count - 1)
        urlBuilder.append("&");
    }
    String url = urlBuilder.toString();
    result.add(new QueryParam("url", url));
    result.add(new QueryParam("signid", signId));
    return result;
  }

  public static String buildSignedUrl(String baseUrl, List<QueryParam> urlParams, List<QueryParam> signedParams, List<QueryParam> encryptedParams, String desKey)
  {
    StringBuilder sb = new StringBuilder();
    List<QueryParam> signed = buildSignedParams(baseUrl, urlParams, signedParams, encryptedParams, desKey);
    if ((signed != null) && (signed.size() == 2)) {
      sb.append(signed.get(0).getValue());
      sb.append("&");
      if (TextUtils.isEmpty(signed.get(1).getValue()))
        sb.append(signed.get(1).getName() + "=");
      else {
        sb.append(signed.get(1).getName() + "=" + URLEncoder.encode(signed.get(1).getValue()));
      }
    }

    return sb.toString();
  }

  public static String buildSign(List<QueryParam> params) {
    ArrayList<String> entries = new ArrayList<String>();
    Iterator<QueryParam> paramIterator = params.iterator();
    while (paramIterator.hasNext()) {
      QueryParam param = paramIterator.next();
      entries.add(param.toString());
    }
    Collections.sort(entries);
    StringBuilder sb = new StringBuilder();
    Iterator<String> entryIterator = entries.iterator();
    while (entryIterator.hasNext()) {
      String entry = entryIterator.next();
      sb.append(entry);
    }
    return DigestUtil.digest(sb.toString());
  }

  public static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++){
      sb.append(HEX_DIGITS[((bytes[i] & 0xF0) >>> 4)]);
      sb.append(HEX_DIGITS[(bytes[i] & 0xF)]);
    }
    return sb.toString();
  }

  public static String decryptBase64Des(String data, String key)
  {
    String result;
    try
    {
      byte[] encrypted = Base64Util.decodeString(data, 0);
      byte[] keyBytes = key.getBytes();
      result = new String(decryptDes(encrypted, keyBytes), "UTF-8");
    }catch (Exception e){
      try{
        result = new JSONObject(data).toString();
      }catch (Exception notJson)
      {
        result = data;
      }
    }
    return result;
  }

  public static String generateRandomHex()
  {
    try {
      SecureRandom localSecureRandom = SecureRandom.getInstance("SHA1PRNG");

      byte[] arrayOfByte = new byte[16];
      localSecureRandom.nextBytes(arrayOfByte);

      return bytesToHex(arrayOfByte);
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
    }
    return Long.toString(System.currentTimeMillis());
  }

  public static boolean hasFlag(int flags, int flag)
  {
    return (flags & flag) == flag;
  }

  public static int clearFlag(int flags, int flag)
  {
    return flags & (flag ^ 0xFFFFFFFF);
  }

  public static boolean isMdpi(Context paramContext) {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((Activity)paramContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    LoginLog.logWithArgs("Utils", new Object[] { "MDpi = " + localDisplayMetrics.densityDpi });
    return localDisplayMetrics.densityDpi == 160;
  }

  public static String getDeviceId(Context paramContext)
  {
    String str;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      if (localTelephonyManager != null)
        str = localTelephonyManager.getDeviceId();
      else
        str = null;
    }
    catch (Exception localException)
    {
      str = null;
    }
    
    if (TextUtils.isEmpty(str))
      str = getWifiMac(paramContext);

    if (TextUtils.isEmpty(str))
      str = "default";

    return str;
  }

  public static String getWifiMac(Context paramContext) {
    String str = null;
    try {
      WifiInfo localWifiInfo = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo();
      if (localWifiInfo != null)
        str = localWifiInfo.getMacAddress();
    } catch (Exception localException) {
      str = null;
    }
    return str;
  }

  public static String getAppId() {
    return SdkVersion.VERSION_NAME;
  }

  public static String buildErrorJson(int paramInt, String paramString) {
    JSONObject localJSONObject = null;
    try {
      localJSONObject = new JSONObject();
      localJSONObject.put("errno", paramInt);
      localJSONObject.put("errmsg", paramString);
      paramString = localJSONObject.toString();
    }
    catch (Exception localException) {
      paramString = null;
    }
    return paramString;
  }

  public static boolean isNumeric(String paramString)
  {
    return Pattern.compile("[0-9]*").matcher(paramString).matches();
  }

  public static boolean isValid(String paramString) {
    if (TextUtils.isEmpty(paramString)) {
      return false;
    }
    return Pattern.compile("").matcher(paramString).matches();
  }

  public static boolean hasSavedAccount(Context paramContext, String paramString1) {
    return SdCardAccountStore.isAccountMatch(paramContext, paramString1);
  }

  // Keeps only the digits and returns the last 11 of them, or null when fewer are present
  public static String normalizePhone(String paramString1)
  {
    String str = null;
    if (paramString1 != null)
    {
      paramString1 = paramString1.trim();
      if (!isNumeric(paramString1))
      {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = paramString1.length(); --i >= 0; ) {
          char c = paramString1.charAt(i);
          if (Character.isDigit(c)) {
            localStringBuilder.insert(0, c);
          }
        }
        paramString1 = localStringBuilder.toString();
      }
      if (paramString1.length() >= 11) {
        str = paramString1.substring(paramString1.length() - 11);
      }
    }
    return str;
  }

  public static String getPhoneNumber(Context paramContext) {
    return normalizePhone(((TelephonyManager)paramContext.getSystemService("phone")).getLine1Number());
  }

  public static boolean isWeakPassword(String paramString)
  {
    boolean bool = false;
    String[] arrayOfString = COMMON_PASSWORDS;
    int i = arrayOfString.length;
    for (int j = 0; j < i; j++) {
      if (arrayOfString[j].equals(paramString)) {
        bool = true;
        break;
      }
    }
    return bool;
  }

  public static String generateRandomCode()
  {
    Random localRandom = new SecureRandom();
    StringBuilder localStringBuilder = new StringBuilder();
    String str1 = "abcdefghijkmnpqrstuvwxyz23456789";
    for (int i = 0; i < 6; i++) {
      int j = localRandom.nextInt(str1.length());
      localStringBuilder.append(str1.charAt(j));
    }
    String str2 = localStringBuilder.toString();
    if (RegisterUtils.isWeakPassword(str2)) {
      str2 = "";
    }
    return str2;
  }

  public static float getScale(Activity activity)
  {
    if (sScale <= 0.0F) {
      updateScale(activity);
    }
    return sScale;
  }

  public static float scaleDimension(Context context, float paramFloat) {
    return getScale((Activity)context) * paramFloat;
  }

  // Derives the UI scale factor from the screen width in dp and the display density
  public static void updateScale(Activity activity)
  {
    int[] arrayOfInt = getScreenSizeDp(activity);
    int i = arrayOfInt[0];
    int j = arrayOfInt[1];

    if (i > j) {
      i = 2 * i / 3;
    }
    float f2;
    if (i < 480)
      f2 = 1.0F;
    else if (i < 600)
      f2 = 1.5F;
    else if (i < 720)
      f2 = 1.875F;
    else {
      f2 = 2.25F;
    }
    DisplayMetrics localDisplayMetrics = activity.getResources().getDisplayMetrics();
    float f3 = localDisplayMetrics.density;

    float f4 = 1.0F;
    if ((f3 >= 1.0D) && (f2 > f3)) {
      f4 = f2 / f3;
    }
    LoginLog.logWithArgs("Utils", new Object[] { "" + f4 + "" + f3 + "" + i + "" + j });

    sScale = f4;
  }

  public static int[] getScreenSizeDp(Activity activity) {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    int i = localDisplayMetrics.widthPixels;
    int j = localDisplayMetrics.heightPixels;
    float f = localDisplayMetrics.density;
    int k = (int)(i / f);
    int m = (int)(j / f);
    return new int[] { k, m };
  }

  public static String generateRandomNumber() {
    String str1 = generateRandomHex();
    if ((str1 != null) && (str1.length() > 10)) {
      str1 = str1.substring(0, 10);
    }
    if (str1 == null) {
      long l = (sRandom.nextLong() % 10000000000L + 10000000000L) % 10000000000L;
      str1 = String.valueOf(l);
    }
    for (int i = 0; i < 10 - str1.length(); i++) {
      str1 = "0" + str1;
    }
    return str1;
  }

  public static String getSdkVersion() {
    return String.valueOf(SdkVersion.VERSION_CODE);
  }

  public static String generateUuid()
  {
    return UUID.randomUUID().toString();
  }

  public static String resolveIpByPing(String paramString) {
    String str = "";
    Process localProcess = null;
    try {
      localProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + paramString);
      localProcess.waitFor();
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
      for (; ; ) {
        String str2 = localBufferedReader.readLine();
        if(str2 == null)
          break;
        int i = str2.indexOf("(");
        int j = str2.indexOf(")");
        if ((i >= 0) && (j >= 0)) {
          str = str2.substring(i + 1, j);
          break;
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      LoginLog.logWithArgs("Utils", new Object[] { "getIPException:" + localException.getMessage() });
    } finally {
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return str;
  }

  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    if (view == null || imm == null) return;
    IBinder binder = view.getWindowToken();
    if (binder != null) {
      imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  public static void hideKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    Activity activity = (Activity) context;


    View view = activity.getCurrentFocus();
    if (view != null) {
      IBinder iBinder = view.getWindowToken();
      imm.hideSoftInputFromWindow(iBinder, 0);
    }
  }

  public static void showSoftInput(Context context, View inputView) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public static void showToastByCode(Context context, int errorCode, String msg, boolean isCustom)
  {
    switch (errorCode)
    {
    case 1:
    case 2:
    case 3:
    case 4:
      ToastUtil.showToastAt(context, msg, 0, 80);
      break;
    case 5:
      if (isCustom)
        ToastUtil.showToastAt(context, msg, 0, 80); break;
    default:
      break;
    }
  }

  public static void setScreenOrientation(boolean landscape, Activity activity)
  {
    if (Build.VERSION.SDK_INT >= 9)
      activity.setRequestedOrientation(landscape ? 6 : 7);
    else
      activity.setRequestedOrientation(landscape ? 0 : 1);
  }

  public static boolean checkNetworkAndToast(Context paramContext, String paramString1, String paramString2)
  {
    boolean bool = isNetworkAvailable(paramContext);
    if (!bool) {
      try {
        ToastUtil.showToastAt(paramContext, paramString1, 0, 80);
      } catch (Exception localException) {
        LoginLog.debugLogWithThrowable("Utils", "", localException);
      }
    }

    return bool;
  }

  public static void openUserAgreement(Activity paramActivity, boolean paramBoolean) {
    hideKeyboard(paramActivity);
    if (!isNetworkAvailable(paramActivity))
      ToastUtil.showToast(paramActivity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected));
    else
      try {
        Class<?> localClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (localClass != null) {
          Intent localIntent = new Intent();
          localIntent.putExtra("function_code", ModuleTable.WEB_PAGE);
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议");
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://games.example/htmlpage/prod_use_agreement.html");
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
          localIntent.putExtra("screen_orientation", paramBoolean);
          localIntent.setClassName(paramActivity.getPackageName(), localClass.getName());
          paramActivity.startActivity(localIntent);
        }
      }
      catch (Exception localException) {
        LoginLog.debugLogWithThrowable("Utils", "", localException);
      }
  }

  public static void openUxPlan(Activity paramActivity, boolean paramBoolean) {
    hideKeyboard(paramActivity);
    if (!isNetworkAvailable(paramActivity))
      ToastUtil.showToast(paramActivity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected));
    else
      try {
        Class<?> localClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (localClass != null) {
          Intent localIntent = new Intent();
          localIntent.putExtra("function_code", ModuleTable.WEB_PAGE);
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Example用户体验改进计划");
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://games.example/htmlpage/ue_plan.html");
          localIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
          localIntent.putExtra("screen_orientation", paramBoolean);
          localIntent.setClassName(paramActivity.getPackageName(), localClass.getName());
          paramActivity.startActivity(localIntent);
        }
      }
      catch (Exception localException) {
        LoginLog.debugLogWithThrowable("Utils", "", localException);
      }
  }

  public static boolean isNetworkAvailable(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
      if (cm != null) {
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos != null) {
          int i = infos.length;

          for (int j = 0; j < i; j++) {
            NetworkInfo ni = infos[j];
            if (ni.isConnectedOrConnecting())
              return true;
          }

          return false;
        }
      } else {
        return false;
      }

      return false;
    } catch (Throwable t) {
    }
    return false;
  }

  public static boolean isSimReady(Context context)
  {
    TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");

    int simState = tm.getSimState();
    if (5 == simState) {
      LoginLog.logWithArgs("Utils", new Object[] { "simState = " + simState});
      return true;
    }

    return false;
  }

  public static boolean isWifiConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo localNetworkInfo = connectivityManager.getNetworkInfo(1);
    return (localNetworkInfo != null) && (localNetworkInfo.isConnectedOrConnecting());
  }

  public static void saveLoginAccount(Context paramContext, String paramString)
  {
    LoginLog.logWithArgs("Utils", new Object[] { "saveQTLoginAccount Entry account : " + paramString });
    SdCardAccountStore.saveAccount(paramContext, paramString);
  }

  public static AccountManager getAccountManager(LoginView paramLoginView) {
    return ((LoginLayer)paramLoginView).getAccountManager();
  }

  public static void setLinkText(TextView paramTextView, SpannableString paramSpannableString, LinkSpan paramLinkSpan, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if ((paramSpannableString != null) && (paramLinkSpan != null)) {
      paramSpannableString.setSpan(paramLinkSpan, paramInt3, paramInt4, 33);
      paramSpannableString.setSpan(new UnderlineSpan(), paramInt1, paramInt2, 33);
      ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(Color.parseColor(""));
      paramSpannableString.setSpan(localForegroundColorSpan, paramInt1, paramInt2, 33);
      paramTextView.setText(paramSpannableString);
      paramTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  public static ResponseHolder parseUserCenterResult(String tag, Context context, String response, String url) {
    String logTag = "Utils_" + tag;
    LoginLog.logWithArgs(logTag, new Object[] { "checkUserCenterServerResult res length = ", response == null ? 0 : response.length(), " url length = ", url == null ? 0 : url.length() });
    ResponseHolder holder = new ResponseHolder();
    holder.raw = response;
    holder.text = response;
    try
    {
      holder.json = new JSONObject(response);
      holder.code = holder.json.optInt("errno", -1);
      if (-1 == holder.code) {
        JSONObject contentJson = holder.json.getJSONObject("content");
        holder.code = contentJson.optInt("errno", -1);
      }
    } catch (Exception e) {
      LoginLog.logWithArgs(logTag, new Object[] { "checkUserCenterServerResult Exception! ", e.getLocalizedMessage() });
      LoginLog.debugLogWithThrowable("Utils", "", e); }
    if (holder.code != 0) {
      String errno = String.valueOf(holder.code);
      String content = holder.getContent();
      LoginStatUtils.sendApiErrorStat(context, errno, url, content, false);
    }
    return holder;
  }

  public static ResponseHolder parseRelationshipResult(String tag, Context context, String response, String desKey, String url) {
    String logTag = "Utils_" + tag;
    LoginLog.logWithArgs(logTag, new Object[] { "checkRelationshipServerResult res = ", response, "", desKey });
    ResponseHolder responseHolder = new ResponseHolder();
    responseHolder.raw = response;
    try {
      responseHolder.text = decryptBase64Des(response, desKey);
      LoginLog.logWithArgs(logTag, new Object[] { "decoded = ", responseHolder.text });
      responseHolder.json = new JSONObject(responseHolder.text);
      responseHolder.code = responseHolder.json.optInt("errno", -1);
    } catch (Exception e) {
      LoginLog.logWithArgs(logTag, new Object[] { "checkRelationshipServerResult Exception! ", e.getLocalizedMessage() });
      LoginLog.debugLogWithThrowable("Utils", "", e); }
    if (responseHolder.code != 0) {
      String errno = String.valueOf(responseHolder.code);
      String content = responseHolder.getContent();
      LoginStatUtils.sendApiErrorStat(context, errno, url, content, false);
    }
    return responseHolder;
  }

  public static void removeJsonKey(JSONObject json, String key) {
    try {
      if (json.has(key))
        json.remove(key);
    } catch (Exception localException) {
      LoginLog.debugLogWithThrowable("Utils", "checkRemoveFromeJSONObject error!", localException);
    }
  }

  public static void startFloatService(Context context)
  {
    LoginLog.logWithArgs("Utils", new Object[] { "logoutInFloatService Entry!" });
    try {
      String packageName = context.getPackageName();
      LoginLog.logWithArgs("Utils", new Object[] { "start float window local service, package: ", packageName });

      Intent intent = new Intent("com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
      intent.setComponent(new ComponentName(packageName, "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"));

      intent.putExtra("qid", LoginCookieUtils.getUserId());
      intent.putExtra("qt", TextUtils.join("; ", LoginCookieUtils.loadCookies()));
      intent.putExtra("loginPkgname", context.getPackageName());
      context.startService(intent); } catch (Throwable t) {
      DebugFlags.logThrowable("Utils", "startFloatWndService Error!", t);
    }
  }

  public static class QueryParam
  {
    private String name;
    private String value;

    public QueryParam(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return this.name;
    }

    public String getValue() {
      return this.value;
    }

    @Override
    public String toString()
    {
      if (TextUtils.isEmpty(value))
        return name;
      return name + value;
    }
  }
}

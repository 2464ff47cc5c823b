/*
 * Static helpers for the login plugin, covering several areas: DES/CBC encryption with Base64
 * wrapping, MD5 hashing, signing of request parameters, random identifiers and codes, device,
 * telephony and network queries, screen scale computation, keyboard and toast handling, launching
 * web pages in a container activity, and parsing server replies into ResponseHolder. The signing
 * path runs from buildSignedUrl to buildSignedParams. That method RSA-encrypts the DES key into an
 * "rkey" parameter, signs the parameters with buildSign, and encrypts the signature block through
 * encryptParams and encryptDes. The only shared mutable state is sScale, which getScale fills
 * lazily through updateScale, and sRandom, which generateRandomNumber reads.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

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
  /**
   * Lookup table for bytesToHex: index 0 to 15 maps to one lowercase hex digit.
   */
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  public static final String[] SPECIAL_CHARSETS = { 
    "-", " ", "~", "!", "@", "#", "$", "%", "^", "&", 
    "*", "(", ")", "+", "=" };
  /**
   * isWeakPassword checks against these entries with exact, case-sensitive equality, which is why
   * differently cased variants such as "Password" and "password" are listed separately.
   */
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
  /**
   * A value of 0 means not yet computed. updateScale always stores a value of at least 1, so after
   * the first getScale call the cached value is reused until updateScale is called again directly.
   */
  private static float sScale = 0.0F;

  /**
   * Seeded with the current time at class load and read only by generateRandomNumber.
   */
  private static Random sRandom = new Random(System.currentTimeMillis());

  public static int dpToPx(Context context, float dp) {
    return DeviceInfoUtil.dipToPx(context, dp);
  }

  /**
   * The data and the key are turned into bytes with the platform default charset. Any exception on
   * this path is logged and turned into an empty string instead of being thrown.
   */
  public static String encryptBase64Des(String data, String key)
  {
    String result;
    try
    {
      byte[] encrypted = encryptDes(data.getBytes(), key.getBytes());
      result = new String(Base64Util.encode(encrypted, Base64.DEFAULT));
    } catch (Exception e) {
      LoginLog.debugLogWithThrowable("Utils", "", e);
      result = "";
    }
    return result;
  }

  /**
   * Joins the pairs as name=value with "&" in list order, without URL-encoding, then DES-encrypts
   * the result. For example, (a,1),(b,2) becomes "a=1&b=2". A null value is written as the text
   * "null" by string concatenation, and an empty list gives empty data, for which encryptDes
   * returns null.
   */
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

  /**
   * The same key bytes serve as the DES key and as the CBC initialization vector. The result is
   * null for null or zero-length data, and for any exception from key setup or encryption, so
   * callers must handle null.
   */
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

  /**
   * Decrypts with the same key-as-IV arrangement as encryptDes. Wrong keys, bad padding, or empty
   * input all yield null instead of an exception.
   */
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

  /**
   * If decryptDes returns null, constructing the String throws, and the catch turns that into an
   * empty string. The plaintext is decoded with the platform default charset, unlike
   * decryptBase64Des, which uses UTF-8.
   */
  public static String decryptToString(String data, String key)
  {
    String result;
    try
    {
      byte[] dataBytes = data.getBytes();
      byte[] encrypted = Base64Util.decode(dataBytes, Base64.DEFAULT);
      byte[] keyBytes = key.getBytes();
      result = new String(decryptDes(encrypted, keyBytes));
    } catch (Exception e) {
      LoginLog.debugLogWithThrowable("Utils", "", e);
      result = "";
    }
    return result;
  }

  /**
   * Takes the first 8 characters of generateRandomHex, which are 8 hex digits normally, or the
   * leading digits of the millisecond clock in the fallback case.
   */
  public static String generateShortId() {
    return generateRandomHex().substring(0, 8);
  }

  /**
   * Returns the 32-character lowercase hex MD5 of the text's default-charset bytes. If MD5 is
   * unavailable, the input is returned unchanged.
   */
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
    // The DES key itself travels RSA-encrypted and Base64-encoded as the rkey parameter.
    byte[] rkeyBytes = RsaUtils.encryptData(desKey.getBytes());
    byte[] rkeyBase64 = Base64Util.encode(rkeyBytes, Base64.DEFAULT);
    String rkey = new String(rkeyBase64);
    // This adds to the caller's list, so rkey becomes part of both the signature and the URL.
    // Reusing the same list for a second call adds another rkey.
    urlParams.add(new QueryParam("rkey", rkey));
    String sign;
    // The signature covers urlParams plus signedParams. signedParams never appear in the URL
    // itself.
    if ((signedParams != null) && (!signedParams.isEmpty())) {
      List<QueryParam> signList = new ArrayList<QueryParam>();
      signList.addAll(urlParams);
      signList.addAll(signedParams);
      sign = buildSign(signList);
    } else {
      sign = buildSign(urlParams);
    }
    // The signature goes first, followed by any encryptedParams. The whole block is DES-encrypted
    // with desKey and Base64-encoded into the signid value.
    ArrayList<QueryParam> signBlock = new ArrayList<QueryParam>();
    signBlock.add(new QueryParam("sign", sign));
    if ((encryptedParams != null) && (!encryptedParams.isEmpty())) {
      signBlock.addAll(encryptedParams);
    }
    byte[] signBlockBytes = encryptParams(signBlock, desKey);
    byte[] signBlockBase64 = Base64Util.encode(signBlockBytes, Base64.DEFAULT);
    String signId = new String(signBlockBase64);
    StringBuilder urlBuilder = new StringBuilder();
    // baseUrl is appended exactly as given and the first parameter name follows it directly, so
    // any "?" separator has to be part of baseUrl.
    urlBuilder.append(baseUrl);
    int count = urlParams.size();
    for (int i = 0; i < count; i++) {
      // An empty or null value is written as a bare "name=". Other values are URL-encoded with the
      // single-argument URLEncoder.encode, which uses the platform default encoding.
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
    // The order url, then signid, is what buildSignedUrl depends on when it reads index 0 and
    // index 1.
    result.add(new QueryParam("url", url));
    result.add(new QueryParam("signid", signId));
    return result;
  }

  /**
   * Produces the url entry from buildSignedParams, then "&signid=" and the URL-encoded signid. If
   * that method ever returned anything other than exactly two entries, the result would be an
   * empty string.
   */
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

  /**
   * Each parameter becomes name immediately followed by value, with no separator (see
   * QueryParam.toString). These strings are sorted as whole strings, concatenated, and digested.
   * For example, (b,2),(a,1) gives "b2","a1", which sorts to "a1b2". Sorting compares the joined
   * text, not just names: (a,z) gives "az" and (ab,1) gives "ab1", and "ab1" sorts first.
   */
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

  /**
   * The masks stop sign extension of negative bytes. The high nibble is written first, so the byte
   * -1 (0xFF) gives "ff" and 0x0A gives "0a". The output is always twice the input length.
   */
  public static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++){
      sb.append(HEX_DIGITS[((bytes[i] & 0xF0) >>> 4)]);
      sb.append(HEX_DIGITS[(bytes[i] & 0xF)]);
    }
    return sb.toString();
  }

  /**
   * Attempts Base64 decoding and DES decryption, reading the plaintext as UTF-8.
   */
  public static String decryptBase64Des(String data, String key)
  {
    String result;
    try
    {
      byte[] encrypted = Base64Util.decodeString(data, Base64.DEFAULT);
      byte[] keyBytes = key.getBytes();
      result = new String(decryptDes(encrypted, keyBytes), "UTF-8");
    }catch (Exception e){
      // When decryption fails, the input is assumed to be plain text. If it parses as JSON, its
      // reserialized form is returned; otherwise the input is returned unchanged. This lets
      // callers accept both encrypted and unencrypted replies.
      try{
        result = new JSONObject(data).toString();
      }catch (Exception notJson)
      {
        result = data;
      }
    }
    return result;
  }

  /**
   * Sixteen random bytes give 32 hex characters. If SHA1PRNG is unavailable, the current time in
   * milliseconds as a decimal string is returned instead.
   */
  public static String generateRandomHex()
  {
    try {
      SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

      byte[] bytes = new byte[16];
      random.nextBytes(bytes);

      return bytesToHex(bytes);
    } catch (NoSuchAlgorithmException e) {
    }
    return Long.toString(System.currentTimeMillis());
  }

  public static boolean hasFlag(int flags, int flag)
  {
    // True only when every bit of flag is set in flags, so a flag of 0 always matches.
    return (flags & flag) == flag;
  }

  public static int clearFlag(int flags, int flag)
  {
    // flag ^ 0xFFFFFFFF is the bitwise complement, so only the bits in flag are cleared. For
    // example, flags 0b1011 with flag 0b0010 gives 0b1001.
    return flags & (flag ^ 0xFFFFFFFF);
  }

  /**
   * The context must be an Activity, otherwise the cast throws. The result is true only for
   * exactly medium density (160 dpi).
   */
  public static boolean isMdpi(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    LoginLog.logWithArgs("Utils", new Object[] { "MDpi = " + metrics.densityDpi });
    return metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
  }

  /**
   * Tries three identifiers in order: the telephony device id, then the Wi-Fi MAC address, then
   * the literal "default". A telephony exception such as a missing permission drops through to the
   * MAC lookup, so the result is never null or empty.
   */
  public static String getDeviceId(Context context)
  {
    String str;
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      if (telephonyManager != null)
        str = telephonyManager.getDeviceId();
      else
        str = null;
    }
    catch (Exception e)
    {
      str = null;
    }
    
    if (TextUtils.isEmpty(str))
      str = getWifiMac(context);

    if (TextUtils.isEmpty(str))
      str = "default";

    return str;
  }

  /**
   * Returns null when there is no connection info or any exception occurs, including a null
   * WifiManager.
   */
  public static String getWifiMac(Context context) {
    String mac = null;
    try {
      WifiInfo wifiInfo = ((WifiManager)context.getSystemService("wifi")).getConnectionInfo();
      if (wifiInfo != null)
        mac = wifiInfo.getMacAddress();
    } catch (Exception e) {
      mac = null;
    }
    return mac;
  }

  public static String getAppId() {
    return SdkVersion.VERSION_NAME;
  }

  /**
   * Serializes errno and errmsg into one JSON object string. If building it fails, null is
   * returned.
   */
  public static String buildErrorJson(int errno, String errmsg) {
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put("errno", errno);
      json.put("errmsg", errmsg);
      errmsg = json.toString();
    }
    catch (Exception e) {
      errmsg = null;
    }
    return errmsg;
  }

  public static boolean isNumeric(String text)
  {
    // "[0-9]*" also matches the empty string, so "" counts as numeric. A null text throws.
    return Pattern.compile("[0-9]*").matcher(text).matches();
  }

  public static boolean isValid(String text) {
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    return Pattern.compile("").matcher(text).matches();
  }

  public static boolean hasSavedAccount(Context context, String account) {
    return SdCardAccountStore.isAccountMatch(context, account);
  }

  // Keeps only the digits and returns the last 11 of them, or null when fewer are present
  public static String normalizePhone(String phone)
  {
    String result = null;
    if (phone != null)
    {
      phone = phone.trim();
      // Input that is already all digits, including the empty string, skips the scan.
      if (!isNumeric(phone))
      {
        StringBuilder digits = new StringBuilder();
        // Scans from the end and inserts each digit at the front, keeping the original order. For
        // example, "+12 345-678-90123" yields the 13 digits "1234567890123", and the last 11 of
        // those are "34567890123".
        for (int i = phone.length(); --i >= 0; ) {
          char c = phone.charAt(i);
          if (Character.isDigit(c)) {
            digits.insert(0, c);
          }
        }
        phone = digits.toString();
      }
      if (phone.length() >= 11) {
        result = phone.substring(phone.length() - 11);
      }
    }
    return result;
  }

  public static String getPhoneNumber(Context context) {
    // getLine1Number may return null, which normalizePhone turns into null. There is no exception
    // handling here, so a missing service or permission propagates to the caller.
    return normalizePhone(((TelephonyManager)context.getSystemService("phone")).getLine1Number());
  }

  /**
   * Linear search over COMMON_PASSWORDS with exact equality. A null password returns false.
   */
  public static boolean isWeakPassword(String password)
  {
    boolean isWeak = false;
    String[] passwords = COMMON_PASSWORDS;
    int count = passwords.length;
    for (int j = 0; j < count; j++) {
      if (passwords[j].equals(password)) {
        isWeak = true;
        break;
      }
    }
    return isWeak;
  }

  public static String generateRandomCode()
  {
    Random random = new SecureRandom();
    StringBuilder builder = new StringBuilder();
    // The alphabet has 32 characters, omitting l, o, 0 and 1. Six draws give 32^6, about 1.07
    // billion possible codes.
    String chars = "abcdefghijkmnpqrstuvwxyz23456789";
    for (int i = 0; i < 6; i++) {
      int index = random.nextInt(chars.length());
      builder.append(chars.charAt(index));
    }
    String code = builder.toString();
    // A code that RegisterUtils reports as weak is replaced by an empty string, so callers must
    // handle an empty result.
    if (RegisterUtils.isWeakPassword(code)) {
      code = "";
    }
    return code;
  }

  /**
   * Computes the scale only on first use, or while the cache is still 0.
   */
  public static float getScale(Activity activity)
  {
    if (sScale <= 0.0F) {
      updateScale(activity);
    }
    return sScale;
  }

  /**
   * The context must be an Activity. For example, a scale of 1.5 turns a size of 16 into 24.
   */
  public static float scaleDimension(Context context, float size) {
    return getScale((Activity)context) * size;
  }

  // Derives the UI scale factor from the screen width in dp and the display density
  public static void updateScale(Activity activity)
  {
    int[] sizeDp = getScreenSizeDp(activity);
    int widthDp = sizeDp[0];
    int heightDp = sizeDp[1];

    // In landscape the width is reduced to two thirds. For example, 960x540 dp gives 640 and so a
    // target of 1.875.
    if (widthDp > heightDp) {
      widthDp = 2 * widthDp / 3;
    }
    float targetDensity;
    if (widthDp < 480)
      targetDensity = 1.0F;
    else if (widthDp < 600)
      targetDensity = 1.5F;
    else if (widthDp < 720)
      targetDensity = 1.875F;
    else {
      targetDensity = 2.25F;
    }
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    float deviceDensity = metrics.density;

    float scale = 1.0F;
    // Scaling up happens only when the device density is at least 1 and below the target. For
    // example, density 1.5 with target 1.875 gives 1.25. Denser screens, or screens below density
    // 1, keep a scale of 1.
    if ((deviceDensity >= 1.0D) && (targetDensity > deviceDensity)) {
      scale = targetDensity / deviceDensity;
    }
    LoginLog.logWithArgs("Utils", new Object[] { "" + scale + "" + deviceDensity + "" + widthDp + "" + heightDp });

    sScale = scale;
  }

  /**
   * Converts the default display's pixel size to dp, truncating toward zero. For example, 1080 px
   * at density 3.0 gives 360.
   */
  public static int[] getScreenSizeDp(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int widthPixels = metrics.widthPixels;
    int heightPixels = metrics.heightPixels;
    float density = metrics.density;
    int widthDp = (int)(widthPixels / density);
    int heightDp = (int)(heightPixels / density);
    return new int[] { widthDp, heightDp };
  }

  public static String generateRandomNumber() {
    // The digits come from generateRandomHex cut to ten characters, so the result is normally
    // lowercase hex rather than decimal.
    String number = generateRandomHex();
    if ((number != null) && (number.length() > 10)) {
      number = number.substring(0, 10);
    }
    if (number == null) {
      long l = (sRandom.nextLong() % 10000000000L + 10000000000L) % 10000000000L;
      number = String.valueOf(l);
    }
    for (int i = 0; i < 10 - number.length(); i++) {
      number = "0" + number;
    }
    return number;
  }

  public static String getSdkVersion() {
    return String.valueOf(SdkVersion.VERSION_CODE);
  }

  public static String generateUuid()
  {
    // A random 36-character UUID string with hyphens.
    return UUID.randomUUID().toString();
  }

  /**
   * Runs a single ping, waits for it to finish, then takes the text between the first "(" and the
   * first ")" on the first output line that contains both. On any failure the result is an empty
   * string, and the process is always destroyed.
   */
  public static String resolveIpByPing(String host) {
    String ip = "";
    Process process = null;
    try {
      process = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + host);
      process.waitFor();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      for (; ; ) {
        String line = reader.readLine();
        if(line == null)
          break;
        int open = line.indexOf("(");
        int close = line.indexOf(")");
        if ((open >= 0) && (close >= 0)) {
          ip = line.substring(open + 1, close);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      LoginLog.logWithArgs("Utils", new Object[] { "getIPException:" + e.getMessage() });
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
    return ip;
  }

  /**
   * Does nothing when no view has focus or the input method service is missing.
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    if (view == null || imm == null) return;
    IBinder binder = view.getWindowToken();
    if (binder != null) {
      imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  /**
   * The context must be an Activity. Unlike the Activity overload, this version does not check the
   * service for null and uses flag 0. Callers whose static type is Activity resolve to the other
   * overload.
   */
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

  /**
   * Codes 1 to 4 always show a bottom toast. Code 5 shows one only when isCustom is true, because
   * the break on that line runs either way. Any other code shows nothing.
   */
  public static void showToastByCode(Context context, int errorCode, String msg, boolean isCustom)
  {
    switch (errorCode)
    {
    case 1:
    case 2:
    case 3:
    case 4:
      ToastUtil.showToastAt(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
      break;
    case 5:
      if (isCustom)
        ToastUtil.showToastAt(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM); break;
    default:
      break;
    }
  }

  public static void setScreenOrientation(boolean landscape, Activity activity)
  {
    // From Gingerbread on, the sensor variants allow both landscape or both portrait directions.
    // Older versions get the fixed orientations.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
      activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    else
      activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Shows the message only when no network is connected. A failure to show the toast is logged and
   * does not change the returned result.
   */
  public static boolean checkNetworkAndToast(Context context, String message, String sdkVersion)
  {
    boolean connected = isNetworkAvailable(context);
    if (!connected) {
      try {
        ToastUtil.showToastAt(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
      } catch (Exception e) {
        LoginLog.debugLogWithThrowable("Utils", "", e);
      }
    }

    return connected;
  }

  /**
   * Hides the keyboard first. With no network it only shows a toast; otherwise it starts the
   * container activity, named explicitly in the host package, with a web-page function code,
   * title, URL and orientation extras. Any failure is logged.
   */
  public static void openUserAgreement(Activity activity, boolean landscape) {
    hideKeyboard(activity);
    if (!isNetworkAvailable(activity))
      ToastUtil.showToast(activity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected));
    else
      try {
        Class<?> containerClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (containerClass != null) {
          Intent intent = new Intent();
          intent.putExtra("function_code", ModuleTable.WEB_PAGE);
          intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议");
          intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://games.example/htmlpage/prod_use_agreement.html");
          intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
          intent.putExtra("screen_orientation", landscape);
          intent.setClassName(activity.getPackageName(), containerClass.getName());
          activity.startActivity(intent);
        }
      }
      catch (Exception e) {
        LoginLog.debugLogWithThrowable("Utils", "", e);
      }
  }

  /**
   * Same flow as openUserAgreement, differing only in the title and URL passed to the web page.
   */
  public static void openUxPlan(Activity activity, boolean landscape) {
    hideKeyboard(activity);
    if (!isNetworkAvailable(activity))
      ToastUtil.showToast(activity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected));
    else
      try {
        Class<?> containerClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (containerClass != null) {
          Intent intent = new Intent();
          intent.putExtra("function_code", ModuleTable.WEB_PAGE);
          intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Example用户体验改进计划");
          intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://games.example/htmlpage/ue_plan.html");
          intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
          intent.putExtra("screen_orientation", landscape);
          intent.setClassName(activity.getPackageName(), containerClass.getName());
          activity.startActivity(intent);
        }
      }
      catch (Exception e) {
        LoginLog.debugLogWithThrowable("Utils", "", e);
      }
  }

  /**
   * Returns true as soon as any network reports connected or connecting. A missing service, a null
   * list, or any Throwable all give false.
   */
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
    // There is no null check on the service, and a missing telephony service throws. The state is
    // logged only when it is ready.
    TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");

    int simState = tm.getSimState();
    if (TelephonyManager.SIM_STATE_READY == simState) {
      LoginLog.logWithArgs("Utils", new Object[] { "simState = " + simState});
      return true;
    }

    return false;
  }

  /**
   * Looks only at the Wi-Fi network type, and counts connecting as connected.
   */
  public static boolean isWifiConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return (wifiInfo != null) && (wifiInfo.isConnectedOrConnecting());
  }

  public static void saveLoginAccount(Context context, String account)
  {
    LoginLog.logWithArgs("Utils", new Object[] { "saveQTLoginAccount Entry account : " + account });
    SdCardAccountStore.saveAccount(context, account);
  }

  public static AccountManager getAccountManager(LoginView loginView) {
    // The view must actually be a LoginLayer, otherwise the cast throws.
    return ((LoginLayer)loginView).getAccountManager();
  }

  /**
   * Applies the link span over linkStart to linkEnd, and underline plus colour over underlineStart
   * to underlineEnd. The ends are exclusive and the spans do not grow when text is inserted at
   * their edges. LinkMovementMethod makes the clickable span react to taps. Nothing happens when
   * text or linkSpan is null.
   */
  public static void setLinkText(TextView textView, SpannableString text, LinkSpan linkSpan, int underlineStart, int underlineEnd, int linkStart, int linkEnd)
  {
    if ((text != null) && (linkSpan != null)) {
      text.setSpan(linkSpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      text.setSpan(new UnderlineSpan(), underlineStart, underlineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(""));
      text.setSpan(colorSpan, underlineStart, underlineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(text);
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  public static ResponseHolder parseUserCenterResult(String tag, Context context, String response, String url) {
    String logTag = "Utils_" + tag;
    // Only the lengths of the reply and the URL are logged, not their contents.
    LoginLog.logWithArgs(logTag, new Object[] { "checkUserCenterServerResult res length = ", response == null ? 0 : response.length(), " url length = ", url == null ? 0 : url.length() });
    ResponseHolder holder = new ResponseHolder();
    holder.raw = response;
    holder.text = response;
    try
    {
      holder.json = new JSONObject(response);
      // The code is taken from the top-level errno, falling back to content.errno when the
      // top-level one is missing. For example, {"errno":0} gives 0, and {"content":{"errno":3}}
      // gives 3. If content is also missing, the exception is caught and the code stays -1. If the
      // JSON itself fails to parse, the holder keeps its initial code.
      holder.code = holder.json.optInt("errno", -1);
      if (-1 == holder.code) {
        JSONObject contentJson = holder.json.getJSONObject("content");
        holder.code = contentJson.optInt("errno", -1);
      }
    } catch (Exception e) {
      LoginLog.logWithArgs(logTag, new Object[] { "checkUserCenterServerResult Exception! ", e.getLocalizedMessage() });
      LoginLog.debugLogWithThrowable("Utils", "", e); }
    // Any nonzero code, including -1, sends an API error statistic with the URL and the holder's
    // content.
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
      // Because decryptBase64Des falls back to plain JSON or the raw text, unencrypted replies are
      // also parsed here. Unlike parseUserCenterResult, there is no fallback to a nested errno.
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

  /**
   * Errors such as a null json are logged and swallowed.
   */
  public static void removeJsonKey(JSONObject json, String key) {
    try {
      if (json.has(key))
        json.remove(key);
    } catch (Exception e) {
      LoginLog.debugLogWithThrowable("Utils", "checkRemoveFromeJSONObject error!", e);
    }
  }

  /**
   * Starts the local service in the host package with an explicit component, passing the user id,
   * the cookies joined with "; ", and the package name. Any Throwable, including a missing
   * service, is logged and not rethrown.
   */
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

  /**
   * A name/value pair used both for URL query building and for the signature input of buildSign.
   */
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

    /**
     * Name and value are joined with no separator, which is the form buildSign sorts and digests.
     * For example, ("appid","123") gives "appid123". A null or empty value gives the name alone.
     */
    @Override
    public String toString()
    {
      if (TextUtils.isEmpty(value))
        return name;
      return name + value;
    }
  }
}

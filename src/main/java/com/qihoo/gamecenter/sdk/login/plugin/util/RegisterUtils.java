/*
 * Validates registration input and builds signed account-service URLs for registering, checking an
 * SMS registration and changing a password. checkName and checkPassword return a localized message
 * on the first rule that fails, or null when the input passes; they draw on the character-class
 * helpers and isWeakPassword. The build methods pass passwords through Utils.hashToHex, URL-encode
 * and lowercase them, add a device mid from generateMid, and sign the parameter map with the app
 * key through QucIntfUtil.buildSignedUrl. statOnRegisterEnd turns a server JSON reply into a
 * success or failure stat event, using getRegisterErrorMessage for the message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.getString;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey.*;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterUtils {

    /**
     * Length limits for plain account names, also filled into the too-short and too-long messages.
     */
    public static final int NAME_MIN_LEN = 2;
    public static final int NAME_MAX_LEN = 14;
    /**
     * Password length limits, inclusive: 6 to 20 characters pass.
     */
    public static final int PWD_MIN_LEN = 6;
    public static final int PWD_MAX_LEN = 20;

    /**
     * 注册帐号(用户名或邮箱)检查
     *
     * @return 不合格时的提示，合格时为null
     */
    public static String checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            return getString(reg_name_empty);
        }
        // Any '@' sends the name down the email path, which skips the character and length checks
        // below, so only the email pattern decides.
        if (name.indexOf('@') >= 0) {
            return isValidEmail(name) ? null : getString(reg_mail_format);
        }
        // Rules run in a fixed order and the first failure wins, e.g. "ab!" is rejected for its
        // special character before any length check.
        if (hasChineseText(name)) {
            return getString(reg_name_have_chinese);
        }
        if (!isAlphanumeric(name)) {
            return getString(reg_name_with_special);
        }
        if (Utils.isNumeric(name)) {
            return getString(reg_name_only_digit);
        }
        // The reserved prefix is matched after upper-casing, so a lower-case spelling of it is
        // rejected too.
        if (name.toUpperCase(Locale.getDefault()).startsWith("360U")) {
            return getString(reg_name_start_360U);
        }
        // With limits of 2 and 14, a name of length 2 passes and one of 15 characters fails.
        if (name.length() < NAME_MIN_LEN) {
            return String.format(getString(reg_name_too_short), NAME_MIN_LEN);
        }
        if (name.length() > NAME_MAX_LEN) {
            return String.format(getString(reg_name_too_long), NAME_MAX_LEN);
        }
        return null;
    }

    /**
     * 密码检查：长度、可见的ASCII字符、不是常见的弱密码
     *
     * @return 不合格时的提示，合格时为null
     */
    public static String checkPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return getString(reg_pwd_empty);
        }
        if (pwd.length() < PWD_MIN_LEN) {
            return String.format(getString(reg_pwd_too_short), PWD_MIN_LEN);
        }
        if (pwd.length() > PWD_MAX_LEN) {
            return String.format(getString(reg_pwd_too_long), PWD_MAX_LEN);
        }
        // Accepts only visible ASCII 0x21 to 0x7E, so space, control characters, DEL and any
        // non-ASCII char are rejected.
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c <= ' ' || c > '~') {
                return getString(reg_pwd_invalid);
            }
        }
        // The weak check runs last, so it only sees 6 to 20 visible ASCII characters, which also
        // guarantees the two chars isWeakPassword reads first.
        if (isWeakPassword(pwd)) {
            return getString(reg_pwd_poor);
        }
        return null;
    }
    
    /**
     * Null, empty or whitespace-only input returns false. Otherwise it returns true on the first
     * char in the U+4E00 to U+9FA5 range, the same range hasChineseText uses.
     */
    public static boolean containsChineseChar(String str) {
        boolean result = false;
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isChineseChar(str.charAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Regex form of the same range test; the pattern is compiled on every call, and str must not
     * be null.
     */
    public static boolean hasChineseText(String str) {
        return Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(str).find();
    }

    /**
     * Returns the index of the first char at or above 128 (a / 128 is non-zero exactly then), or
     * -1 for empty or all-ASCII text, e.g. "ab中" gives 2.
     */
    public static int indexOfNonAscii(Editable editable) {
        if (!TextUtils.isEmpty(editable)) {
            char[] chars = editable.toString().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int a = chars[i];
                int b = a / 128;
                if (b != 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Listed server error numbers map to fixed localized strings. Any other number falls back to
     * the server's own errmsg, and to the generic io_exception string when that is empty too. 231
     * reuses the name-too-long text with NAME_MAX_LEN filled in.
     */
    public static String getRegisterErrorMessage(int errno, String errmsg) {
        if (213 == errno) {
            return getString(reg_name_used);
        } else if (215 == errno) {
            return getString(reg_name_vacant);
        } else if (225 == errno) {
            return getString(reg_name_invalid);
        } else if (231 == errno) {
            return String.format(getString(reg_name_too_long), NAME_MAX_LEN);
        } else if (232 == errno) {
            return getString(reg_mail_format);
        } else if (1030 == errno) {
            return getString(reg_account_vacant);
        } else if (1033 == errno) {
            return getString(reg_account_type);
        } else if (1034 == errno) {
            return getString(reg_account_length);
        } else if (1035 == errno) {
            return getString(reg_account_invalid);
        } else if (1037 == errno) {
            return getString(reg_account_used);
        } else if (1060 == errno) {
            return getString(reg_pwd_invalid);
        } else if (1070 == errno) {
            return getString(reg_req_source);
        } else if (1251 == errno) {
            return getString(reg_encryption_invalid);
        } else if (1252 == errno) {
            return getString(reg_mid_invalid);
        } else if (5010 == errno) {
            return getString(reg_verify_need);
        } else if (5011 == errno) {
            return getString(reg_verify_error);
        } else if (!TextUtils.isEmpty(errmsg)) {
            return errmsg;
        } else {
            return getString(io_exception);
        }
    }

    /**
     * Builds a 10-character string from SecureRandom by appending abs(nextInt()) % 10 once per
     * step; the code itself is kept out of the log.
     */
    public static String generateRandomCode(Context ctx) {
        SecureRandom rd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(Math.abs(rd.nextInt()) % 10);
        }
        String rcode = sb.toString();
        LoginLog.logWithArgs("RegisterUtils", "rcode generated");
        return rcode;
    }

    /**
     * randCode, mid, isnop and method are always sent, and deviceId only when it is non-empty.
     * Only the key set is logged, so parameter values do not reach the log.
     */
    public static String buildSmsCheckUrl(Context ctx, String rcode, String deviceId, String appId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("randCode", rcode);
        params.put("mid", generateMid(ctx));//mid
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        params.put("isnop", "1");
        params.put("method", "CommonAccount.checkMobileSmsReg");
        LoginLog.logWithArgs("RegisterUtils", "getUpLineRegSmsCheckUrl params = " + params.keySet());
        String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppKey(ctx));
        LoginLog.logWithArgs("RegisterUtils", "getUpLineRegSmsCheckUrl url is ready");
        return url;
    }

    /**
     * Both passwords go through hashToHex, URL-encoding and lowercasing before signing. If UTF-8
     * is reported unsupported, null is returned instead of a URL.
     */
    public static String buildModifyPwdUrl(Context ctx, String account, String oldPwd, String newPwd, String appId) {
        try {
            oldPwd = URLEncoder.encode(Utils.hashToHex(oldPwd), "UTF-8").toLowerCase();
            newPwd = URLEncoder.encode(Utils.hashToHex(newPwd), "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            LoginLog.debugLogWithThrowable("RegisterUtils", "", e);
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", "2");
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);
        params.put("method", "CommonAccount.modifyAccountPwd");
        LoginLog.logWithArgs("RegisterUtils", "getModifyPwdUrl params = " + params.keySet());
        String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppKey(ctx));
        LoginLog.logWithArgs("RegisterUtils", "getModifyPwdUrl url is ready");
        return url;
    }

    public static String buildRegisterUrl(Context ctx, String account, String pwd,
                                          String uc, String sc, String appId) {
        try {
            pwd = URLEncoder.encode(Utils.hashToHex(pwd), "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            LoginLog.debugLogWithThrowable("RegisterUtils", "", e);
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", isValidEmail(account) ? "1" : "4");
        params.put("password", pwd);
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", generateMid(ctx));
        params.put("sc", sc);
        params.put("uc", uc);
        params.put("method", "CommonAccount.register");
        LoginLog.logWithArgs("RegisterUtils", "getRegisterUrl params = " + params.keySet());
        String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppKey(ctx));
        LoginLog.logWithArgs("RegisterUtils", "getRegisterUrl url is ready");
        return url;
    }

    public static String buildRegisterWithSmsUrl(Context ctx, String account, String pwd, String smsCode, String appId) {
        // An empty or null password is not hashed; the request then carries is_rand_pass=1
        // instead, so exactly one of password or is_rand_pass is sent.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                pwd = URLEncoder.encode(Utils.hashToHex(pwd), "UTF-8").toLowerCase();
            } catch (UnsupportedEncodingException e) {
                LoginLog.debugLogWithThrowable("RegisterUtils", "", e);
                return null;
            }
        } else {
            pwd = "";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", "2");
        if (TextUtils.isEmpty(pwd)) {
            params.put("is_rand_pass", "1");
        } else {
            params.put("password", pwd);
        }
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", generateMid(ctx));
        params.put("smscode", smsCode);
        params.put("method", "CommonAccount.register");
        LoginLog.logWithArgs("RegisterUtils", "getRegisterWithSmsCodeUrl params = " + params.keySet());
        String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppKey(ctx));
        LoginLog.logWithArgs("RegisterUtils", "getRegisterWithSmsCodeUrl url is ready");
        return url;
    }

    /**
     * Deletes everything from the first non-ASCII char to the end, changing and returning the same
     * Editable. Returns null when the text was already all ASCII.
     */
    public static Editable truncateAtNonAscii(Editable editable) {
        int index = indexOfNonAscii(editable);
        if (index != -1) {
            return editable.delete(index, editable.length());
        }
        return null;
    }

    /**
     * mid is the device id plus the OS release string, passed through hashToHex and URL-encoded in
     * lower case. A null device id is replaced by a fixed placeholder, and if encoding fails the
     * raw concatenation is returned.
     */
    public static String generateMid(Context ctx) {
        String imei = getImei(ctx);
        if (imei == null) {
            imei = "none imei";
        }
        String os = getOsVersion(ctx);
        String mid = imei + os;
        try {
            mid = URLEncoder.encode(Utils.hashToHex(mid), "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            LoginLog.debugLogWithThrowable("RegisterUtils", "", e);
            mid = imei + os;
        }
        return mid;
    }

    public static String getImei(Context ctx) {
        // getDeviceId needs the phone-state permission and can return null, which generateMid
        // replaces.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getOsVersion(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    public static boolean isAlphanumeric(String input) {
        // Full match of one or more ASCII letters, digits or underscores; an empty string fails.
        return Pattern.matches("[a-z0-9A-Z_]+", input);
    }

    public static boolean isValidEmail(String input) {
        return Pattern.matches("^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$", input);
    }

    /**
     * A password is weak when its chars form an evenly stepped run of Character.getNumericValue
     * values, or when it occurs anywhere inside the dictionary text. Letters count too, since a to
     * z read as 10 to 35, so "123456", "111111" and "abcdef" are all weak. At least two chars are
     * required.
     */
    public static boolean isWeakPassword(String password) {
        boolean isWeak = false;

        char[] chars = password.toCharArray();
        //连续递增或递减
        int start = Character.getNumericValue(chars[0]);
        int end   = Character.getNumericValue(chars[1]);
        // A char with no numeric value (a negative result) in either of the first two places skips
        // the run test.
        if (start >= 0 && end >= 0) {
            int distance = start - end;
            int size = chars.length;
            isWeak = true;
            // Each later char must keep the same step. For example "135790" keeps a step of 2
            // until 9 to 0, so the run test fails there.
            for (int i = 1; i < size - 1; i++) {
                int last = Character.getNumericValue(chars[i+1]);
                if ((end - last) != distance) {
                    isWeak = false;
                    break;
                }
                end = last;
            }
        }

        if (isWeak) {
            return true;
        }

        String DICTIONARY = "asdasd,asdfgh,asdfghjkl,Iloveyou,qwerty,Password,Passwd,Woaini,Wodemima,Woaiwojia,zxcvbn,tamade,nimade,123abc,0123456, 0123456789,100200,102030,121212,111222,115415,123000,123123,123789,12301230,123321,123456,1234560,123465,1234567,12345678,123456789,1234567890,123123123,1314520,1314521,147258369,147852369,159357,168168,201314,211314,321321,456456,4655321,521521,5201314,520520,741852,741852963,7758258,7758521,654321,852963,987654,963852741,000000,11111111111111,112233,666666,888888,abcdef,abcabc,abc123,a1b2c3,aaa111,123qwe,qweasd,admin,password,p@ssword,passwd,iloveyou,1qaz2wsx,qwertyuiop,qq123456,1q2w3e4r,123456abc,abc123456,qazwsxedc,1q2w3e4r5t";
        // This is a substring test on the comma-joined list, so besides whole entries any run
        // inside it matches, e.g. "qwertyu" inside "qwertyuiop".
        if (DICTIONARY.indexOf(password) >= 0) {
            isWeak = true;
        }

        return isWeak;
    }

    /**
     * Reads errno and errmsg from the reply. A reply that is not valid JSON leaves errno at -1 and
     * errmsg empty, and a JSON reply without errno also gives -1, so both are reported as
     * failures. errno 0 sends the success event with only the mode, and any other value adds the
     * number and the mapped message.
     */
    public static void statOnRegisterEnd(String result, String type) {
        int errno = -1;
        String errmsg = "";
        try {
            JSONObject jsonObj = new JSONObject(result);
            errno = jsonObj.optInt("errno", -1);
            errmsg = jsonObj.optString("errmsg", "");
            errmsg = getRegisterErrorMessage(errno, errmsg);
        } catch (Exception e) {
            LoginLog.debugLogWithThrowable("RegisterUtils", "statOnRegisterEnd Error!", e);
        }
        Map<String, String> event = new HashMap<String, String>();
        if (errno != 0) {
            event.put("login_error_no", "" + errno);
            event.put("login_error_msg", errmsg);
        }
        event.put("login_reg_mode", type);
        QHStatDo.event((errno == 0) ? "360sdk_login_reg_success" : "360sdk_login_reg_failed", event);
    }
}

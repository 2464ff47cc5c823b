/*
 * Static helpers for the payment pages: an id counter, dp-to-pixel conversion, drawing a Drawable
 * into a Bitmap, digit extraction and character-class checks, hiding the soft keyboard, MD5
 * request signing, and AES encryption of sensitive request fields. Apart from the id counter and
 * the fixed key lists they keep no state. encryptParams removes the sensitive fields from the map
 * it receives and returns them as one encoded string.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/**
 * 工具类:
 * 1、对参数进行md5签名
 * 2、对敏感参数进行加密
 */
public final class PPUtils
{
    private static int idCounter = 1;

    /**
     * 返回自增的 id.
     */
    public static int nextId()
    {
        // The first call returns 1, and each later call returns the next integer.
        return idCounter++;
    }

    /**
     * dp 转换为像素.
     */
    public static int dpToPx(Context context, float dp)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel: 9 dp at density 1.5 is 13.5,
        // which gives 14 pixels.
        return (int) (0.5F + dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 将 Drawable 绘制为 Bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable)
    {
        // An opacity of -1 selects RGB_565, which has no alpha channel; any other opacity gets
        // ARGB_8888. The bitmap takes the intrinsic size, so an intrinsic width or height of 0 or
        // less makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 
     * <p>
     * Title: extractNumber
     * </p>
     * 
     * @param text
     * @param length
     * @return 首个length个数的正则匹配
     */
    public static String extractNumber(String text, int length)
    {
        if ((text == null) || (length <= 0) || (text.length() < length))
            return null;
        LogUtil.d("PPUtils", "getFixedNumber, str is : " + text);
        // Finds the first run of exactly length digits, which may be the start of a longer run:
        // "ab1234567" with length 6 gives "123456".
        String regex = "\\d{" + length + "}";
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find())
        {
            int i = matcher.start();
            String number = matcher.group();
            return text.substring(i, i + number.length());
        }
        return null;
    }

    /**
     * 按键排序拼接参数,附加签名密钥后计算 MD5 签名.
     */
    public static String sign(HashMap param , String signkey)
    {
        // Entries are copied, sorted by ParamComparator and joined as key=value pairs separated by
        // &. Keys and values must be Strings, or the casts throw ClassCastException.
        List entrys = new ArrayList(param.entrySet());
        Collections.sort(entrys, new ParamComparator());
        StringBuilder sb = new StringBuilder();
        for(Iterator iterator = entrys.iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append((String) entry.getKey()).append("=").append((String) entry.getValue()).append("&");
        }
        // The trailing & is dropped, so the key follows the last value directly. If a sorts first,
        // {a=1, b=2} with key K hashes "a=1&b=2K". An empty map hashes the key alone.
        if(sb.toString().endsWith("&"))
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        String sign = MD5.getMD5(sb.append(signkey).toString());
        LogUtil.d("PPUtils", (new StringBuilder()).append("MD5Sign=").append(sign).toString());
        return sign;
    }

    /**
     * 隐藏软键盘.
     */
    public static void hideKeyboard(Activity activity)
    {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focused = activity.getCurrentFocus();
            // Returns quietly when nothing has focus, the service is missing, or the focused view
            // has no window token.
            if ((focused == null) || (inputMethodManager == null))
                return;
            IBinder windowToken = focused.getWindowToken();
            if (windowToken == null)
                return;
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        } catch (Exception e)
        {
            LogUtil.e("PPUtils", "Exception", e);
        }
    }

    /**
     * 是否全部为数字.
     */
    public static boolean isAllDigits(CharSequence text)
    {
        // An empty sequence returns true. Character.isDigit also accepts non-ASCII Unicode digits.
        int len = text.length();
        for (int i = 0; i < len; i++)
        {
            if (!Character.isDigit(text.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * 是否全部为字母.
     */
    public static boolean isAllLetters(CharSequence text)
    {
        // An empty sequence returns true.
        int len = text.length();
        for (int i = 0; i < len; i++)
        {
            if (!Character.isLetter(text.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Fields moved out of the request map into the encrypted string, in this order. extraKeys
     * follows the same rule but is empty, so its loop adds nothing.
     */
    private static String[]               secureKeys = { "reset_question", "reset_answer", "reset_smscode",
            "reset_paypass", "reset_paypass_md5" };
    private static String[]               extraKeys  = new String[] {};

    /**
     * 从参数中取出敏感参数,用 AES 加密后进行 Base64 编码.
     *
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    public static String encryptParams(HashMap pairs, String keyString) throws NoSuchAlgorithmException,
            NoSuchPaddingException
    {
        try
        {
            // Example: {reset_answer=x, amount=5} gives the plaintext "reset_answer=x" and leaves
            // {amount=5} in the map. A key present with a null value is written as "null".
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < secureKeys.length; i++)
            {
                if (pairs.containsKey(secureKeys[i]))
                {
                    str.append(secureKeys[i] + "=" + pairs.get(secureKeys[i]) + "&");
                    pairs.remove(secureKeys[i]);
                }
            }
            for (int i = 0; i < extraKeys.length; i++)
            {
                if (pairs.containsKey(extraKeys[i]))
                {
                    str.append(extraKeys[i] + "=" + pairs.get(extraKeys[i]) + "&");
                    pairs.remove(extraKeys[i]);
                }
            }
            if (str.length() > 0)
            {
                str.deleteCharAt(str.length() - 1);
            }
            // The first 16 characters of keyString and the remainder go to AesCipher as separate
            // arguments. A keyString shorter than 16 characters throws here, after the fields have
            // already been removed.
            AesCipher cipher = new AesCipher(keyString.substring(0, 16),
                    keyString.substring(16, keyString.length()), "AES/CBC/PKCS5Padding");
            LogUtil.d("PPUtils", "secureParams length = " + str.length());
            byte[] bytes = cipher.encrypt(str.toString());
            return Base64Coder.encode(bytes);
        } catch (Exception e)
        {
            // On any failure, isapk=Y is added if absent and the exception is rethrown; fields
            // already removed are not put back.
            if (!pairs.containsKey("isapk"))
            {
                pairs.put("isapk", "Y");
            }
            throw e;
        }
    }

    /**
     * 是否不含数字和字母.
     */
    public static boolean isAllSymbols(CharSequence text)
    {
        // An empty sequence returns true. Spaces and punctuation both count as non-alphanumeric.
        int len = text.length();
        for (int i = 0; i < len; i++)
        {
            if ((Character.isDigit(text.charAt(i))) || (Character.isLetter(text.charAt(i))))
                return false;
        }
        return true;
    }

}

package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <pre>
 * 从资源包读取图片.
 *
 * 资源包格式: 应用 assets 下的一个 zip 文件(如 pay 模块的 "360sdk_res/res3.dat"),
 * 每张图片是一个条目, 条目名是图片id的8位十六进制(大写, 如 0x40000001 -> "40000001",
 * 0xC0000000 -> "C0000000"), 内容是 PNG 等 BitmapFactory 能解码的图片,
 * 按 hdpi(240dpi) 绘制, 读出时缩放到屏幕密度.
 * packFile 为空时读默认资源包 "360sdk_res/res.dat".
 *
 * 资源包或图片不存在时, getDrawable/loadDrawable 返回替身图(纯色圆角矩形, 见 PlaceholderArt), getBytes 返回null.
 * </pre>
 */
public class ResourceReader {

    private static final String TAG = "ResourceReader";

    /** packFile 为空时使用的资源包 */
    private static final String DEFAULT_PACK = "360sdk_res/res.dat";

    /** 资源包内图片的绘制密度 */
    private static final int PACK_DENSITY = DisplayMetrics.DENSITY_HIGH;

    /**
     * @param packFile assets 下的资源包路径, 空表示默认资源包
     * @param id       图片id
     * @return 图片, 资源包或图片不存在(或无法解码)时为替身图
     */
    public static Drawable getDrawable(Context context, String packFile, int id) {
        // The resolved pack name is also passed to PlaceholderArt, so its table keys match even
        // when packFile was empty.
        String pack = TextUtils.isEmpty(packFile) ? DEFAULT_PACK : packFile;
        byte[] data = getBytes(context, pack, id);
        Drawable drawable = data != null ? decode(context.getResources(), data) : null;
        return drawable != null ? drawable : PlaceholderArt.create(context, pack, id);
    }

    /**
     * 同 getDrawable(Context, String, int)
     */
    public static Drawable loadDrawable(Context context, String packFile, int id) {
        return getDrawable(context, packFile, id);
    }

    /**
     * @param packFile assets 下的资源包路径, 空表示默认资源包
     * @param id       图片id
     * @return 图片文件的内容, 资源包或图片不存在时为null
     */
    public static byte[] getBytes(Context context, String packFile, int id) {
        String pack = TextUtils.isEmpty(packFile) ? DEFAULT_PACK : packFile;
        // Entry names are compared ignoring case, so lowercase entry names in the pack also match.
        String name = String.format("%08X", id);
        ZipInputStream zip = null;
        try {
            // Each call scans the zip from the start and returns the first matching entry.
            zip = new ZipInputStream(context.getAssets().open(pack));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (name.equalsIgnoreCase(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    StreamUtils.copyStreamLong(zip, out);
                    return out.toByteArray();
                }
            }
            CommonLog.info(TAG, "no picture ", name, " in ", pack);
        } catch (IOException e) {
            CommonLog.info(TAG, "cannot read ", pack, ": ", e.toString());
        } finally {
            // The stream is closed on every path, including the early return with data.
            StreamUtils.closeQuietly(zip);
        }
        return null;
    }

    /**
     * @return 解码的图片, 无法解码时为null
     */
    private static Drawable decode(Resources res, byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Pictures are scaled at decode time from 240dpi to the screen density. A 48px picture
        // becomes 96px on a 480dpi screen.
        opts.inDensity = PACK_DENSITY;
        opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            CommonLog.error(TAG, "cannot decode picture of ", data.length, " bytes");
            return null;
        }
        return new BitmapDrawable(res, bitmap);
    }
}

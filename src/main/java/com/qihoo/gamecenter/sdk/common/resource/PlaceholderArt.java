/*
 * Builds the solid-colour rounded rectangle drawn in place of a missing pack picture. create looks
 * up "pack/ID" (the id as eight uppercase hex digits) in a static table that is filled once. On a
 * miss it derives a colour from the id instead. The top id bit picks the icon or background
 * branch, which sets saturation, brightness and default size, and Shape can paint a white word
 * centred on the fill.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 替身图: 资源包不在源码中, 缺少的图片各画成一个纯色的圆角矩形.
 *
 * 下表给 SDK 显示的图片各一个颜色: 上面是白字的背景用深色, 是深色字的背景用浅色, 同一控件的各状态颜色不同;
 * 只有图片的按钮在上面写一个词; 图标有显示时的大小(dp, 0 为默认).
 * 表外的图片按id取颜色: 图标(id 0x4...)中等深浅, 24dp; 背景(id 0xC..., 9-patch)浅色.
 * </pre>
 */
final class PlaceholderArt {

    /**
     * Same path as ResourceReader's default pack, and getDrawable passes the resolved path, so an
     * empty pack argument still finds these entries.
     */
    private static final String LOGIN_PACK = "360sdk_res/res.dat";

    private static final String PAY_PACK = "360sdk_res/res3.dat";

    /** 图标的默认大小(dp) */
    private static final int ICON_SIZE = 24;

    /** "资源包/图片id(8位十六进制)" -> {颜色, 宽dp, 高dp, 文字} */
    private static final Map<String, Object[]> SHAPES = new HashMap<String, Object[]>();

    static {
        // 登录模块
        put(LOGIN_PACK, 0xC0000034, 0xFFE8EEF5, 0, 0, null); // 网页标题栏, 灰字
        put(LOGIN_PACK, 0x40000035, 0xFFC0392B, 0, 0, "关闭"); // 网页的关闭按钮
        put(LOGIN_PACK, 0x40000036, 0xFF922B21, 0, 0, "关闭"); // 按下
        put(LOGIN_PACK, 0xC0000015, 0xFF2F3A2A, 0, 0, null); // 家长监护按钮, 米色字
        put(LOGIN_PACK, 0xC0000016, 0xFF46573E, 0, 0, null); // 按下
        // 支付模块 (GSR)
        put(PAY_PACK, 0xC000004E, 0xFF2E8B57, 0, 0, null); // paybtn_default, 白字或深色字
        put(PAY_PACK, 0xC0000050, 0xFF236B43, 0, 0, null); // paybtn_pressed
        put(PAY_PACK, 0xC000004F, 0xFF8A8A8A, 0, 0, null); // paybtn_disable
        put(PAY_PACK, 0xC0000041, 0xFFE3E8EE, 0, 0, null); // pay_float_other_pay_d, 灰字
        put(PAY_PACK, 0xC0000042, 0xFFC5D0DC, 0, 0, null); // pay_float_other_pay_p
        put(PAY_PACK, 0xC000001D, 0xFF3F51B5, 0, 0, "返回"); // btn_back_normal
        put(PAY_PACK, 0xC000001E, 0xFF2C3A8C, 0, 0, "返回"); // btn_back_pressed
        put(PAY_PACK, 0x4000003B, 0xFFC0392B, 0, 0, "关闭"); // pay_float_close_d
        put(PAY_PACK, 0x4000003C, 0xFF922B21, 0, 0, "关闭"); // pay_float_close_p
        put(PAY_PACK, 0x40000038, 0xFF11806A, 30, 30, "客服"); // pay_cservice_icon
        put(PAY_PACK, 0xC0000039, 0xFFFBF8F1, 0, 0, null); // pay_float_bg
        put(PAY_PACK, 0xC0000044, 0xFFF1F4F8, 0, 0, null); // pay_float_selector_bg_d
        put(PAY_PACK, 0xC0000045, 0xFFD6E2F0, 0, 0, null); // pay_float_selector_bg_p
        put(PAY_PACK, 0xC0000035, 0xFFEAF2FC, 0, 0, null); // inputbox_normal
        put(PAY_PACK, 0xC0000024, 0xFFBBDEFB, 0, 0, null); // btn_verification_code_normal
        put(PAY_PACK, 0xC0000023, 0xFFE0E0E0, 0, 0, null); // btn_verification_code_disabled
        put(PAY_PACK, 0x40000001, 0xFF78909C, 16, 16, null); // arrow_down
        put(PAY_PACK, 0x40000004, 0xFF37474F, 16, 16, null); // arrow_up
        put(PAY_PACK, 0x40000040, 0xFF27AE60, 0, 0, null); // pay_float_ok
        put(PAY_PACK, 0x4000003D, 0xFFE74C3C, 0, 0, null); // pay_float_failure
        put(PAY_PACK, 0x40000069, 0xFF1E88E5, 16, 16, null); // single_choice_checked
        put(PAY_PACK, 0x4000006A, 0xFFB0BEC5, 16, 16, null); // single_choice_unchecked
        put(PAY_PACK, 0x4000000F, 0xFF95A5A6, 0, 0, null); // bank_icon_default
        put(PAY_PACK, 0x40000046, 0xFFF39C12, 119, 20, null); // pay_float_title
    }

    private static void put(String pack, int id, int color, int width, int height, String word) {
        // %08X prints a negative int as its unsigned hex, so an id with the top bit set gives the
        // same key here and in create.
        SHAPES.put(pack + "/" + String.format("%08X", id), new Object[] { color, width, height, word });
    }

    /**
     * @param pack 资源包路径
     * @param id   图片id
     * @return 代替该图片的纯色圆角矩形
     */
    static Drawable create(Context context, String pack, int id) {
        // Top bit clear means icon: an id like 0x40000035 is an icon, while 0xC0000034 is a
        // background.
        boolean icon = (id & 0x80000000) == 0;
        Object[] shape = SHAPES.get(pack + "/" + String.format("%08X", id));
        if (shape == null) {
            // Only the low 16 bits pick the hue: low bits 2 give 2 × 137.5 = 275, and low bits 3
            // give 412.5 % 360 = 52.5.
            float hue = (id & 0xFFFF) * 137.5f % 360;
            shape = new Object[] { Color.HSVToColor(icon ? new float[] { hue, 0.55f, 0.8f } : new float[] { hue, 0.1f, 0.97f }),
                    0, 0, null };
        }
        float density = context.getResources().getDisplayMetrics().density;
        Shape drawable = new Shape((String) shape[3]);
        drawable.setColor((Integer) shape[0]);
        drawable.setCornerRadius(3 * density);
        // Table width wins; otherwise icons get 24dp and backgrounds 0, which sets no intrinsic
        // size so the drawable fills whatever bounds it is given.
        int width = (Integer) shape[1] > 0 ? (Integer) shape[1] : icon ? ICON_SIZE : 0;
        // A missing height copies the width, making the shape square; at density 2 a default icon
        // becomes 48 × 48 px.
        int height = (Integer) shape[2] > 0 ? (Integer) shape[2] : width;
        if (width > 0) {
            drawable.setSize(Math.round(width * density), Math.round(height * density));
        }
        return drawable;
    }

    /** 纯色圆角矩形, 可在中间写一个白色的词 */
    private static class Shape extends GradientDrawable {

        private final String word;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Shape(String word) {
            this.word = word;
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (word != null) {
                Rect bounds = getBounds();
                // The word is sized to fit both ways: in a 100 × 40 px box, two characters get
                // min(16, 40) = 16 px.
                paint.setTextSize(Math.min(bounds.height() * 0.4f, bounds.width() * 0.8f / word.length()));
                // Subtracting half of ascent plus descent moves the baseline so the glyphs sit
                // centred vertically rather than above the centre line.
                canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }
}

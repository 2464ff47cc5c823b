/*
 * Maps a bank code to a drawable. getBankIconId looks up, by reflection, a static int field on GSR
 * named "bank_icon_" plus the trimmed, lower-cased code; any failure keeps GSR.bank_icon_default.
 * getBankIcon accepts only letter-only codes, loads that id through DrawableLoader and retries
 * with the default id when the result is null.
 */
package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.GSR;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * 资源图片的工具类
 */
public class BankIconUtil {

	public static int getBankIconId(String order) {
		// 默认银行图标
		int bankIconId = GSR.bank_icon_default;
		try {
			// Example: " ICBC " resolves to the field bank_icon_icbc.
			Field bankIconField = GSR.class.getField("bank_icon_"+order.trim().toLowerCase());
			bankIconId = bankIconField.getInt(bankIconField);
		} catch (Exception e) {
		} 
		return bankIconId;
	}
	
	public static Drawable getBankIcon(Context ctx, String order) {
		Pattern mPattern = Pattern.compile("[a-zA-Z]*"); 
		if(mPattern.matcher(order).matches()){	// 仅处理由字母组成的银行代码
			Drawable drawable = null;
			DrawableLoader loader = DrawableLoader.getInstance(ctx);
			if(loader != null){
				drawable= loader.getDrawable(getBankIconId(order));
				if(drawable == null) {
					drawable = loader.getDrawable(GSR.bank_icon_default);
				}
			}
			return drawable;
		}
		return null;
	}
}

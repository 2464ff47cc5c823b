/*
 * A plain View whose only content is the img_line.png background from DrawableLoader.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.View;

/**
 * 分隔线.
 */
final class DividerView extends View {
	DividerView(Activity activity) {
		super(activity);
		DrawableLoader.getInstance(activity).setBackground(this, "img_line.png");
	}
}

/*
 * Builds and owns the pay screen's whole view tree inside one FrameLayout: a home column with
 * header and pay area, pages stacked above it, and an overlay kept topmost. pages records the
 * stack with home at index 0. showPage hides the current top and inserts the new page under the
 * overlay, and closePage undoes that but never drops home. showOverlay and hideOverlay swap the
 * single child shown on a dimmed layer that takes all touches. hideLoading clears the overlay only
 * when that child is a LoadingPanel.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 支付界面的页面:首页(标题、商品、支付方式),其上叠放的页面(设置/重置支付密码),结果页,
 * 以及最上层的遮罩(提示框、等待图标).
 */
final class PageController {

	/** 首页的标题栏与商品名 */
	static final class Header {
		final LinearLayout rootView;
		final TextView productNameView;

		/**
		 * The back button asks navigator for the exit dialog rather than closing anything itself.
		 * productNameView starts empty until its text is set.
		 */
		Header(Activity activity, final Navigator navigator) {
			DrawableLoader loader = DrawableLoader.getInstance(activity);
			rootView = new LinearLayout(activity);
			rootView.setOrientation(LinearLayout.VERTICAL);

			ActionButton titleBar = new ActionButton(activity, ActionButton.backText(activity));
			titleBar.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigator.showExitDialog();
				}
			});
			rootView.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					PPUtils.dpToPx(activity, 48.5f)));

			productNameView = new TextView(activity);
			int padding = PPUtils.dpToPx(activity, 15);
			productNameView.setPadding(padding, padding, padding, padding);
			productNameView.setTextColor(0xFF333333);
			productNameView.setTextSize(18);
			loader.setBackground(productNameView, "bg_dealinfo.png");
			rootView.addView(productNameView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			ImageView shade = new ImageView(activity);
			shade.setScaleType(ImageView.ScaleType.FIT_XY);
			loader.setImage(shade, "img_dealshade.png");
			rootView.addView(shade, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	final Activity activity;
	final FrameLayout rootLayout;
	final LinearLayout homeView;
	final Header header;
	final PayModeView payView;
	/** 订单加载完之前的等待图标 */
	final LoadingPanel loadingView;
	ResultPage resultPage;

	/** 首页与其上叠放的页面,最后一个在最上面 */
	private final ArrayList<View> pages = new ArrayList<View>();
	private final FrameLayout overlayLayout;
	private final View.OnClickListener outsideClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideOverlay();
		}
	};

	PageController(Activity activity, Navigator navigator) {
		this.activity = activity;
		rootLayout = new FrameLayout(activity);
		homeView = new LinearLayout(activity);
		homeView.setOrientation(LinearLayout.VERTICAL);
		header = new Header(activity, navigator);
		homeView.addView(header.rootView);
		payView = new PayModeView(activity, navigator);
		// Zero height with weight 1 makes the pay area fill all the space below the header.
		homeView.addView(payView.container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		loadingView = new LoadingPanel(activity);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		// Centered inside the pay area rather than on the overlay, so hideLoading never removes
		// it.
		payView.container.addView(loadingView, loadingParams);
		rootLayout.addView(homeView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		pages.add(homeView);

		overlayLayout = new FrameLayout(activity);
		// Alpha 0x88 dims the pages below to roughly half, and being clickable stops taps reaching
		// them.
		overlayLayout.setBackgroundColor(0x88000000);
		overlayLayout.setClickable(true);
		// Not attached yet; showOverlay adds it to rootLayout on first use.
		overlayLayout.setVisibility(View.GONE);
	}

	/**
	 * 在遮罩上显示 view(提示框、等待图标),替换之前的.
	 *
	 * @param modal 为 false 时点遮罩空白处即关闭
	 */
	void showOverlay(View view, boolean modal) {
		overlayLayout.removeAllViews();
		// A view can have only one parent, so it is detached before being added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// A clickable child consumes its own taps, so touching the dialog never triggers the
		// outside-click close.
		view.setClickable(true);
		overlayLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// A modal overlay gets no listener but stays clickable, so outside taps are swallowed
		// without closing it.
		overlayLayout.setOnClickListener(modal ? null : outsideClick);
		if (overlayLayout.getParent() == null) {
			rootLayout.addView(overlayLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		// Pages added after the overlay would cover it, so it is raised each time.
		overlayLayout.bringToFront();
		overlayLayout.setVisibility(View.VISIBLE);
	}

	void hideOverlay() {
		overlayLayout.removeAllViews();
		overlayLayout.setVisibility(View.GONE);
	}

	/** 遮罩上是等待图标时关闭遮罩 */
	void hideLoading() {
		// Checking the single child keeps a finished load from dismissing a notice dialog shown in
		// its place.
		if (overlayLayout.getChildCount() > 0 && overlayLayout.getChildAt(0) instanceof LoadingPanel) {
			hideOverlay();
		}
	}

	/** 把页面叠放在当前页面之上 */
	void showPage(View page) {
		pages.get(pages.size() - 1).setVisibility(View.GONE);
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		page.setVisibility(View.VISIBLE);
		// indexOfChild returns -1 before the overlay is first attached, and addView with -1
		// appends. The page still ends up under the overlay once showOverlay raises it.
		rootLayout.addView(page, rootLayout.indexOfChild(overlayLayout));
		pages.add(page);
	}

	/** 关闭最上面的页面,回到下面的页面 */
	void closePage() {
		// Home at index 0 is never closed, so with only home on the stack this does nothing.
		if (pages.size() > 1) {
			rootLayout.removeView(pages.remove(pages.size() - 1));
			pages.get(pages.size() - 1).setVisibility(View.VISIBLE);
		}
	}
}

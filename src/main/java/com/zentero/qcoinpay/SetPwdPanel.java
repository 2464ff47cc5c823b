/*
 * Builds the screen where the user sets a payment password and a security question, all in code.
 * The constructor builds a fixed column inside a scroll view: a back button, the account name, a
 * login password field, then a pay password and its confirmation, each capped at 18 characters.
 * After those come a question selector, an answer field and a submit button. The list of question
 * options is built lazily over the screen the first time showOptionList runs. goBack closes that
 * list if it is showing and otherwise asks the navigator to close this panel. Listeners get the
 * panel itself so they can reach its fields.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SetPwdPanel {

	/**
	 * Receives the close request, keyed by this class's name, when the back action leaves the
	 * panel.
	 */
	Navigator navigator;

	RelativeLayout rootLayout;
	EditText payPwdInput;
	EditText loginPwdInput;
	EditText surePayPwdInput;
	EditText answerInput;
	/**
	 * The account name shown at the top of the form after the tip_logname label.
	 */
	String logName;

	/**
	 * Stays null until showOptionList first runs; the same overlay is then reused and only shown
	 * or hidden.
	 */
	RelativeLayout overlayLayout;
	ListView optionList;
	
	/**
	 * The text view showing the chosen question; it starts at the first entry of
	 * PayConstants.payOptions.
	 */
	OptionSpinner optionSelector;
	
	int colorIndex = 7; 

	/**
	 * Shared drawable loader used for every background and image on this panel.
	 */
	DrawableLoader themeResources;
	
	Activity activity;
	
	
	/**
	 * activity must be non-null, because every view and dimension below is created from it.
	 */
	public SetPwdPanel(Activity activity, String logName, Navigator navigator) {
		this.activity = activity;

		this.navigator = navigator;
		

		themeResources = DrawableLoader.getInstance(this.activity);
		this.logName = logName;

		int padding = PPUtils.dpToPx(this.activity, 3);
		
		int paddingOut;
		// The outer padding is one twelfth of the shorter screen side. For example, a 720×1280
		// screen gives 720 / 12 = 60 px on each side, whatever the orientation.
		if (ScreenUtil.getScreenWidth(this.activity) > ScreenUtil
				.getScreenHeight(this.activity)) {
			paddingOut = ScreenUtil.getScreenHeight(this.activity) / 12;
		} else {
			paddingOut = ScreenUtil.getScreenWidth(this.activity) / 12;
		}
		
		//区域内边距
		int margin = PPUtils.dpToPx(this.activity, 8);
		
		int titlePadding = PPUtils.dpToPx(this.activity, 12);

		rootLayout = new RelativeLayout(this.activity);
		
		LinearLayout layout = new LinearLayout(this.activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		/*********添加back *********/
		TextView title = new TextView(this.activity);
		themeResources.setStateBackground(title, "bg_titlebtn_nor.9.png",
				"bg_titlebtn_press.9.png", "bg_titlebtn_nor.9.png");
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(13);
		title.setGravity(Gravity.CENTER);
		title.setText(Res.getString(StringKeys.goback));
		title.setLayoutParams(new RelativeLayout.LayoutParams(PPUtils
				.dpToPx(this.activity, 55.5f), PPUtils.dpToPx(this.activity,
				32.5f)));
		// The title text is wrapped in an ActionButton with a fresh id, and its action calls back
		// into this panel through BackClickListener.
		ActionButton titleLayout = new ActionButton(this.activity, title);
		titleLayout.setId(PPUtils.nextId());
		titleLayout.setActionListener(new BackClickListener(this));
		layout.addView(titleLayout, new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 48.5f)));
		
		ImageView line = new ImageView(this.activity);
		line.setScaleType(ScaleType.FIT_XY);
		line.setImageDrawable(themeResources.getDrawable("img_titleshade.png"));
		layout.addView(line, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		/*********添加body*********/
		//用于盛放其他部分的内容
		LinearLayout container = new LinearLayout(this.activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(paddingOut, paddingOut, paddingOut, paddingOut);
		
		/**********账户名***********/
		TextView alert = new TextView(this.activity);
		alert.setSingleLine();
		alert.setTextColor(0xFF333333);
		alert.setTextSize(16);
		alert.setText(Res.getString(StringKeys.tip_logname) + logName);
		container.addView(alert);
		
		/**********登录密码*********/
		loginPwdInput = new EditText(this.activity);
		loginPwdInput.setSingleLine();
		loginPwdInput.setTextColor(0xFF333333);
		loginPwdInput.setTextSize(14);
		loginPwdInput.setHintTextColor(Color.GRAY);
		loginPwdInput.setPadding(padding, padding, padding, padding);
		loginPwdInput.setBackgroundDrawable(themeResources.getDrawable("bg_edt.9.png"));
		loginPwdInput.setHint(Res.getString(StringKeys.tip_logpwd));
		loginPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LayoutParams logPwdParams = new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 33.5f));
		logPwdParams.topMargin = margin;
		container.addView(loginPwdInput, logPwdParams);
				
		/************支付密码******************/
		payPwdInput = new EditText(this.activity);
		payPwdInput.setSingleLine();
		payPwdInput.setTextColor(0xFF333333);
		payPwdInput.setTextSize(14);
		// The pay password and its confirmation are capped at 18 characters by the filter, while
		// the login password field has no cap.
		payPwdInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
		payPwdInput.setHintTextColor(Color.GRAY);
		payPwdInput.setPadding(padding, padding, padding, padding);
		payPwdInput.setBackgroundDrawable(themeResources.getDrawable("bg_edt.9.png"));
		payPwdInput.setHint(Res.getString(StringKeys.tip_setpay_pwd));
		payPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LayoutParams payPwdParams = new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 33.5f));
		payPwdParams.topMargin = margin;
		container.addView(payPwdInput, payPwdParams);
		
		
		/*********确认支付密码*************/
		surePayPwdInput = new EditText(this.activity);
		surePayPwdInput.setSingleLine();
		surePayPwdInput.setTextColor(0xFF333333);
		surePayPwdInput.setTextSize(14);
		surePayPwdInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
		surePayPwdInput.setHintTextColor(Color.GRAY);
		surePayPwdInput.setPadding(padding, padding, padding, padding);
		surePayPwdInput.setBackgroundDrawable(themeResources.getDrawable("bg_edt.9.png"));
		surePayPwdInput.setHint(Res.getString(StringKeys.tip_surepay_pwd));
		surePayPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LayoutParams surePayPwdParams = new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 33.5f));
		surePayPwdParams.topMargin = margin;
		container.addView(surePayPwdInput, surePayPwdParams);
		
		/***************密码说明************/
		TextView description = new TextView(this.activity);
		description.setTextColor(Color.GRAY);
		description.setTextSize(12);
		description.setText(Res.getString(StringKeys.tip_pwd_des_new));
		LayoutParams descParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		descParams.topMargin = margin;
		container.addView(description, descParams);
		
		/***************选择问题******************/
		TextView question = new TextView(this.activity);
		question.setTextColor(0xFF333333);
		question.setTextSize(16);
		question.setText(Res.getString(StringKeys.tip_setsafe_question));
		LayoutParams questionParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		questionParams.topMargin = titlePadding;
		container.addView(question, questionParams);
		
		//选择问题背景
		Drawable pressed = themeResources.getDrawable("bg_spriner_press.9.png");
		Drawable normal = themeResources.getDrawable("bg_spriner_nor.9.png");

		RelativeLayout mRlContainer = new RelativeLayout(this.activity);
		mRlContainer.setBackgroundDrawable(normal);
		mRlContainer.setPadding(padding, padding, padding, padding);
		mRlContainer.setFocusable(true);
		mRlContainer.setFocusableInTouchMode(true);
		// The touch listener gets both drawables so it can swap the row background between pressed
		// and normal.
		mRlContainer.setOnTouchListener(new TouchStateListener( this
				, pressed, normal));
		ImageView mIvArrow = new ImageView(this.activity);
		// The arrow needs its id before the selector's LEFT_OF rule below refers to it.
		mIvArrow.setId(PPUtils.nextId());
		themeResources.setImage(mIvArrow, "img_arrow.png");
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				PPUtils.dpToPx(this.activity, 12.5f), PPUtils.dpToPx(this.activity,
						7.5f));
		arrowParams.setMargins(padding, padding, padding, padding);
		// The arrow is pinned to the right edge and centred vertically; -1 switches these rules
		// on.
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		mRlContainer.addView(mIvArrow, arrowParams);
		optionSelector = new OptionSpinner(this.activity);
		optionSelector.setTextSize(14);
		optionSelector.setTextColor(0xFF333333);
		optionSelector.setOptions(PayConstants.payOptions);
		optionSelector.setText(PayConstants.payOptions[0]);
		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// The selector takes the width left of the arrow, so long question text cannot run under
		// it.
		spinnerParams.addRule(RelativeLayout.LEFT_OF, mIvArrow.getId());
		mRlContainer.addView(optionSelector, spinnerParams);
		
		LayoutParams mRLContainerParams = new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 33.5f));
		mRLContainerParams.topMargin = margin;
		container.addView(mRlContainer, mRLContainerParams);
		
		/*****************答案**********************/
		TextView answer = new TextView(this.activity);
		answer.setTextSize(16);
		answer.setTextColor(0xFF333333);
		answer.setText(Res.getString(StringKeys.tip_setsafe_answer));
		LayoutParams answerParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		answerParams.topMargin = titlePadding;
		container.addView(answer, answerParams);
		
		answerInput = new EditText(this.activity);
		answerInput.setSingleLine();
		answerInput.setTextColor(0xFF333333);
		answerInput.setPadding(padding, padding, padding, padding);
		answerInput.setBackgroundDrawable(themeResources.getDrawable("bg_edt.9.png"));
		LayoutParams checkPwdParams = new LayoutParams(LayoutParams.FILL_PARENT,
				PPUtils.dpToPx(this.activity, 33.5f));
		checkPwdParams.topMargin = margin;
		container.addView(answerInput, checkPwdParams);
		
		/**************答案说明*******************/
		TextView answerDesc = new TextView(this.activity);
		answerDesc.setTextColor(Color.GRAY);
		answerDesc.setTextSize(12);
		answerDesc.setText(Res.getString(StringKeys.tip_answer_des_new));
		LayoutParams answerDescParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		answerDescParams.topMargin = margin;
		container.addView(answerDesc, answerDescParams);
		
		/*****************确认提交*****************/
		TextView submit = new TextView(this.activity);
		submit.setGravity(Gravity.CENTER);
		submit.setTextSize(16);
		submit.setTextColor(0xFFFFFFFF);
		themeResources.setStateBackground(submit, "btn_nor.9.png", "btn_press.9.png", "btn_nor.9.png");
		submit.setText(Res
				.getString(StringKeys.tip_sure_commit));
		// Submitting is handled by SubmitClickListener, which gets this panel so it can read the
		// input fields.
		submit.setOnClickListener(new SubmitClickListener(this));
		LayoutParams submitParams = new LayoutParams(
				LayoutParams.FILL_PARENT, PPUtils.dpToPx(this.activity,
						40.5f));
		submitParams.topMargin = PPUtils.dpToPx(this.activity, 20);
		container.addView(submit, submitParams);
		
		/**********放入scrollview******************/
		ScrollView mContainerScroller = new ScrollView(this.activity);
		ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Wrapping the form in a ScrollView keeps the lower fields and the submit button reachable
		// on short or landscape screens.
		mContainerScroller.addView(container, containerLayoutParams);
		layout.addView(mContainerScroller, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		/***********放入父布局中*****************/
		rootLayout.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	// Builds the question list overlay on first use, then shows it
	static void showOptionList(SetPwdPanel panel) {
		// The overlay is created only once, so the list's width is fixed by the root size at the
		// first call.
		if (panel.overlayLayout == null) {
			panel.overlayLayout = new RelativeLayout(panel.activity);
			panel.optionList = new ListView(panel.activity);
			panel.optionList.setCacheColorHint(0);
			panel.optionList.setDivider(panel.themeResources.getDrawable("img_line.png"));
			panel.themeResources.setBackground(panel.optionList, "bg_cover.9.png");
			OptionAdapter adapter = new OptionAdapter(panel.activity, PayConstants.payOptions);
			panel.optionList.setAdapter(adapter);
			// The click listener gets the panel and the adapter so it can map the chosen row back
			// to an option.
			panel.optionList.setOnItemClickListener(new OptionItemClickListener(panel, adapter));
			// These sizes are non-zero only after rootLayout has been laid out, so this must run
			// after the panel is on screen, for example from a touch.
			int width = panel.rootLayout.getWidth();
			int height = panel.rootLayout.getHeight();
			// list is three quarters of the shorter side wide
			int listWidth = width > height ? height * 3 / 4 : width * 3 / 4;
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					listWidth, LayoutParams.WRAP_CONTENT);
			listParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			// A half-transparent black fill dims the form behind the list, and its touch listener
			// handles taps outside the list.
			panel.overlayLayout.setBackgroundColor(0x88000000);
			panel.overlayLayout.setOnTouchListener(new OverlayTouchListener(panel));
			// Added after the form, so the overlay is drawn above it and covers the whole panel.
			panel.rootLayout.addView(panel.overlayLayout, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			panel.overlayLayout.addView(panel.optionList, listParams);
		}
		panel.overlayLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Safe to call before the overlay exists, because a null overlay is simply skipped.
	 */
	final void hideOverlay() {
		if (overlayLayout != null) {
			overlayLayout.setVisibility(View.GONE);
		}

	}
	public final void goBack() {
		// isShown is true only when the list and all its parents are visible, so a hidden overlay
		// lets back close the panel.
		if(optionList != null && optionList.isShown()){
			hideOverlay();
		}else{
			// The panel is closed by this class's full name, which must match the key the
			// navigator used to open it.
			navigator.closePanel(SetPwdPanel.class.getName());

		}
	}

	public final RelativeLayout getRootLayout() {
		return rootLayout;
	}

}

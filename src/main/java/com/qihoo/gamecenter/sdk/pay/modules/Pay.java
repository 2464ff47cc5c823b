/*
 * Runs the payment screen that is launched from outside. run checks the caller's callback id,
 * access token, login state and user id, finishes on the first failure, and otherwise reflectively
 * installs an inner lifecycle control. On create, that control works out which quick-pay and
 * card-bind channels are both offered and allowed. It then shows one of three views in a single
 * FrameLayout container: the card-bind flow view, the quick-pay window, or the full pay center.
 * Those views and the chosen channel are fields shared by every helper, and each switch empties
 * the container before showing the next view.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.stat.PayTimer;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.explain.PayStatParams;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.ui.PayController;
import com.qihoo.gamecenter.sdk.pay.ui.SmsPayChecker;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayDialogView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 执行外部拉起支付窗口，用户充值流程的逻辑的模块
 */
public class Pay implements ModuleInterface.ActivityModule {
	
	private Activity activity;
	private Intent intent;
	/**
	 * Created lazily and reused; a non-null parent is how the code tells that the pay center is
	 * currently on screen.
	 */
	private PayCenter payCenter; //支付中心布局
	private PayDialogView cardBindView; //绑卡支付流程进度布局
	private PayController quickPayView; //支付浮窗布局
	
	/**
	 * Holds the BANK_QUICKPAY channel only when it is both offered and allowed by the caller,
	 * otherwise null; isQuickPay and isAmountWithinLimit read it.
	 */
	private PayChannel payChannel; //本次支付渠道
	/**
	 * Single content root for every view switch.
	 */
	private FrameLayout container; //外层布局容器
	
	@Override
	public void run(ActivityHost host, Intent intent) {
		// A missing callback_id reads as 0; an id the registry rejects ends the activity before
		// any field is set.
		long callbackId =  intent.getLongExtra("callback_id", 0);
		if (!CallbackRegistry.isCallbackValid(callbackId)) {
			((Activity)host).finish();
			return;
		}
		// From here the checks run in order: access token, login, user id present, user id
		// matching the session; each failure shows a toast, logs and finishes.
		this.activity = (Activity) host;
		this.intent = intent;
		//参数不合法，拦截
		if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
				
			final String errMsg = "支付参数ACCESS_TOKEN为空，无法调用支付";
			ToastUtil.show(activity, errMsg, 1, 80);
			PayModuleLogger.logInfo("Pay", errMsg);
			activity.finish();
			return;
		}
		
		if (!UserSession.isLoggedIn()) {
			final String errMsg = "请登录后，再支付";
			ToastUtil.show(activity, errMsg, 1, 80);
			PayModuleLogger.logInfo("Pay", "用户未登录，QT为空，无法调用支付");
			activity.finish();
			return;
		}
		
		String qhUserId = intent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qhUserId)) {
			
			final String errMsg = "支付参数QIHOO_USER_ID为空，无法调用支付";
			ToastUtil.show(activity, errMsg, 1, 80);
			PayModuleLogger.logInfo("Pay", errMsg);
			activity.finish();
			return;
		}
		
		// A session with no user id adopts the one passed in, so the first payment binds it; a
		// later call with a different id is refused.
		if (TextUtils.isEmpty(UserSession.getQihooUserId())) {
			UserSession.setQihooUserId(qhUserId);
		} else if (!qhUserId.equals(UserSession.getQihooUserId())) {
			
			final String errMsg = "支付QIHOO_USER_ID与登录用户不一致，无法调用支付";
			ToastUtil.show(activity, errMsg, 1, 80);
			PayModuleLogger.logInfo("Pay", "支付参数QIHOO_USER_ID与登录用户不一致，无法调用支付");
			activity.finish();
			return;
		}
		
		//view索要接口的管理类，获得view的生命周期的所有完成事件
		try {
			// As in the other modules, the host class must declare this method itself; failures
			// are only logged.
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new PayActivityControl(host));
		} catch (SecurityException e) {
			PayModuleLogger.logError("Pay", "" + e.toString());
		} catch (NoSuchMethodException e) {
			PayModuleLogger.logError("Pay", "" + e.toString());
		} catch (IllegalArgumentException e) {
			PayModuleLogger.logError("Pay", "" + e.toString());
		} catch (IllegalAccessException e) {
			PayModuleLogger.logError("Pay", "" + e.toString());
		} catch (InvocationTargetException e) {
			PayModuleLogger.logError("Pay", "" + e.toString());
		}
		
	}
	
	/**
	 * view接口实现
	 */
	private class PayActivityControl  extends BaseActivityControl {

		public PayActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			PayModuleLogger.logInfo("Pay",
					"onActivityResult --> requestCode = ", requestCode,
					", resultCode = ", resultCode);
			// Results are forwarded only while the pay center is attached to a parent.
			if (payCenter != null && payCenter.getParent() != null) {
				payCenter.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			PayStatParams.resetStartTime();
			// When the extra is absent it defaults to true; the same flag picks the view style
			// later.
			boolean isLandscape = intent.getBooleanExtra("screen_orientation", true);
			if (isLandscape) {
				QHStatDo.event("360sdk_landscape", null);
			} else {
				QHStatDo.event("360sdk_portrait", null);
			}
			// The amount extra is a string, converted with DeviceInfoUtil.toLong and saved as the
			// start of this payment for the timer.
			PayTimer.savePayStart(activity, Long.valueOf(DeviceInfoUtil.toLong(intent
					.getStringExtra("amount"))));
			
			container = new FrameLayout(activity);
			activity.setContentView(container);
			
			resolvePayChannel(); //解析渠道支持情况
			
			// Quick pay needs the channel kept by resolvePayChannel and a last successful channel
			// that is BANK_QUICKPAY or empty; e.g. amount 500 against a channel max of 300 fails
			// the limit and opens the pay center with SMS allowed, while 200 goes on to the
			// pending-order check.
			if (isQuickPay() && isQuickPayAvailable()) {
				//显示免密支付窗口
				if (!isAmountWithinLimit()) { //超过限额, 展示支付中心
					showPayCenter(true, 0);
					return;
				}
				
				// When binding already succeeded, the cached cards are checked at once; otherwise
				// the server is asked first, and the check runs only after the loading dialog is
				// dismissed, whatever refresh code came back.
				if (CreditConfig.isBindSucc()) { //历史数据检测
					checkPendingOrders();
					
				} else { //检测绑卡支付订单状态, 询问服务器
					PayDialogManager.INSTANCE.showLoading(activity, "正在打开支付,请稍候...");
					
					CreditConfig.checkPayState(activity, UserSession.getQihooUserId(), intent.getStringExtra("access_token"),
							"user_query", new CreditConfig.Callback() {

						@Override
						public void onComplete(int refreshCode, String message) {
							PayDialogManager.INSTANCE.hideLoading(new PayDialogManager.OnDismissListener() {
								
								@Override
								public void onDismiss(boolean closed) {
									checkPendingOrders();
								}
								
							});
						}
					});
				}
				
			} else {
				showPayCenter(true, 0);
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			
			// Only an attached pay center and an existing card-bind view are told to resume.
			if (payCenter != null && payCenter.getParent() != null) {
				payCenter.onResume();
			}
			
			if (cardBindView != null) {
				cardBindView.onResume();
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			//仅支付中心展示时处理返回
			if (payCenter != null && payCenter.getParent() != null) {
				if (payCenter.canExit()) {
					super.onBackPressedControl();
				}
			}
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);
			
			if(intent != null) {
				int actCode = intent.getIntExtra("action_code", -1);
				if(actCode == 4010201
						|| actCode == 4010202) {
					ToastUtil.show(activity, "登录已失效,请重新登录");
					PayDialogManager.INSTANCE.dismissAll();
					if (LoadingDialog.getCurrent() != null) {
						LoadingDialog.getCurrent().dismiss();
					}
					
					// Quick-pay or card-bind content is cleared before the notice; an attached pay
					// center stays in the container beneath it.
					if (cardBindView != null || quickPayView != null) {
						container.removeAllViews();
					}
					
					showLoginExpiredDialog();
				}
			}
		}
		
	}
	
	/**
	 * 展示绑卡支付流程界面
	 */
	private void showCardBindDialog() {
		// The view and its listener are built once and reused; event 65286 carries the entered
		// amount as a Long in args[0] (0 otherwise) and switches to the pay center without the SMS
		// option.
		if (cardBindView == null) {
			//绑卡布局控件
			cardBindView = new PayDialogView(activity, intent, payChannel);
			boolean isLandscape = intent.getBooleanExtra("screen_orientation", true);
			cardBindView.setStyle(isLandscape ? 65282 : 65281);
			
			cardBindView.setListener((event, v, args) -> {
					if (event == 65286) { //切换支付方式
						long amount = 0;
						if (args != null && args.length >= 1 && args[0] instanceof Long) {
							amount = ((Long) args[0]).longValue();
						}
						
						showPayCenter(false, amount);
					}
			});
		}
		if (payCenter != null) {
			payCenter.clearFocus();
		}
		container.removeAllViews();
		cardBindView.show();

		// The pay type is updated twice, first with no UI param and then with "2"; the pay center
		// path uses "1".
		PayTypeUtils.updatePayType(activity, intent, null);
		PayTypeUtils.updatePayType(activity, intent, PayStatParams.buildUiParam("2"));
		
		QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
	}
	
	/**
	 * 展示支付中心界面
	 */
	private void showPayCenter(boolean willShowSmsPay, long amount) {
		// With willShowSmsPay true and SMS payment possible, the quick-pay window is shown and
		// amount is ignored; the view listeners pass false, so they always reach the pay center.
		if (willShowSmsPay && SmsPayChecker.checkSmsPayable(activity, intent, false)) { //展示程序内的短信计费浮层
			
			showQuickPayView();
		} else {
			if (payCenter == null) {
				// Soft input mode is set once, when the pay center is first created.
				activity.getWindow().setSoftInputMode(19);
				
				payCenter = new PayCenter(activity, intent);
			}
			
			// Applied on every switch, so entering through the SMS-allowed path resets it to 0.
			payCenter.setUserInputAmount(amount); //传递用户操作限额的金额
			container.removeAllViews();
			container.addView(payCenter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			PayTypeUtils.updatePayType(activity, intent, PayStatParams.buildUiParam("1"));
		}
	}
	
	/**
	 * 展示支付浮窗
	 */
	private void showQuickPayView() {
		// Built once with the same orientation style and the same amount-carrying 65286 switch
		// event as the card-bind view; it is then displayed through showExitDialog.
		if (quickPayView == null) {
			quickPayView = new PayController(activity, intent);
			
			final boolean isLandscape = intent.getBooleanExtra("screen_orientation", true);
			quickPayView.setStyle(isLandscape ? 65282
					: 65281);
			
			//支付浮窗监听
			quickPayView.setListener((type,view,data)->{
					if (type == 65286) {
						
						long amount = 0;
						if (data != null && data.length >= 1 && data[0] instanceof Long) {
							amount = ((Long) data[0]).longValue();
						}
						
						showPayCenter(false, amount);
					}
			});
		}
		
		if (payCenter != null) {
			payCenter.clearFocus();
		}
		
		container.removeAllViews();
		quickPayView.showExitDialog();
	}
	
	/**
	 * 解析渠道支持情况
	 */
	private void resolvePayChannel() {
		// The field is reset first; inside the loop the local variable shadows it, so a
		// BANK_QUICKPAY match must be stored through this.payChannel.
		payChannel = null;
		//查询渠道支持情况
		boolean isSupportQuickPay = false;
		boolean isSupportCardBind = false;
		for (PayChannel payChannel : PayTypeUtils.loadPayTypes(activity, intent)) {
			final String ccid = payChannel.getCode();
			if ("BANK_QUICKPAY".equalsIgnoreCase(ccid)) {
				this.payChannel = payChannel;
				isSupportQuickPay = true;
			} else if ("CREDIT_MO9".equalsIgnoreCase(ccid)) {
				isSupportCardBind = true;
			}
		}
		
		//检测入参校验
		if (isSupportQuickPay || isSupportCardBind) {
			boolean isQuickPayDefined = false;
			boolean isCardBindDefined = false;
			// A null or empty pay_type_definition allows both types; otherwise only the listed
			// codes, matched ignoring case, are allowed.
			final String[] payTypeList = intent.getStringArrayExtra("pay_type_definition");
			if (payTypeList != null && payTypeList.length != 0) {
				for (String ccid : payTypeList) {
					if ("BANK_QUICKPAY".equalsIgnoreCase(ccid)) {
						isQuickPayDefined = true;
					} else if ("CREDIT_MO9".equalsIgnoreCase(ccid)) {
						isCardBindDefined = true;
					}
				}
				
			} else { //未定义，默认都支持
				isQuickPayDefined = true;
				isCardBindDefined = true;
			}
			
			// Example: both codes loaded with definition ["CREDIT_MO9"] enables the switch but
			// leaves the channel null, so onCreate goes straight to the pay center.
			PayConfig.setSwitchEnabled(isSupportCardBind && isCardBindDefined);
			// Outside the loop, payChannel names the field again, so this either keeps or drops
			// the channel found above.
			this.payChannel = (isSupportQuickPay && isQuickPayDefined) ? payChannel : null;
		} else {
			PayConfig.setSwitchEnabled(false);
			payChannel = null;
		}
	}
	
	/**
	 * @return 是否为免密支付
	 */
	private boolean isQuickPay() {
		return payChannel != null && "BANK_QUICKPAY".equalsIgnoreCase(payChannel.getCode());
	}
	
	/**
	 * @return 是否在限额内
	 */
	private boolean isAmountWithinLimit() {
		// A null channel counts as over the limit; an amount equal to getMaxMoney is still within
		// it.
		return payChannel != null && DeviceInfoUtil.toLong(intent.getStringExtra("amount")) <= payChannel.getMaxMoney();
	}
	
	/**
	 * 免密支付是否可用(上次支付是否为免密支付)
	 */
	private boolean isQuickPayAvailable() {
		// An empty stored status counts as available, as does BANK_QUICKPAY compared ignoring
		// case.
		final String lastPayChannel = PayPreferences.getPaySuccessStatus(activity);
		return "BANK_QUICKPAY".equalsIgnoreCase(lastPayChannel)
				|| TextUtils.isEmpty(lastPayChannel);
	}
	
	private void checkPendingOrders() {
		//检查历史绑卡订单, 跳转绑卡界面
		boolean hasNonePayedOrder = false;
		// One active bound card is enough to open the card-bind flow; with none, or an empty list,
		// the pay center opens with the SMS option.
		ArrayList<BindCardInfo> bindCards = CreditConfig.getBindCards();
		for (BindCardInfo bci : bindCards) {
			if (bci.isActive()) {
				hasNonePayedOrder = true;
				break;
			}
		}
		
		if (hasNonePayedOrder) {
			showCardBindDialog();
		} else {
			showPayCenter(true, 0);
		}
	}
	
	/**
	 * 登录已失效的提示
	 */
	private final void showLoginExpiredDialog() {
		// The notice cannot be cancelled by back or by an outside touch; its button sends the
		// 4010201 pay result through the host callback and finishes.
		LoadingDialog rebindDialog = new LoadingDialog(activity);
		rebindDialog.setGravity(Gravity.NO_GRAVITY);
		rebindDialog.setTitle("支付失败");
		rebindDialog.setButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CallbackActivity) activity).execCallback(QiHooPayHelper.getPayResultMessage(4010201));
				activity.finish();
			}
		});
		rebindDialog.setCancelable(false);
		rebindDialog.setCanceledOnTouchOutside(false);
		FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(DeviceInfoUtil.dipToPx(activity, 310), FrameLayout.LayoutParams.WRAP_CONTENT);
		rebindDialog.setMessage("登录已失效,请重新登录", Gravity.CENTER, layoutparam);
		rebindDialog.show();
		// If the dialog reports closed right after show, the same result is sent at once, the
		// activity is finished unless already finishing, and DispatcherPay is reset.
		if (rebindDialog.isClosed()) {
			((CallbackActivity) activity).execCallback(QiHooPayHelper.getPayResultMessage(4010201));
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
			DispatcherPay.reset();
		}
	}
}

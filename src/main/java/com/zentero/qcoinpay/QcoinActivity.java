/*
 * Runs the whole pay flow in one Activity. onCreate reads token and seckey from the Intent, signs
 * them with a timestamp and posts a getOrder request. The other methods are Navigator entry points
 * that pages call to show panels, request SMS codes, set or reset the pay password and pay. Each
 * network call is an HttpLoadThread added to requestThreads before it starts, so onDestroy can
 * cancel those still running. PageController owns the layout: pages are swapped with
 * showPage/closePage, and dialogs or the loading panel are laid over with showOverlay. The static
 * helpers take the activity as an argument and touch the reset panel only while it is shown.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QcoinActivity extends Activity implements Navigator {
	Activity activity;
	private Intent intent;

	PageController pageController;
	/**
	 * Holds every HttpLoadThread started here. onDestroy walks it to cancel the live ones, so each
	 * new request must be added before it is started.
	 */
	ArrayList requestThreads;

	private static final String TAG = "QcoinActivity";

	String orderNo;

	private NoticeDialog infoDialog;
	private NoticeDialog noticeDialog;
	private NoticeDialog exitDialog;
	private LoadingPanel loadingPanel;
	SetPwdPanel payPanel;
	PayPasswordResetPage resetPanel;

	private ListView listView;
	private SmsReceiver smsReceiver;
	private DrawableLoader imageLoader;

	// parameters
	OrderParams orderParams;
	OrderModel order;

	private HttpLoaderCallback orderCallback = new OrderCallback(this);

	/**
	 * Stays -1 until something assigns it; onSmsRequestSucceeded passes whatever it holds to the
	 * reset panel.
	 */
	int smsCodeLength = -1;

	private HttpLoaderCallback resetCallback = new SetPasswordCallback(this);

	private HttpLoaderCallback smsCallback = new SmsCodeCallback(this);

	// checks the "sign" entry against the MD5 of the other entries sorted by key
	static boolean verifySign(QcoinActivity activity, HashMap map) {
		// The entries are copied into a list so they can be ordered by ParamComparator. The "sign"
		// entry is captured and skipped, and the rest are joined as key=value pairs separated by
		// "&".
		List list = new ArrayList(map.entrySet());
		Collections.sort(list, new ParamComparator());
		StringBuilder builder = new StringBuilder();
		String orderSign = "";
		for (Map.Entry entry : (List<Map.Entry>) list) {
			if ("sign".equals(entry.getKey())) {
				orderSign = (String) entry.getValue();
				continue;
			}
			builder.append((String) entry.getKey()).append("=")
					.append((String) entry.getValue()).append("&");
		}
		// Removes only the final separator. If there are no entries besides sign, the builder
		// stays empty and the hash covers secKey alone.
		if (builder.toString().endsWith("&")) {
			builder.deleteCharAt(builder.length() - 1);
		}
		// Example: if the entries come out as a=1, b=2, sign=s, the text hashed is "a=1&b=2" with
		// secKey appended directly, and the check passes only if that MD5 equals s.
		String sign = MD5.getMD5(builder.append(activity.orderParams.secKey)
				.toString());
		LogUtil.d(TAG, "sign=" + sign + "order.sign=" + orderSign);
		return sign.equals(orderSign);
	}

	static void showResult(QcoinActivity activity, String orderId) {
		PageController controller = activity.pageController;
		// The result page is built once and reused. Each call refills its texts and replaces
		// everything in the root layout with it; for orderId "123" the message is the
		// result_msg_order text followed directly by "123".
		if (controller.resultPage == null) {
			controller.resultPage = new ResultPage(controller.activity);
		}
		ResultPage page = controller.resultPage;
		page.titleView.setText(Res.getString(StringKeys.result_msg_title));
		page.actionView.setVisibility(View.GONE);
		page.messageView.setText(Res.getString(StringKeys.result_msg_order)
				+ orderId);
		controller.rootLayout.removeAllViews();
		controller.rootLayout.addView(controller.resultPage.rootView);
	}

	static void payAfterReset(QcoinActivity activity, String payPassword) {
		// Sends the pay request with the new password straight after a reset, tracked in
		// requestThreads like every other request.
		HttpLoadThread task = new OrderRequest(activity.activity,
				new PayAfterResetCallback(activity)).send(payPassword,
				activity.orderParams.token, activity.orderParams.secKey);
		activity.requestThreads.add(task);
		task.start();
	}

	static boolean isQcoinPay(String type) {
		// Matches by substring, so "MOBILE_QCOIN_RESET" counts as well as "MOBILE_QCOIN"; null or
		// empty gives false.
		return !TextUtils.isEmpty(type) && type.contains("MOBILE_QCOIN");
	}

	static void fillSmsCode(QcoinActivity activity, String code) {
		Toast.makeText(activity.activity,
				Res.getString(StringKeys.sms_auto_input), Toast.LENGTH_SHORT)
				.show();
		// The toast always shows, but the code is filled in only when the reset panel exists and
		// is on screen, so an SMS that arrives after leaving the panel changes nothing there.
		if (activity.resetPanel != null
				&& activity.resetPanel.getRootLayout().isShown()) {
			activity.resetPanel.onIdentifyReceived(code);
		}
	}

	static void onSmsRequestFailed(QcoinActivity activity) {
		Toast.makeText(activity.activity,
				Res.getString(StringKeys.request_sms_failed),
				Toast.LENGTH_SHORT).show();
		if (activity.resetPanel != null
				&& activity.resetPanel.getRootLayout().isShown()) {
			activity.resetPanel.onIdentifyFailed();
		}
	}

	static void onSmsRequestSucceeded(QcoinActivity activity) {
		Toast.makeText(activity.activity,
				Res.getString(StringKeys.request_sms_success),
				Toast.LENGTH_SHORT).show();
		// Same guard as fillSmsCode. The panel then gets the sent notice, the expected code length
		// (possibly still -1) and starts its countdown.
		if (activity.resetPanel != null
				&& activity.resetPanel.getRootLayout().isShown()) {
			activity.resetPanel.showIdentifySent();
			activity.resetPanel.setIdentifyLength(activity.smsCodeLength);
			activity.resetPanel.startCountdown();
		}
	}

	public final void showNoticeAndFinish(String message) {
		showNoticeDialog(message, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogUtil.e(TAG, "finalize");
	}

	private void showLoading() {
		// Built lazily and reused. While it is shown, onKeyDown swallows Back.
		if (loadingPanel == null) {
			loadingPanel = new LoadingPanel(activity);
		}
		pageController.showOverlay(loadingPanel, true);
	}

	/**
	 * Tracks whether smsReceiver is currently registered, so registering and unregistering each
	 * run once per pairing.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = QcoinActivity.this;
		intent = getIntent();
		// no title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initialize utils
		ScreenUtil.lockOrientation(activity);
		ScreenUtil.initDensity(activity);
		LogUtil.d(TAG, "Resolution: " + ScreenUtil.getScreenWidth(activity) + "*"
				+ ScreenUtil.getScreenHeight(activity));
		// 加载资源文件夹，可以改成自定义的路径，但是一定要注意这个路径最后必须加上"/"，完整的资源必须放在这里
		Bundle b = intent.getExtras();
		// An optional resource folder. A missing trailing separator is added, so "res/skin"
		// becomes "res/skin/" where the separator is "/", and the result replaces AppInfo.resDir.
		// An empty or absent value keeps the existing AppInfo.resDir.
		String resourceDir = b.getString("basefolder_load");
		if (!TextUtils.isEmpty(resourceDir)) {
			if (!resourceDir.endsWith(File.separator)) {
				resourceDir += File.separator;
			}
			AppInfo.resDir = resourceDir;
		}
		LogUtil.d(TAG, "onCreate() --> res dir = " + AppInfo.resDir);
		// get parameters
		String token = intent.getStringExtra("token");
		String seckey = intent.getStringExtra("seckey");
		orderParams = new OrderParams(token, seckey);
		imageLoader = DrawableLoader.getInstance(activity);
		activity.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(240, 240, 240)));

		requestThreads = new ArrayList();

		pageController = new PageController(activity, this);
		// The controller's root layout becomes the content view before any request, so pages and
		// overlays have somewhere to go when callbacks arrive.
		activity.setContentView(pageController.rootLayout);
		LinkedHashMap params = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		// MD5 over "token=<token>&ts=<ts>" with secKey appended directly. For token T and ts
		// 12345, the hashed text is "token=T&ts=12345" followed by secKey. The same token and ts
		// are sent alongside the signature.
		String sign = MD5.getMD5("token=" + orderParams.token + "&ts=" + ts
				+ orderParams.secKey);

		params.put("token", orderParams.token);
		params.put("ts", ts);
		params.put("sign", sign);

		HttpLoadThread task = new HttpCreater().create(activity, HttpRequestMode.POST,
				"https://api.wallet.example/securePay/getOrder", params, null,
				orderCallback);
		requestThreads.add(task);
		task.start();

		// A new instance starts with no receiver counted as registered.
		receiverRegistered = false;
	}

	public final void handleStatusCode(String statusCodeV2, String statusCode, String info) {

		// An empty V2 code falls back to statusCode. Then "2" shows the notice dialog with finish
		// false, "3" with finish true, and "1" only a toast; any other code shows nothing.
		if (TextUtils.isEmpty(statusCodeV2)) {
			statusCodeV2 = statusCode;
		}
		// whether show confirm dialog or not
		if (statusCodeV2.equals("2")) {
			showNoticeDialog(info, false);
		} else if (statusCodeV2.equals("3")) {
			showNoticeDialog(info, true);
		} else if (statusCodeV2.equals("1")) {
			Toast.makeText(QcoinActivity.this, info, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the qcoin panel reacts: it is refreshed first and then given the new configuration.
		if ("MOBILE_QCOIN".equals(pageController.payView.payType)) {
			pageController.payView.qcoinPanel.refresh();
			pageController.payView.qcoinPanel.applyConfiguration(newConfig);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroyControl");
		// Only threads still alive are cancelled; finished ones are dropped when the list is
		// cleared.
		for (HttpLoadThread httpLoadThread : (ArrayList<HttpLoadThread>) requestThreads) {
			// only cancel the threads that are still running
			LogUtil.d(TAG, "task" + httpLoadThread.getId() + "   alive = "
					+ httpLoadThread.isAlive());
			if (httpLoadThread.isAlive()) {
				httpLoadThread.cancel();
			}
		}
		requestThreads.clear();
		// Also unregisters the SMS receiver if it is still registered, covering a reset panel that
		// was never closed.
		myUnRegisterBroadcast();
		DrawableCache cache = DrawableLoader.cache;
		// The cache is trimmed while DrawableLoader.cache still points at it; the static fields
		// are cleared only afterwards, so this order must stay.
		if (cache.memoryCache != null) {
			cache.memoryCache.trimToSize(-1);
			LogUtil.d("ImageCache", "Memory cache cleared");
		}
		DrawableLoader.lock = null;
		DrawableLoader.instance = null;
		DrawableLoader.cache = null;

		Runtime.getRuntime().gc();
		LogUtil.e(TAG, "attemp to gc");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "Key Down!, keyCode = " + keyCode);
		// Back goes to the first visible element in this order. The loading panel and notice
		// dialog swallow it; the pay panel goes back; the reset panel calls resetIdentifyState.
		// The info dialog, list and exit dialog hide the overlay, and the home view asks to exit.
		// Only when none matches does the default handling run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (loadingPanel != null && loadingPanel.isShown()) {
				return true;
			}

			if (payPanel != null && payPanel.getRootLayout() != null
					&& payPanel.getRootLayout().isShown()) {
				payPanel.goBack();
				return true;
			}
			if (resetPanel != null && resetPanel.getRootLayout() != null
					&& resetPanel.getRootLayout().isShown()) {
				resetPanel.resetIdentifyState();
				return true;
			}
			if (noticeDialog != null && noticeDialog.isShown()) {
				return true;
			}

			if (infoDialog != null && infoDialog.isShown()) {
				pageController.hideOverlay();
				return true;
			}

			if (listView != null && listView.isShown()) {
				pageController.hideOverlay();
				return true;
			}
			if (exitDialog != null && exitDialog.isShown()) {
				pageController.hideOverlay();
				return true;
			}
			if (pageController != null && pageController.homeView != null
					&& pageController.homeView.isShown()) {
				showExitDialog();
				return true;
			}
			if (pageController != null
					&& (pageController.resultPage != null && pageController.resultPage.rootView
							.isShown())) {
				// On the result page, result code 100 is set before the default Back handling
				// runs.
				activity.setResult(100);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void showExitDialog() {
		if (exitDialog == null) {
			// Built once. Confirm and close share a NoticeListener created with true, and the
			// other button gets one created with false.
			exitDialog = new NoticeDialog(activity, "img_error.png",
					Res.getString(StringKeys.confirm) // sure
					, Res.getString(StringKeys.cancel) // cancle
			);
			exitDialog.setMessage(Res.getString(StringKeys.dialog_exit));
			NoticeListener confirm = new NoticeListener(this, true);
			exitDialog.setOnConfirmClick(confirm);
			exitDialog.setOnCloseClick(confirm);
			exitDialog.setOnButtonClick(new NoticeListener(this, false));
		}

		pageController.showOverlay(exitDialog, false);
	}

	@Override
	public final void closePanel(String panelName) {
		PPUtils.hideKeyboard(activity);
		// back to repay page
		if (panelName.equals(SetPwdPanel.class.getName())) {
			pageController.closePage();

		} else
		// back to entrance page
		if (panelName.equals(PayPasswordResetPage.class.getName())) {
			pageController.closePage();
			// unregister registered listener
			if (!TextUtils.isEmpty(order.userBindPhone)) {
				myUnRegisterBroadcast();
			}
		}

	}

	@Override
	public final void showResetPanel(String panelName, String username, String phone,
			String question, String questionDesc, View sendCodeBtn) {

		if ("MOBILE_QCOIN_RESET".equals(panelName)) {
			// show new window
			if (resetPanel == null) {
				// Created on the first call only; later calls reuse it and ignore new username,
				// phone and question arguments.
				resetPanel = new PayPasswordResetPage(activity, username,
						phone, question, questionDesc, this);
				resetPanel.getRootLayout().setLayoutParams(
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT));

			}

			pageController.showPage(resetPanel.getRootLayout());
			if (!TextUtils.isEmpty(phone)) {
				// register the broadcast
				LogUtil.e(TAG, "showNewWindow user_bindphone is not empty.");
				// Registered after the page is shown and only when a phone is given, so an
				// incoming SMS can fill in the code.
				myRegitsterBroadcast();
			}
			sendCodeBtn.setEnabled(true);
		}

	}

	private void myRegitsterBroadcast() {
		LogUtil.d(TAG, "enter myRegitsterBroadcast()");
		// instantiation and register broadcast receivers.
		if (smsReceiver == null) {
			try {
				// If construction throws, smsReceiver stays null, the next block skips
				// registration, and a later call tries again.
				smsReceiver = new SmsReceiver(this);
			} catch (Exception e) {
				LogUtil.e(TAG, "new MessageReceivedManager failed.");
			}
		}

		// The flag stops the same receiver from being registered twice when the reset page is
		// shown again.
		if (smsReceiver != null && !receiverRegistered) {
			try {
				registerReceiver(smsReceiver, new IntentFilter(
						"android.provider.Telephony.SMS_RECEIVED"));
				receiverRegistered = true;
				LogUtil.e(TAG, "register MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.e(TAG, "register MessageReceivedManager failed.");
			}
		}

	}

	private void myUnRegisterBroadcast() {
		LogUtil.d(TAG, "enter myUnRegisterBroadcast()");
		// unRegister broadcast
		if (smsReceiver != null && receiverRegistered) {
			try {
				unregisterReceiver(smsReceiver);
				// Dropping the receiver means the next registration builds a fresh one. If
				// unregisterReceiver throws, both fields keep their values.
				smsReceiver = null;
				receiverRegistered = false;
				LogUtil.e(TAG, "unregister MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.e(TAG, "unregister MessageReceivedManager failed.");
			}
		}

	}

	@Override
	public final void requestPay(View view, String panelName, String payPassword) {
		if ("MOBILE_QCOIN".equals(panelName)) {
			PPUtils.hideKeyboard(activity);

			// The triggering view goes to the callback, and loading is shown before the request is
			// sent.
			PayResultCallback payCallback = new PayResultCallback(this, view);

			OrderRequest request = new OrderRequest(activity, payCallback);
			// show loading
			showLoading();

			HttpLoadThread task = request.send(payPassword, orderParams.token,
					orderParams.secKey);

			requestThreads.add(task);
			task.start();
		}

	}

	@Override
	public final void requestSmsCode(String panelName, String phone) {
		if ("MOBILE_QCOIN_RESET".equals(panelName)) {
			if (resetPanel != null) {
				// Disabled first, so the button cannot be pressed again while this request is
				// built and sent.
				resetPanel.disableIdentifyButton();
			}
			SmsCodeRequest request = new SmsCodeRequest(this, smsCallback);
			SmsMode mode = SmsMode.reset_qcoin_paypwd;
			String token = orderParams.token;
			String secKey = orderParams.secKey;
			HashMap params = new HashMap();
			LogUtil.e(request.tag, "requstSendSMSCode, enter request.");
			if (TextUtils.isEmpty(phone)) {
				LogUtil.e(request.tag, "requstSendSMSCode, phone is empty!");
			}
			params.put("token", token);
			params.put("phone", phone);
			// The service name sent follows the mode; a mode not listed here leaves
			// request.service as it was and only logs.
			if (mode == SmsMode.pay) {
				request.service = "pay";
			} else if (mode == SmsMode.bindphone) {
				request.service = "user_bindphone";
			} else if (mode == SmsMode.avoid_smscode_amt) {
				request.service = "avoid_smscode_amt";
			} else if (mode == SmsMode.set_qcoin_paypwd) {
				request.service = "set_qcoin_paypwd";
			} else if (mode == SmsMode.reset_qcoin_paypwd) {
				request.service = "reset_qcoin_paypwd";
			} else {
				LogUtil.e(request.tag, "reqestSendSMSCode, sendmode not defined!");
			}
			params.put("service", request.service);
			params.put("ts", "" + System.currentTimeMillis());
			params.put("version", AppInfo.version);
			// The signature is computed from the params already in the map plus secKey, and only
			// then added to the map.
			params.put("sign", PPUtils.sign(params, secKey));
			HttpLoadThread task = new HttpCreater().create(request.context, HttpRequestMode.POST,
					"https://api.wallet.example/securePay/sendSMSCode", params,
					null, request.callback);
			requestThreads.add(task);
			task.start();
		}
	}

	@Override
	public final void showPayPanel(String panelName, String logName, View view) {
		if ("MOBILE_QCOIN".equals(panelName)) {
			// A new panel is built on every call, unlike the reset page, which is reused.
			payPanel = new SetPwdPanel(activity, logName, this);
			payPanel.getRootLayout().setLayoutParams(
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));
			pageController.showPage(payPanel.getRootLayout());
			view.setEnabled(true);
		}

	}
	@Override
    public final void resetPasswordBySms(String payPwd, String smsCode){
        ResetPasswordRequest request=new ResetPasswordRequest(QcoinActivity.this, resetCallback);
        showLoading();
        // The SMS code is passed before the password here, the reverse of this method's own
        // parameter order.
        HttpLoadThread task=request.resetBySms(smsCode, payPwd, orderParams.token, orderParams.secKey);
        requestThreads.add(task);
        task.start();
	}

	@Override
	public final void resetPasswordByQuestion(String payPwd, String question, String answer) {
		ResetPasswordRequest request = new ResetPasswordRequest(QcoinActivity.this, resetCallback);
		showLoading();
		HttpLoadThread task = request.resetByQuestion(payPwd, question, answer,
				orderParams.token, orderParams.secKey);
		requestThreads.add(task);
		task.start();
	}

	@Override
	public final void initPayPassword(String loginPwd, String payPwd, String question, String answer) {
		PPUtils.hideKeyboard(activity);
		showLoading();
		LinkedHashMap params = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		AesCipher ac;

		String pwdEncrypt = "";
		String pwdOEncrypt = "";
		String pwdRemember = "";
		String answerEncrypt = "";

		try {
			// secKey is split into its first 16 characters and the remainder for AesCipher; a
			// secKey shorter than 16 characters makes substring throw.
			ac = new AesCipher(orderParams.secKey.substring(0, 16),
					orderParams.secKey.substring(16, orderParams.secKey.length()),
					"AES/CBC/PKCS5Padding");
			pwdRemember = Base64Coder.encode(ac.encrypt(ByteCodec.decode(loginPwd)));
			// The pay password and the answer are encrypted with the fixed prefix string;
			// "paypwdo" carries the pay password encrypted without it.
			byte[] encryptedPayPwd = ac.encrypt(ByteCodec.decode("SALT_PLACEHOLDER" + payPwd));

			pwdOEncrypt = Base64Coder.encode(ac.encrypt(ByteCodec.decode(payPwd)));
			pwdEncrypt = Base64Coder.encode(encryptedPayPwd);
			answerEncrypt = Base64Coder.encode(ac.encrypt(ByteCodec
					.decode("SALT_PLACEHOLDER" + answer)));
		} catch (Exception e) {
			// Any exception is only logged, and the request still goes out with the fields not yet
			// set left as empty strings.
			LogUtil.e(TAG, "Execption", e);
		}

		params.put("answer", answerEncrypt);
		params.put("loginpwd", pwdRemember);
		params.put("paypwd", pwdEncrypt);
		params.put("paypwdo", pwdOEncrypt);
		params.put("question", question);
		params.put("token", orderParams.token);
		params.put("ts", ts);
		// Added last, after being computed from the params put so far and secKey.
		params.put("sign", PPUtils.sign(params, orderParams.secKey));
		HttpLoadThread task = new HttpCreater().create(activity, HttpRequestMode.POST,
				"https://api.wallet.example/securePay/initQidPaypwd", params, null,
				new SafeQuestionCallback(this, question));
		requestThreads.add(task);
		task.start();
	}
	
	public final void showNoticeDialog(String message, boolean finish) {
		// Built once with an empty cancel text. Message, title and listeners are reset on every
		// call, so the finish flag of the latest call wins.
		if (noticeDialog == null) {
			noticeDialog = new NoticeDialog(activity, "img_error.png",
					Res.getString(StringKeys.confirm) // sure
					, "" // cancel
			);
		}

		noticeDialog.setMessage(message);
		noticeDialog.setTitle(Res.getString(StringKeys.app_title));
		NoticeListener confirm = new NoticeListener(this, finish);
		noticeDialog.setOnButtonClick(confirm);
		noticeDialog.setOnCloseClick(confirm);

		pageController.showOverlay(noticeDialog, true);
	}
}

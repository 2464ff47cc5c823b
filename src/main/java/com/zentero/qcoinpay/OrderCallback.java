/*
 * Handles the server's answer to the order request and, on success, sets up the Q-coin payment
 * screen. The callback is called with a status code and the parsed JSON. A known error code shows
 * its notice and finishes the activity. A success code copies the record fields into an OrderModel
 * and stores it on the activity, then checks the signature and the supported payment type. Only
 * after those checks does it fill in the product name and build the payment panel, the amount row
 * and the version label. The loading view is hidden at the end on every path.
 */
package com.zentero.qcoinpay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback passed to the HTTP loader for the order request; it holds no state beyond the activity
 * it updates.
 */
final class OrderCallback implements HttpLoaderCallback {
	
	/**
	 * The activity whose order, page controller and notice methods the callback uses.
	 */
	final QcoinActivity activity;
	
	OrderCallback(QcoinActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Runs once per finished request, with what as the loader's status code and data as the parsed
	 * body, which may be null.
	 */
	@Override
	public final void callback(int what, JSONObject data) {
		// Each listed error code shows the notice string named after it and finishes the activity;
		// -1 does nothing, so only the loading view is hidden.
		if (what == 6) {
			activity.showNoticeAndFinish(Res
					.getString(StringKeys.net_handshake_ex));
		} else if (what == 2) {
			activity.showNoticeAndFinish(Res
					.getString(StringKeys.net_io));
		} else if (what == 3) {
			activity.showNoticeAndFinish(Res
					.getString(StringKeys.net_timeout));
		} else if (what == 5) {
			activity.showNoticeAndFinish(Res
					.getString(StringKeys.net_ex));
		} else if (what == 4) {
			activity.showNoticeAndFinish(Res
					.getString(StringKeys.net_nullpointer));
		} else if (what == -1) {
			//未定义网络异常
		} else if (what == 1) {
			// Every record field goes in here as a string, even fields the model does not keep, so
			// verifySign checks the full record and not just the mapped subset.
			HashMap<String, String> params = new HashMap<String, String>();

			OrderModel model = null;
			String msg = null;
			// With data null, both model and msg stay null, so the generic pay_fail notice is
			// shown below.
			if (data != null) {
				LogUtil.e("getOrderCallback", data.toString());
				String resultCode = null;
				try {
					// getString throws if either key is missing; the catch leaves resultCode null,
					// which blocks the success path, while msg keeps any value read before the
					// throw.
					resultCode = data.getString("result_code");
					msg = data.getString("result_msg");
				} catch (JSONException e) {
					LogUtil.e("QcoinActivity", "JSONException", e);
				}
				// Only result code "0000" builds a model. Any other code, such as "1001", falls
				// through with model null and shows result_msg when one was sent.
				if (resultCode != null && "0000".equals(resultCode)) {
					try {
						model = new OrderModel();
						JSONObject rec = data.getJSONObject("record");
						LogUtil.e("OrderModel",rec.toString());
						// Keys come in the JSON object's own iteration order, and unrecognised
						// keys are skipped by the if chain but still land in params.
						Iterator<String> keyIter = rec.keys();
						while (keyIter.hasNext()) {
							String key = keyIter.next();
							String value = rec.getString(key);
							params.put(key, value);
							if ("support_bank".equals(key)) {
								model.supportBank = value;
							}else if("needLogin".equals(key)){
								model.needLogin = value;
							}else if("logged".equals(key)){
								model.logged = value;
							}else if("logName".equals(key)){
								model.logName = value;
							}else if("ts".equals(key)){
								model.ts = value;
							}else if("product_name".equals(key)){
								model.productName = value;
							}else if("rec_amount".equals(key)){
								model.recAmount = value;
							}else if("mer_display_name".equals(key)){
								model.merDisplayName = value;
							}else if("sign".equals(key)){
								model.sign = value;
							}else if("card_pay_type".equals(key)){
								model.cardPayType = value;
							}else if("balance".equals(key)){
								model.balance = value;
							}else if("haspaypwd".equals(key)){
								model.hasPayPwd = value;
							}else if("user_bindphone".equals(key)){
								model.userBindPhone = value;
							}else if("question_key".equals(key)){
								model.questionKey = value;
							}else if("question_desc".equals(key)){
								model.questionDesc = value;
							}

						}
						// The model is stored on the activity before the signature check, but only
						// if every field read without error.
						activity.order = model;
					} catch (JSONException e) {
						LogUtil.e("QcoinActivity", "JSONException", e);
						// A malformed record, for example one whose "record" key is missing, drops
						// the partly filled model, so the failure notice is shown instead.
						model = null;
					}
				}
			}

			// An empty or missing server message is replaced with the local pay_fail text, so the
			// notice is never blank.
			if (model == null) {
				String error = Res.getString(StringKeys.pay_fail);
				if (msg == null || "".equals(msg)) {
					msg = error;
				}
				activity.showNoticeAndFinish(msg);
			} else {
				// The signature is checked first and the supported-bank value second; failing
				// either one shows its own notice and finishes.
				if (QcoinActivity.verifySign(activity, params)) {
					if (QcoinActivity
							.isQcoinPay(model.supportBank)) {
						//初始化订单信息
						activity.pageController.header.productNameView.setText(model.productName);
						activity.pageController.payView.order = model;
						PayModeView payView = activity.pageController.payView;
						// The panel is rebuilt only when the pay type changes, so a second success
						// callback while Q-coin is already showing leaves the current views alone.
						if (payView.payType == null || !payView.payType.equals("MOBILE_QCOIN")) {
							payView.payType = "MOBILE_QCOIN";
							// Every child is cleared, which is why the version label is added
							// again further down even when it already exists.
							payView.container.removeAllViews();
							RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							if ("MOBILE_QCOIN".equals("MOBILE_QCOIN")) {
								QcoinPanel panel = payView.qcoinPanel;
								OrderModel order = payView.order;
								// The panel's scroll view, content column and amount row are built
								// only once, on first use; later callbacks reuse them and only
								// change the shown state.
								if (panel.contentLayout == null) {
									panel.order = order;
									// panel.padding is set here before applyConfiguration runs, so
									// any layout that method does can use it.
									panel.padding = PPUtils.dpToPx(panel.activity, 3);
									int padding = PPUtils.dpToPx(panel.activity, 15);
									ScrollView scroller = new ScrollView(panel.activity);
									RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
									scrollParams.setMargins(0, PPUtils.dpToPx(panel.activity, 10), 0, 0);
									panel.rootLayout.addView(scroller, scrollParams);
									RelativeLayout layout = new RelativeLayout(panel.activity);
									scroller.addView(layout);
									panel.contentLayout = new LinearLayout(panel.activity);
									panel.contentLayout.setOrientation(LinearLayout.VERTICAL);
									panel.contentLayout.setPadding(padding, 0, padding, padding);
									RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									// The content column is added before floatView so that
									// floatView is drawn above it inside the same RelativeLayout.
									layout.addView(panel.contentLayout, contentParams);
									layout.addView(panel.floatView);
									panel.applyConfiguration(panel.activity.getResources().getConfiguration());
									LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									panel.contentLayout.addView(panel.infoView, infoParams);
									ImageView line = new ImageView(panel.activity);
									line.setScaleType(ImageView.ScaleType.FIT_XY);
									panel.themeResources.setImage(line, "img_line.png");
									panel.contentLayout.addView(line, new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
									LinearLayout amountLayout = new LinearLayout(panel.activity);
									amountLayout.setOrientation(LinearLayout.HORIZONTAL);
									TextView amountLabel = new TextView(panel.activity);
									amountLabel.setTextColor(0xFF333333);
									amountLabel.setTextSize(20);
									amountLabel.setText(Res.getString(StringKeys.pay_amount));
									amountLayout.addView(amountLabel);
									TextView amountValue = new TextView(panel.activity);
									amountValue.setSingleLine();
									amountValue.setTextColor(0xFFD90000);
									amountValue.setTextSize(20);
									// The amount is shown as the server's rec_amount string
									// without any formatting.
									amountValue.setText(panel.order.recAmount);
									amountLayout.addView(amountValue);
									TextView amountUnit = new TextView(panel.activity);
									amountUnit.setTextColor(0xFF333333);
									amountUnit.setTextSize(20);
									amountUnit.setText(Res.getString(StringKeys.tip_yuan));
									amountLayout.addView(amountUnit);
									LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
											panel.amountWidth, LayoutParams.WRAP_CONTENT);
									amountParams.gravity = Gravity.CENTER_HORIZONTAL;
									amountParams.topMargin = PPUtils.dpToPx(panel.activity, 12);
									panel.contentLayout.addView(amountLayout, amountParams);
									panel.actionLayout = new LinearLayout(panel.activity);
									LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									actionParams.topMargin = PPUtils.dpToPx(panel.activity, 12);
									actionParams.gravity = Gravity.CENTER_HORIZONTAL;
									panel.contentLayout.addView(panel.actionLayout, actionParams);
								}
								// balance must parse as a float. A balance of "0.00" shows state
								// 2. A nonzero balance without a pay password ("N") shows state 1.
								// A balance that is nonzero with a password set shows state 0 when
								// isBalanceEnough is true, and state 2 otherwise.
								if (Float.parseFloat(payView.order.balance) != 0.0F) {
									if (!payView.order.hasPayPwd.equals("Y")) {
										payView.qcoinPanel.showState(1);
									} else if (payView.isBalanceEnough()) {
										payView.qcoinPanel.showState(0);
									} else {
										payView.qcoinPanel.showState(2);
									}
								} else {
									payView.qcoinPanel.showState(2);
								}
								// The panel's root goes into the container only after its state is
								// chosen, and it fills the container.
								payView.container.addView(payView.qcoinPanel.rootLayout, panelParams);
							}
							// The version label and its bottom-right placement are created once,
							// with a fresh view id, and then reused.
							if (payView.versionView == null) {
								payView.versionView = new TextView(payView.activity);
								payView.versionView.setId(PPUtils.nextId());
								payView.versionView.setSingleLine();
								payView.versionView.setTextColor(0xFF333333);
								payView.versionView.setTextSize(10);
								payView.versionView.setText(Res.getString(StringKeys.version_start) + AppInfo.version);
								int rightMargin = PPUtils.dpToPx(payView.activity, 15);
								payView.versionParams = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								// -1 is the value RelativeLayout uses as "true" for a verb rule
								// such as ALIGN_PARENT_BOTTOM.
								payView.versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
								payView.versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
								payView.versionParams.rightMargin = rightMargin;
							}
							// The label is re-added after each rebuild, because removeAllViews
							// above took it out of the container.
							payView.container.addView(payView.versionView, payView.versionParams);
						}

					} else {
						activity.showNoticeAndFinish(Res
								.getString(StringKeys.error_nosupport));
					}
				} else {
					activity.showNoticeAndFinish(Res
							.getString(StringKeys.dialog_vertify_failed));
				}
			}

		}
		// Runs for every status code, including -1 and the failure paths that finish the activity.
		activity.pageController.loadingView.setVisibility(View.GONE);
	}
}

/*
 * Exercises the pay flows the game reaches through InvokeActivity and Execute with the pay codes.
 * The flows are the pay center's channels, SMS pay, bank-card, credit, recharge-card, coin and
 * wallet pay. A typical test signs in, runs the prefetch that loads the pay settings and bound
 * cards, and opens the pay center. It then drives the UI by shown text and hint, and checks the
 * order recorded through StubAdmin, the SMS sent through ShadowSmsManager and the JSON answer in
 * events. Other tests call the SDK's checkers, formatters and tasks directly to pin single rules.
 * Static SDK state is reset before each test, and the SDK is shut down after it so the polling
 * that the prefetch starts does not run on.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchTaskModule;
import com.qihoo.gamecenter.sdk.pay.res.CardNumberFormatter;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;
import com.qihoo.gamecenter.sdk.pay.ui.SmsPayChecker;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.zentero.qcoinpay.QcoinActivity;

import backend.StubAdmin;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The pay part as the game reaches it: InvokeActivity / Execute with the pay codes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ExtensionTestBase {

	/**
	 * The SMS billing identifiers passed as cp_id, cp_serviceid and consumer_code; they are also
	 * copied into the expected SMS text.
	 */
	private static final String CP_ID = "701234", SERVICE_ID = "000070123456", CONSUMER_CODE = "000070123001";

	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	@Before
	public void resetSdkState() throws Exception {
		// the SDK's statics outlive a test: the session, the bound cards, the singletons holding an old Context
		// (the prefetch starts the system-message polling)
		AccountState.clear();
		CreditConfig.clear();
		// SMS pay is off unless a test turns it on, either by parsing a config with can_use_sms 1
		// or by a prefetch that returns it.
		PayConfig.parseConfig("{\"error_code\":0,\"can_use_sms\":0}");
		// Drops the cached pay-type request so one test's channel list cannot answer the next.
		TestKit.clearStatics(PayTypeUtils.class, "typeRequest");
		TestKit.resetSingletons(DrawableLoader.class, PlanningManager.class, SystemMessageMgr.class);
	}

	@After
	public void endSdk() throws Exception {
		// stops the system-message polling and its watch thread that the prefetch started
		call("Destory");
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void payCenterListsTheServersChannelsAndAnswersTheGameWhenClosed() throws Exception {
		// The server lists three channels; only two of them are expected in the pay center.
		StubAdmin.post("paytypes", "records", "[{\"bank_code\":\"zfb\",\"name\":\"支付宝钱包\",\"action_text\":\"去支付宝付款\"},"
				+ "{\"bank_code\":\"MOBILE_CARD\",\"name\":\"手机充值卡\"},{\"bank_code\":\"WEIXIN\",\"name\":\"微信支付\"}]");
		String token = login("20070001");
		Activity pay = invokePay(token, "20070001", "600");

		// the pay center first lists the built-in channels, then the server's ones the SDK knows
		assertNotNull(TestKit.await(() -> find(pay, "支付宝钱包"), 10000));
		assertNotNull(find(pay, "手机充值卡"));
		// With a server list present, the built-in bank-card channel is not shown.
		assertNull(find(pay, "银行卡"));
		assertNull(find(pay, "微信支付"));
		assertNotNull(find(pay, "商品：金币"));
		// Amount 600 fen is displayed as 6.00元.
		assertNotNull(find(pay, "支付金额：6.00元"));

		// without the Alipay app the payment fails, the player stays in the pay center
		click(pay, "支付宝钱包");
		click(pay, "去支付宝付款");
		// No Alipay package is installed here, unlike the test that installs one, so the pay stops
		// with the install notice.
		assertNotNull(TestKit.await(() -> find(pay, "支付失败"), 3000));
		assertNotNull(find(pay, "为保证您的交易安全，需要您安装支付宝后才能进行付款。"));
		click(pay, "确定");
		assertNull(find(pay, "支付失败"));
		click(pay, "关闭");
		awaitEvent(1000);
		// Closing after a failed pay answers code 1 (未成功).
		assertEquals("[InvokeActivity:{\"error_code\":\"1\",\"error_msg\":\"未成功\",\"content\":\"\"}]", events.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void smsPanelSendsTheBillingSmsAndAnswersInProgress() throws Exception {
		String token = smsUser("20070002");
		// The SMS extras make the container open the SMS panel rather than the pay center.
		Activity pay = invokePay(token, "20070002", "600", smsExtras());

		assertNotNull(TestKit.await(() -> find(pay, "立即支付"), 3000));
		assertNotNull(find(pay, "游戏：三国"));
		assertNotNull(find(pay, "道具：金币 X 1"));
		click(pay, "立即支付");

		// the order is made, the SMS goes to the billing number; the order stays unpaid and the poll gives up
		ShadowSmsManager.TextSmsParams sms = TestKit.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), 10000);
		assertNotNull(sms);
		JSONObject order = StubAdmin.post("orders", "qid", "20070002").getJSONArray("orders").getJSONObject(0);
		assertEquals("106588992", sms.getDestinationAddress());
		// The SMS body is a fixed prefix, the three billing ids, fixed digits and the order id
		// zero-padded to 16 digits, so order 42 ends in 0000000000000042.
		assertEquals("12" + CP_ID + SERVICE_ID + CONSUMER_CODE + "1000" + "000000000000" + "000000"
				+ String.format("%016d", order.getLong("order_id")), sms.getText());
		assertFalse(order.getBoolean("paid"));
		// The result poll gives up after the order stays unpaid, up to the 25000 limit; confirming
		// answers -2 (支付进行中).
		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void closingTheSmsPanelAsksThenAnswersCancel() throws Exception {
		String token = smsUser("20070003");
		Activity pay = invokePay(token, "20070003", "600", smsExtras());
		assertNotNull(TestKit.await(() -> find(pay, "关闭"), 3000));
		click(pay, "关闭");
		// Closing asks for confirmation first, and only 退出 answers -1 and finishes.
		assertNotNull(find(pay, "支付尚未完成，您确认退出此次支付吗？"));
		click(pay, "退出");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-1\",\"error_msg\":\"支付取消\",\"content\":\"\"}]", events.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void executeSmsPaySendsTheSmsAndAnswersInProgress() throws Exception {
		String token = smsUser("20070004");
		List<Object> args = new ArrayList<Object>();
		// Execute takes the same typed triples as InvokeActivity but runs without UI, answering
		// under the Execute name.
		for (Object a : new Object[] { ArgType.INT, "function_code", ModuleTable.SMS_PAY, ArgType.STRING, "access_token",
				token, ArgType.STRING, "qihoo_user_id", "20070004", ArgType.STRING, "amount", "200",
				ArgType.STRING, "product_name", "钻石" })
			args.add(a);
		for (Object a : smsExtras())
			args.add(a);
		call("Execute", args.toArray());
		awaitEvent(10000);

		assertEquals("[Execute:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
		// The order keeps the amount and product passed to Execute, and the SMS ends with its
		// padded id.
		JSONObject order = StubAdmin.post("orders", "qid", "20070004").getJSONArray("orders").getJSONObject(0);
		assertEquals("200", order.getString("amount"));
		assertEquals("钻石", order.getString("product_name"));
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
				.endsWith(String.format("%016d", order.getLong("order_id"))));
	}

	@Test
	public void alipayTakesTheOrderToTheAlipayAppWhichLeavesItUnpaid() throws Exception {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// With the Alipay package installed, the pay is handed to that app instead of showing the
		// install notice.
		shadowOf(game.getPackageManager()).installPackage(alipay);
		Activity pay = payCenter("20070011", "600");
		click(pay, "支付宝");
		click(pay, "去支付宝付款");

		// the order is made, its pay data goes to the Alipay app, which answers that the player left without paying
		assertNotNull(TestKit.await(() -> find(pay, "充值未成功，请返回游戏重新下单"), 5000));
		JSONObject order = onlyOrder("20070011");
		assertEquals("zfb", order.getString("bank_code"));
		assertEquals("600", order.getString("amount"));
		// The pay string the task logs carries the order id, the product as subject and the amount
		// converted to yuan (600 fen becomes 6.00).
		assertTrue(logged("AlipayPayTask", "pay service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&out_trade_no=\""
				+ order.getString("order_id") + "\"&subject=\"金币\"&total_fee=\"6.00\""));
		click(pay, "确定");
		click(pay, "关闭");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"1\",\"error_msg\":\"未成功\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void bankCardIsCheckedThenPaysAfterTheSmsCodeAndIsBound() throws Exception {
		Activity pay = payCenter("20070012", "600");
		// Card 6222021234567894 passes the local number check; the server names its bank and type
		// before the holder fields appear.
		type(pay, "请输入银行卡号", "6222021234567894");
		click(pay, "下一步");
		assertNotNull(TestKit.await(() -> find(pay, "工商银行 储蓄卡"), 5000));
		type(pay, "持卡人姓名", "张三");
		type(pay, "持卡人身份证号", "420106198205192017");
		type(pay, "银行预留手机号", "13900000012");
		click(pay, "立即支付");

		// the SMS code is asked for the card's phone; a wrong one is refused, the right one submits the order,
		// which stays unpaid
		assertNotNull(TestKit.await(() -> find(pay, "60秒重新获取"), 5000));
		assertNotNull(find(pay, "校验码已发送至手机 139****0012"));
		String code = smsCode("13900000012");
		// Changes only the first digit, to 0 if it was 9 and otherwise to 9, so the code is always
		// wrong without changing its length.
		type(pay, "请输入校验码", (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		click(pay, "确认支付");
		assertNotNull(TestKit.await(() -> find(pay, "校验码错误，请重新输入"), 5000));
		type(pay, "请输入校验码", code);
		click(pay, "确认支付");
		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		// Even after the right code the order stays unpaid, so the poll times out.
		assertFalse(onlyOrder("20070012").getBoolean("paid"));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());

		// the card is bound: the next prefetch brings it
		new PrefetchTaskModule().dispatch(game, null, null);
		BindCardInfo card = TestKit.await(() -> CreditConfig.getBindCards().isEmpty() ? null : (BindCardInfo) CreditConfig.getBindCards().get(0), 5000);
		assertEquals("7894", card.getCardLastNo());
		assertEquals("13900000012", card.getCardPhone());
	}

	@Test
	public void boundCardPaysFromTheQuickPayPanel() throws Exception {
		String token = login("20070013");
		// An empty server list keeps only the built-in channels.
		StubAdmin.post("paytypes", "records", "[]");
		StubAdmin.post("card", "qid", "20070013", "bindid", "B13", "cardlastno", "4321", "bank", "招商银行", "banktype",
				"CMB", "cardtype", "DEBIT_QUICKPAY");
		// The bound card has to be in CreditConfig before the pay center opens, or the quick-pay
		// panel with 尾号4321 is not shown.
		prefetch();
		Activity pay = invokePay(token, "20070013", "600");

		assertNotNull(TestKit.await(() -> find(pay, "招商银行储蓄卡 尾号4321"), 5000));
		assertNotNull(find(pay, "6.00元"));
		click(pay, "立即支付");
		// below the amount that needs an SMS code the order goes at once; it stays unpaid
		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		JSONObject order = onlyOrder("20070013");
		// The bound card's order goes out as BANK_QUICKPAY.
		assertEquals("BANK_QUICKPAY", order.getString("bank_code"));
		assertFalse(order.getBoolean("paid"));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void creditPayQueriesTheCreditThenPaysAfterThePin() throws Exception {
		Activity pay = payCenter("20070014", "600");
		click(pay, "先玩后付");
		type(pay, "请输入您本人的手机号码", "13900000014");
		click(pay, "查询信用额度");
		// A new phone is offered 500.00元 of credit, all available; a 6.00元 order fits.
		assertNotNull(TestKit.await(() -> find(pay, "信用额度：500.00元，可用额度：500.00元，7天内还款"), 5000));
		click(pay, "立即支付");

		assertNotNull(TestKit.await(() -> find(pay, "校验码已发送至手机 139****0014"), 5000));
		// The pin is read from the SMS sent to the phone just queried.
		type(pay, "请输入校验码", smsCode("13900000014"));
		click(pay, "确认支付");
		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		JSONObject order = onlyOrder("20070014");
		// The credit pay's order goes out as CREDIT_MO9.
		assertEquals("CREDIT_MO9", order.getString("bank_code"));
		assertFalse(order.getBoolean("paid"));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void rechargeCardPaysWithTheChosenFaceValue() throws Exception {
		Activity pay = payCenter("20070015", "600");
		click(pay, "充值卡");
		// Face values appear only after pressing pay without one chosen, which asks for a value
		// first.
		assertNull(find(pay, "5元"));
		click(pay, "立即付款");
		assertNotNull(find(pay, "请选择充值卡面值"));
		click(pay, "10元");
		// Recharge-card number and password are typed after choosing the 10元 face value.
		type(pay, "请输入卡号", "12345678901234567");
		type(pay, "请输入密码", "123456789012345678");
		click(pay, "立即付款");

		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		JSONObject order = onlyOrder("20070015");
		assertEquals("MOBILE_CARD", order.getString("bank_code"));
		assertFalse(order.getBoolean("paid"));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void coinPayShowsTheBalanceAndPaysFromIt() throws Exception {
		// Balance 10000 fen shows as 100.00, enough for the 6.00元 order.
		StubAdmin.post("balance", "qid", "20070016", "balance", "10000");
		Activity pay = payCenter("20070016", "600");
		click(pay, "360币");
		assertNotNull(TestKit.await(() -> find(pay, "Acme币余额：100.00"), 5000));
		click(pay, "用360币支付");

		assertNotNull(TestKit.await(() -> find(pay, "支付结果查询超时"), 25000));
		JSONObject order = onlyOrder("20070016");
		// The coin pay's order goes out as 360bi.
		assertEquals("360bi", order.getString("bank_code"));
		assertFalse(order.getBoolean("paid"));
		click(pay, "确定");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-2\",\"error_msg\":\"支付进行中\",\"content\":\"\"}]", events.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wallet's nine-patch pictures
	public void qcoinPaysInTheWalletCheckoutWithThePayPassword() throws Exception {
		// The wallet holds balance 50 and the pay password the test types later.
		StubAdmin.post("wallet", "qid", "20070018", "balance", "50", "paypwd", "abc123");
		Activity pay = payCenter("20070018", "600");
		click(pay, "Q币");
		click(pay, "用Q币支付");

		// the stand-in's wallet order opens the wallet's checkout for a result
		ShadowActivity.IntentForResult started = walletStarted(pay);
		// The wallet is started with a 32-character seckey and a non-empty token.
		assertEquals(32, started.intent.getStringExtra("seckey").length());
		assertFalse(started.intent.getStringExtra("token").isEmpty());
		assertTrue(started.intent.getStringExtra("basefolder_load").endsWith("242"));
		// The wallet activity is built by hand from the started intent, since nothing launches it
		// in this test.
		Activity wallet = Robolectric.buildActivity(QcoinActivity.class, started.intent).setup().get();
		assertNotNull(TestKit.await(() -> find(wallet, "360币余额：50.00元"), 5000));
		type(wallet, "请输入支付密码", "abc123");
		click(wallet, "确认支付");
		assertNotNull(TestKit.await(() -> find(wallet, "支付成功"), 5000));
		// Paying 6.00 from 50 leaves 44.00 at the server.
		assertEquals("44.00", StubAdmin.post("wallet", "qid", "20070018").getString("balance"));

		// back on the wallet's result page: its result goes to the pay center, the game gets the paid answer
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			wallet.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		assertTrue(wallet.isFinishing());
		// Hands the wallet's result code and data back to the pay center as the reply to its
		// request.
		shadowOf(pay).receiveResult(started.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
		assertNotNull(TestKit.await(() -> find(pay, "成功支付 6.00 元。"), 3000));
		click(pay, "关闭");
		awaitEvent(1000);
		// A wallet pay that succeeds answers 0 (成功) when the pay center is closed.
		assertEquals("[InvokeActivity:{\"error_code\":\"0\",\"error_msg\":\"成功\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void leavingTheWalletUnpaidLeavesThePlayerInThePayCenter() throws Exception {
		Activity pay = payCenter("20070019", "600");
		click(pay, "Q币");
		click(pay, "用Q币支付");
		// A cancelled wallet with no data must toast 支付取消 and re-enable the Q币 button so the
		// player can try again.
		shadowOf(pay).receiveResult(walletStarted(pay).intent, Activity.RESULT_CANCELED, null);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(find(pay, "用Q币支付").isEnabled());
		click(pay, "关闭");
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"-1\",\"error_msg\":\"支付取消\",\"content\":\"\"}]", events.toString());
	}

	@Test
	public void payMethodHelpIsTheBuiltInTextUntilTheServerGivesOne() throws Exception {
		// The server has its own help text for JCARD, which the first visit does not show yet.
		StubAdmin.post("guide", "bank_code", "JCARD", "guide", "骏网卡请在一小时内使用");
		Activity pay = payCenter("20070017", "600");
		click(pay, "骏网卡");
		assertNotNull(find(pay, "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！"));
		// the server's text is fetched meanwhile and kept; it shows the next time
		assertTrue(TestKit.await(() -> "骏网卡请在一小时内使用".equals(PrefsUtil.getString(game,
				"com.qihoo.gamecenter.sdk.pay.explain.JCARD")), 5000));
		// Switching away and back re-reads the help, now from the kept text.
		click(pay, "360币");
		click(pay, "骏网卡");
		assertNotNull(find(pay, "骏网卡请在一小时内使用"));
	}

	@Test
	public void payForAnotherUserThanTheSessionsIsRefused() throws Exception {
		String token = login("20070005");
		// Fixes the session's user, so a pay for 20079999 does not match it.
		UserSession.setQihooUserId("20070005"); // this session's pays are the user's
		Activity pay = invokePay(token, "20079999", "600");
		assertEquals("支付QIHOO_USER_ID与登录用户不一致，无法调用支付", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		awaitEvent(300);
		// A refused pay toasts and finishes without answering the game.
		assertTrue(events.isEmpty());
	}

	// ------------------------------------------------------------ rules

	@Test
	public void channelCacheKeepsTheServersVersionOfTheChannelsTheSdkKnows() throws Exception {
		StubAdmin.post("paytypes", "records", "[{\"bank_code\":\"JCARD\",\"name\":\"骏网一卡通\",\"max_money\":20000},"
				+ "{\"bank_code\":\"SMS\",\"name\":\"话费\"}]");
		Intent intent = new Intent().putExtra("qihoo_user_id", "20070006");
		// With nothing cached, the load returns the seven built-in channels.
		assertEquals(7, PayTypeUtils.loadPayTypes(game, intent).size());
		// Fetches the server list in the background; the cache then keeps only JCARD, with the
		// server's name and limit, and not SMS.
		PayTypeUtils.updatePayType(game, intent, null);
		List<PayChannel> cached = TestKit.await(() -> {
			List<PayChannel> list = PayTypeUtils.loadPayTypes(game, intent);
			return list.size() == 1 ? list : null;
		}, 5000);
		assertNotNull(cached);
		assertEquals("骏网一卡通", cached.get(0).getName());
		assertEquals(20000, cached.get(0).getMaxMoney());
	}

	@Test
	public void smsPayNeedsWhitelistCmccSimNoAirplaneModeAndAWholeAmount() throws Exception {
		Intent intent = new Intent().putExtra("amount", "600").putExtra("cp_id", CP_ID)
				.putExtra("cp_serviceid", SERVICE_ID).putExtra("consumer_code", CONSUMER_CODE);
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator 46000 is the one the checker accepts; 46001 at the end is refused.
		shadowOf(phone).setSimOperator("46000");
		// With can_use_sms 0 from the before-method, the game is not whitelisted.
		assertFalse(SmsPayChecker.checkSmsPayable(game, intent, false)); // not whitelisted
		PayConfig.parseConfig("{\"error_code\":0,\"can_use_sms\":1}");
		assertTrue(SmsPayChecker.checkSmsPayable(game, intent, false));
		// Each following check changes one condition from the passing intent: a fractional amount,
		// a short cp_id, airplane mode on, then a different operator.
		assertFalse(SmsPayChecker.checkSmsPayable(game, new Intent(intent).putExtra("amount", "6.5"), false));
		assertFalse(SmsPayChecker.checkSmsPayable(game, new Intent(intent).putExtra("cp_id", "7012"), false));
		Settings.System.putInt(game.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertFalse(SmsPayChecker.checkSmsPayable(game, intent, false));
		Settings.System.putInt(game.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		shadowOf(phone).setSimOperator("46001");
		assertFalse(SmsPayChecker.checkSmsPayable(game, intent, false));
	}

	@Test
	public void payCenterRefusesAChannelWhoseLimitIsBelowTheAmount() throws Exception {
		// 600000 fen is 6000元.
		Intent intent = new Intent().putExtra("amount", "600000").putExtra("product_name", "礼包");
		// A plain activity hosts the PayCenter view directly, without the container or a login.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayCenter center = new PayCenter(activity, intent);
		activity.setContentView(center);
		// the first built-in channel, the bank card, goes up to 5000 yuan
		assertTrue(((TextView) find(activity, "订单金额超过5000元，请使用其它支付方式")).isShown());
		assertFalse(find(activity, "下一步").isEnabled());
		click(activity, "360币");
		// The coin channel's button stays enabled for the same amount.
		assertTrue(find(activity, "用360币支付").isEnabled());
	}

	@Test
	public void cardNumbersAreGroupedAndCheckedBeforeTheBankIsAsked() throws Exception {
		CustEditText input = new CustEditText(game);
		CardNumberFormatter.getInstance().applyFormat(input, 19);
		// Digits are grouped by four as they are set: 6222021234567894 becomes 6222 0212 3456
		// 7894, and digitsOf strips the spaces.
		input.setText("6222021234567894");
		assertEquals("6222 0212 3456 7894", input.getText().toString());
		assertEquals("6222021234567894", CardNumberFormatter.digitsOf(input.getText()));
		assertTrue(CardNumberFormatter.isCardNumber("6222021234567894"));
		assertFalse(CardNumberFormatter.isCardNumber("6222021234567895")); // check digit
		assertFalse(CardNumberFormatter.isCardNumber("622202123456")); // too short

		// in the pay center: a wrong number gets the SDK's message, a card of no bank here the server's
		Activity pay = payCenter("20070021", "600");
		type(pay, "请输入银行卡号", "6222021234567895");
		click(pay, "下一步");
		// The changed last digit fails the local check, so the SDK refuses the number without a
		// request.
		assertNotNull(find(pay, "卡号错误，请重新输入"));
		// 4111111111111111 passes the local check, so the server is asked and answers that its
		// bank is unsupported.
		type(pay, "请输入银行卡号", "4111111111111111");
		click(pay, "下一步");
		assertNotNull(TestKit.await(() -> find(pay, "暂不支持该银行的卡"), 5000));
		assertNull(find(pay, "持卡人姓名"));
	}

	@Test
	public void aCardsSingleLimitAndTheCoinBalanceStopThePay() throws Exception {
		Activity pay = payCenter("20070022", "300000");
		// 300000 fen is 3000元, over this card's 2000元 single limit.
		type(pay, "请输入银行卡号", "6258021234567891"); // a credit card: up to 2000 yuan, expiry and CVV2 asked
		click(pay, "下一步");
		assertNotNull(TestKit.await(() -> find(pay, "订单金额超过该卡单笔限额2000元，请使用其它支付方式"), 5000));
		assertNotNull(find(pay, "有  效  期："));
		assertNotNull(find(pay, "CVV2："));
		assertFalse(find(pay, "立即支付").isEnabled());
		click(pay, "360币");
		// No coin balance is posted for this user, so coin pay is refused with its own message.
		assertNotNull(TestKit.await(() -> find(pay, "余额不足，请使用其它支付方式"), 5000));
		assertFalse(find(pay, "用360币支付").isEnabled());
	}

	@Test
	public void encryptedRequestsAndAnswersRoundTripWithTheBackEnd() throws Exception {
		String token = login("20070023");
		List<CheckCardNumTask.CheckCardNumResult> results = new ArrayList<CheckCardNumTask.CheckCardNumResult>();
		// The task's callback gets a code, a message and a result value, which is a
		// CheckCardNumResult; the task is given qid, token and card number.
		new CheckCardNumTask(game, (code, message, value) -> results.add((CheckCardNumTask.CheckCardNumResult) value))
				.execute(new String[] { "20070023", token, "6222021234567894" });
		assertTrue(TestKit.await(() -> !results.isEmpty(), 5000));
		BindCardInfo card = results.get(0).getCardInfo();
		assertEquals("工商银行", card.getBankName());
		assertEquals("ICBC_DEBIT", card.getSubBankCode());
		// Single limit 500000 fen, that is the 5000元 the pay center warns about.
		assertEquals(500000, card.getSingleLimit());
		assertEquals("[card_no, accname, idno, card_phone]", java.util.Arrays.toString(card.getUiFields()));
	}

	@Test
	public void payResultsReachTheGameAsCodeAndMessage() throws Exception {
		// Each result code must map to its message in the JSON answer the game gets, with empty
		// content.
		String[][] expected = { { "0", "成功" }, { "-1", "支付取消" }, { "1", "未成功" }, { "-2", "支付进行中" },
				{ "4010201", "token已失效" } };
		for (String[] e : expected) {
			JSONObject answer = new JSONObject(QiHooPayHelper.getPayResultMessage(Integer.parseInt(e[0])));
			assertEquals(e[0], answer.getString("error_code"));
			assertEquals(e[1], answer.getString("error_msg"));
			assertEquals("", answer.getString("content"));
		}
	}

	// ------------------------------------------------------------ helpers

	/** A signed-in user: the stand-in's session, its cookies in the SDK. @return the access token */
	private String login(String qid) throws Exception {
		// Signs the user in through TestKit and keeps only the token that later calls pass on.
		return TestKit.signIn(qid).getString("access_token");
	}

	/** A signed-in user whose prefetch is done, the pay center opened for the amount (built-in channels). */
	private Activity payCenter(String qid, String amount) throws Exception {
		String token = login(qid);
		// An empty server channel list, so the pay center shows only the built-in channels.
		StubAdmin.post("paytypes", "records", "[]");
		prefetch();
		Activity pay = invokePay(token, qid, amount);
		// The 充值方式 label shows once the pay center has rendered its channels.
		assertNotNull(TestKit.await(() -> find(pay, "充值方式："), 5000));
		return pay;
	}

	/** @return the wallet's checkout the pay center started for a result (request 2) */
	private static ShadowActivity.IntentForResult walletStarted(Activity pay) throws Exception {
		ShadowActivity.IntentForResult started = TestKit.await(() -> {
			ShadowActivity.IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
			// The pay center's own container start is queued first, so it is skipped to reach the
			// wallet start.
			while (next != null && next.intent.getComponent().getClassName().equals(ContainerActivity.class.getName()))
				next = shadowOf(pay).getNextStartedActivityForResult(); // the game's start of the pay center
			return next;
		}, 5000);
		assertEquals(QcoinActivity.class.getName(), started.intent.getComponent().getClassName());
		// The pay center asks the wallet for a result with request code 2.
		assertEquals(2, started.requestCode);
		return started;
	}

	/** The prefetch after a login: the pay settings and the bound cards. */
	private void prefetch() throws Exception {
		new PrefetchTaskModule().dispatch(game, null, null);
		// The prefetch is done once isBindSucc turns true.
		assertTrue(TestKit.await(() -> CreditConfig.isBindSucc(), 5000));
	}

	/** @return the user's one order at the stand-in */
	private static JSONObject onlyOrder(String qid) throws Exception {
		JSONArray orders = StubAdmin.post("orders", "qid", qid).getJSONArray("orders");
		// Fails unless the user has exactly one order, so a stray second order is caught.
		assertEquals(1, orders.length());
		return orders.getJSONObject(0);
	}

	/** @return the code in the last SMS the stand-in sent to the phone */
	private static String smsCode(String mobile) throws Exception {
		JSONArray sms = TestKit.await(() -> {
			// StubAdmin.sms returns the messages sent to the phone; the lambda yields null until
			// at least one has arrived.
			JSONArray received = StubAdmin.sms(mobile);
			return received.length() > 0 ? received : null;
		}, 5000);
		// Reads the six digits that follow 校验码 in the latest message.
		Matcher m = Pattern.compile("校验码(\\d{6})").matcher(sms.getJSONObject(sms.length() - 1).getString("text"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Fills the shown edit field with the hint, in the activity or its dialogs. */
	private static void type(Activity activity, String hint, String text) {
		// Searches each window of the activity in turn, so fields in dialogs are found too.
		for (View root : TestKit.windows(activity)) {
			EditText field = field(root, hint);
			if (field != null) {
				field.setText(text);
				return;
			}
		}
		throw new AssertionError("no field " + hint);
	}

	private static EditText field(View v, String hint) {
		// Hidden views and their subtrees are skipped, so only the field the player can see is
		// filled.
		if (!v.isShown())
			return null;
		// A field with no hint is compared as if its hint were empty.
		if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint() == null ? "" : ((EditText) v).getHint()))
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = field(((ViewGroup) v).getChildAt(i), hint);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A signed-in user on a China Mobile SIM whose game may use SMS pay (the prefetch after the login says so). */
	private String smsUser(String qid) throws Exception {
		String token = login(qid);
		// Sets the operator code the SMS checker accepts.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// The next prefetch returns can_use_sms 1, switching SMS pay on.
		StubAdmin.post("prefetch", "can_use_sms", "1");
		new PrefetchTaskModule().dispatch(game, null, null);
		// Waits for both the SMS switch and the bound-card load the prefetch does.
		assertTrue(TestKit.await(() -> PayConfig.isSmsPayEnable() && CreditConfig.isBindSucc(), 5000));
		return token;
	}

	private static Object[] smsExtras() {
		// Typed triples the SMS panel reads: the three billing ids, the game's name shown as 游戏
		// and the company name.
		return new Object[] { ArgType.STRING, "cp_id", CP_ID, ArgType.STRING, "cp_serviceid", SERVICE_ID,
				ArgType.STRING, "consumer_code", CONSUMER_CODE, ArgType.STRING, "app_name", "三国",
				ArgType.STRING, "sms_compay_name", "三国游戏公司" };
	}

	/** The game's InvokeActivity with the pay code; the container it starts, launched. */
	private Activity invokePay(String token, String qid, String amount, Object... more) throws Exception {
		List<Object> args = new ArrayList<Object>();
		// The game's order id is made from the qid, and the product is always 金币.
		for (Object a : new Object[] { ArgType.INT, "function_code", ModuleTable.PAY, ArgType.STRING, "access_token",
				token, ArgType.STRING, "qihoo_user_id", qid, ArgType.STRING, "amount", amount, ArgType.STRING,
				"product_name", "金币", ArgType.STRING, "app_order_id", "o-" + qid })
			args.add(a);
		for (Object a : more)
			args.add(a);
		call("InvokeActivity", args.toArray());
		// Launches the container the game started and returns it.
		return launchStarted();
	}

	/** @return the shown view whose text (or description) is the text, in the activity or its dialogs; or null */
	private static View find(Activity activity, String text) {
		// Also matches content descriptions, which the pay buttons may use.
		return TestKit.findShown(activity, text, true);
	}

	private static void click(Activity activity, String text) {
		View v = find(activity, text);
		assertNotNull("no " + text, v);
		// Unlike the account-settings helper, the found view itself must take the click.
		assertTrue(text, v.performClick());
		// Runs posted UI work so dialogs and panels exist before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsPayRequestIsSentWithoutLoggingTheToken() throws Exception {
		String token = smsUser("20072301");
		List<Object> args = new ArrayList<Object>();
		for (Object a : new Object[] { ArgType.INT, "function_code", ModuleTable.SMS_PAY, ArgType.STRING, "access_token",
				token, ArgType.STRING, "qihoo_user_id", "20072301", ArgType.STRING, "amount", "200" })
			args.add(a);
		for (Object a : smsExtras())
			args.add(a);
		call("Execute", args.toArray());
		assertNotNull(TestKit.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), 10000));
		// No captured log line may contain the token after the SMS request.
		assertNotLogged(token);
	}

	@Test
	public void cardPayRequestsAreSentWithoutLoggingTheTokenOrThePhone() throws Exception {
		// the bound cards of the prefetch, the new card's order, the SMS code for its phone
		String token = login("20072302");
		StubAdmin.post("paytypes", "records", "[]");
		prefetch();
		Activity pay = invokePay(token, "20072302", "600");
		assertNotNull(TestKit.await(() -> find(pay, "充值方式："), 5000));
		type(pay, "请输入银行卡号", "6222021234567894");
		click(pay, "下一步");
		assertNotNull(TestKit.await(() -> find(pay, "工商银行 储蓄卡"), 5000));
		type(pay, "持卡人姓名", "张三");
		type(pay, "持卡人身份证号", "420106198205192017");
		type(pay, "银行预留手机号", "13900002302");
		click(pay, "立即支付");
		assertNotNull(TestKit.await(() -> find(pay, "60秒重新获取"), 5000));
		assertNotNull(smsCode("13900002302"));
		assertNotLogged(token);
		// Neither the token nor the card's phone may appear in any log line.
		assertNotLogged("13900002302");
	}

	@Test
	public void anotherPhoneCanBeQueriedAfterTooLittleCredit() throws Exception {
		// 60000 fen is 600元, more than the 500元 a new phone is offered.
		Activity pay = payCenter("20072303", "60000");
		click(pay, "先玩后付");
		type(pay, "请输入您本人的手机号码", "13900002303");
		click(pay, "查询信用额度");
		assertNotNull(TestKit.await(() -> find(pay, "可用额度不足，请使用其它支付方式"), 5000));
		assertFalse(find(pay, "立即支付").isEnabled());

		// a new number clears the old one's answer; its credit can be queried
		type(pay, "请输入您本人的手机号码", "13900002304");
		assertNull(find(pay, "可用额度不足，请使用其它支付方式"));
		assertTrue(find(pay, "查询信用额度").isEnabled());
		click(pay, "查询信用额度");
		assertNotNull(TestKit.await(() -> find(pay, "信用额度：500.00元，可用额度：500.00元，7天内还款"), 5000));
	}

	private static void assertNotLogged(String secret) {
		// Checks every log line captured so far, with its tag, for the given text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.tag + ": " + item.msg, item.msg.contains(secret));
	}
}

/*
 * Drives the account-settings page that the game opens with InvokeActivity and
 * ModuleTable.ACCOUNT_SETTING, and checks what it shows against data set up through StubAdmin.
 * Each test signs a user in and seeds orders, cards, limits or credit. It then builds the
 * ContainerActivity from the intent the game started, and finds or clicks views by their shown
 * text. The optional checked_menu argument picks the tab that opens first, as the tests use it: 0
 * records, 1 cards, 2 pay limit, 3 credit, 4 feedback. What the game is answered lands in the
 * inherited events list, and static SDK state is cleared before each test so a session or a card
 * list cannot carry over.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.cservice.task.PostFeedbackTask;

import backend.StubAdmin;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Account settings (code 1028) as the game reaches it: records, bound cards, pay limit, credit, feedback; their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest extends ExtensionTestBase {

	/**
	 * The extension under test; call() in the base class reaches its functions.
	 */
	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	/**
	 * Runs before every test, because the SDK keeps the session, the credit data and the drawable
	 * loader in statics that outlive a single test.
	 */
	@Before
	public void resetSdkState() throws Exception {
		AccountState.clear();
		CreditConfig.clear();
		TestKit.resetSingletons(DrawableLoader.class);
		// The server's allowed no-password limits in fen, so they read as 100, 200, 500 and 1000元.
		// The pay-limit tests pick 500元 (50000) from this list, and one test narrows it
		// afterwards.
		StubAdmin.post("limit", "valid_amounts", "10000,20000,50000,100000");
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void recordsListTheUsersOrdersNewestFirstWithTheirResult() throws Exception {
		// The first order gets marked paid and the second stays unpaid, so the list shows one 成功
		// row and one 未成功 row. The later order, 钻石, must come out on top.
		String token = login("20080001");
		String gold = order(token, "20080001", "600", "金币");
		StubAdmin.post("paid", "order_id", gold);
		order(token, "20080001", "100", "钻石");
		Activity page = invokeAccountSetting(token, "20080001");

		assertNotNull(find(page, "Acme帐号：20080001"));
		click(page, "交易记录");
		assertNotNull(TestKit.await(() -> find(page, "钻石"), 10000));
		// Amounts are in fen: order amount 100 shows as 1.00元, and 600 shows as 6.00元.
		assertEquals("1.00元", rowText(page, "钻石", 1));
		assertEquals("未成功", rowText(page, "钻石", 2));
		assertEquals("6.00元", rowText(page, "金币", 1));
		assertEquals("成功", rowText(page, "金币", 2));
		// Two orders fit on one page, so no "load more" row is offered.
		assertNull(find(page, "查看更多"));

		// Tapping a record expands it in place with the order id, account and result text.
		click(page, "金币");
		assertNotNull(find(page, "订单号：" + gold));
		assertNotNull(find(page, "订单账号：20080001"));
		assertNotNull(find(page, "您已成功充值6.00元，兑换了金币。"));

		// only the ones not paid
		click(page, "未成功");
		// The unpaid filter must drop the paid 金币 row and keep 钻石; await polls until that happens.
		assertTrue(TestKit.await(() -> find(page, "金币") == null, 10000));
		assertNotNull(find(page, "钻石"));
	}

	@Test
	public void boundCardsShowAndOneIsUnbound() throws Exception {
		String token = login("20080002");
		StubAdmin.post("card", "qid", "20080002", "bindid", "b81", "cardlastno", "1234", "bank", "招商银行", "banktype",
				"CMB", "cardtype", "DEBIT_QUICKPAY");
		StubAdmin.post("card", "qid", "20080002", "bindid", "b82", "cardlastno", "5678", "bank", "工商银行", "banktype",
				"ICBC", "cardtype", "CREDIT_QUICKPAY");
		Activity page = invokeAccountSetting(token, "20080002", ArgType.STRING, "checked_menu", "1");

		assertNotNull(TestKit.await(() -> find(page, "卡号：**** **** **** 1234"), 10000));
		assertNotNull(find(page, "招商银行 储蓄卡"));
		assertNotNull(find(page, "工商银行 信用卡"));
		// The card-number text sits two levels below its row. The unbind button is searched only
		// inside that row, so the 1234 card's button is pressed and not the 5678 one.
		View row = (View) find(page, "卡号：**** **** **** 1234").getParent().getParent();
		assertTrue(TestKit.findShown(row, "解除绑定", false).performClick());
		// Runs the main looper so the confirmation dialog is shown before it is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(page, "确定解除绑定尾号1234的银行卡吗？"));
		click(page, "确定");

		// The lambda returns null while the 1234 row is still shown, so await keeps polling until
		// the list is reloaded without it.
		assertNotNull(TestKit.await(() -> find(page, "卡号：**** **** **** 1234") == null ? true : null, 10000));
		assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(find(page, "卡号：**** **** **** 5678"));
		// the list came again from the stand-in, which holds the other card only
		List<?> cards = CreditConfig.getBindCards();
		assertEquals(1, cards.size());
		assertEquals("b82", ((BindCardInfo) cards.get(0)).getBindId());
	}

	@Test
	public void payLimitShowsTheCurrentOneAndStoresTheChosenOne() throws Exception {
		String token = login("20080003");
		// checked_menu "2" opens the pay-limit tab directly.
		Activity page = invokeAccountSetting(token, "20080003", ArgType.STRING, "checked_menu", "2");

		assertNotNull(TestKit.await(() -> find(page, "1000元"), 10000));
		// Before any choice the user's limit is 200元, and 保存 stays disabled until another amount
		// is picked.
		assertNotNull(find(page, "当前免密额度：200元"));
		assertFalse(find(page, "保存").isEnabled());
		click(page, "500元");
		click(page, "保存");

		assertNotNull(TestKit.await(() -> find(page, "当前免密额度：500元"), 10000));
		assertEquals("免密额度已设为500元", ShadowToast.getTextOfLatestToast());
		// The chosen 500元 is stored as 50000 fen both at the server and in the SDK's preferences.
		assertEquals(50000, StubAdmin.post("limit", "qid", "20080003").getLong("pin_amount"));
		assertEquals(50000, PayPreferences.getUserResetVerifyLimit(game));
	}

	@Test
	public void myRightShowsTheUsersCredit() throws Exception {
		String token = login("20080004");
		StubAdmin.post("credit", "qid", "20080004", "mobile", "13800138004", "credit_level", "3", "used", "50",
				"repayment_date", LocalDate.now().plusDays(7).toString());
		Activity page = invokeAccountSetting(token, "20080004", ArgType.STRING, "checked_menu", "3");

		// The credit text is the second child beside the 先玩后付 label and is filled in only after
		// the request returns. The lambda therefore yields null until the text starts with 信用等级.
		TextView credit = TestKit.await(() -> {
			View v = find(page, "先玩后付");
			TextView t = v == null ? null : (TextView) ((ViewGroup) v.getParent()).getChildAt(1);
			return t != null && t.getText().toString().startsWith("信用等级") ? t : null;
		}, 10000);
		assertNotNull(credit);
		// Level 3 shows 300.00元 of credit; with 50 used, 250.00元 is left.
		assertEquals("信用等级：3级（1-5级）\n信用额度：300.00元（最高500元）\n可用额度：250.00元\n账户余额：0.00元\n"
				+ "绑定手机：13800138004\n距还款日还有7天，请到www.mo9.com.cn还款", credit.getText().toString());
	}

	@Test
	public void myFeedbackListsWhatTheUserSent() throws Exception {
		String token = login("20080005");
		final List<String> sent = new ArrayList<String>();
		// Feedback is sent through the SDK's own task first, and the test waits for its callback
		// so the list fetched later already holds it.
		new PostFeedbackTask(game, new Intent()).start(new TaskCallback() {
			@Override
			public void onResult(String result, Context context) {
				sent.add(result);
			}
		}, "QQ 12345", "充值后金币没到账");
		assertTrue(TestKit.await(() -> !sent.isEmpty(), 10000));
		Activity page = invokeAccountSetting(token, "20080005", ArgType.STRING, "checked_menu", "4");

		View question = TestKit.await(() -> find(page, "充值后金币没到账"), 10000);
		assertNotNull(question);
		// The status text is the question's sibling at index 1; a new question has no reply yet.
		assertEquals("等待回复", ((TextView) ((ViewGroup) question.getParent()).getChildAt(1)).getText().toString());
	}

	// ------------------------------------------------------------ rules

	@Test
	public void recordsComeFifteenAPageAndMoreOnRequest() throws Exception {
		String token = login("20080006");
		// Orders 100 to 1700 fen named 礼包1 to 礼包17; 礼包17 is the newest.
		for (int i = 1; i <= 17; i++)
			order(token, "20080006", String.valueOf(i * 100), "礼包" + i);
		Activity page = invokeAccountSetting(token, "20080006", ArgType.STRING, "checked_menu", "0");

		assertNotNull(TestKit.await(() -> find(page, "查看更多"), 10000));
		AdapterView<?> list = listOf(page);
		// A page holds 15 records, newest first, so 礼包17 is item 0 and 礼包1 is not yet loaded.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("礼包17", ((PayRecord) list.getAdapter().getItem(0)).getProductName());
		click(page, "查看更多");
		// Loading more appends the remaining two, giving 17, with the oldest order (礼包1) last at
		// index 16.
		assertTrue(TestKit.await(() -> list.getAdapter().getCount() == 17, 10000));
		assertEquals("礼包1", ((PayRecord) list.getAdapter().getItem(16)).getProductName());
		assertNull(find(page, "查看更多"));
	}

	@Test
	public void oneRecordIsExpandedAtATimeAndASecondTapClosesIt() throws Exception {
		String token = login("20080007");
		String first = order(token, "20080007", "300", "体力");
		String second = order(token, "20080007", "800", "宝箱");
		Activity page = invokeAccountSetting(token, "20080007", ArgType.STRING, "checked_menu", "0");
		assertNotNull(TestKit.await(() -> find(page, "宝箱"), 10000));

		// Expanding 宝箱 and then 体力 must collapse 宝箱, so only one order id is visible at a time.
		click(page, "宝箱");
		assertNotNull(find(page, "订单号：" + second));
		click(page, "体力");
		assertNotNull(find(page, "订单号：" + first));
		assertNull(find(page, "订单号：" + second));
		assertNotNull(find(page, "充值未成功,请返回游戏重新下单。"));
		// A second tap on the expanded record collapses it.
		click(page, "体力");
		assertNull(find(page, "订单号：" + first));

		// back goes to the menu, then closes without an answer
		page.onBackPressed();
		assertNotNull(find(page, "银行卡管理"));
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Leaving by back sends no answer to the game.
		assertTrue(events.isEmpty());
	}

	@Test
	public void aLimitTheServerNoLongerAllowsIsRefusedAndTheOldOneStays() throws Exception {
		String token = login("20080008");
		Activity page = invokeAccountSetting(token, "20080008", ArgType.STRING, "checked_menu", "2");
		// Waits for the limit choices to load before the server's list changes.
		assertNotNull(TestKit.await(() -> find(page, "500元"), 10000));

		// The server now allows only 100 and 200元. The page still offers 500元, but saving it must
		// be refused.
		StubAdmin.post("limit", "valid_amounts", "10000,20000");
		click(page, "500元");
		click(page, "保存");
		assertTrue(TestKit.await(() -> "设置失败：不支持该额度".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNotNull(find(page, "当前免密额度：200元"));
		// The refused choice changes nothing: the stored limit stays 20000 fen (200元) at both
		// ends.
		assertEquals(20000, StubAdmin.post("limit", "qid", "20080008").getLong("pin_amount"));
		assertEquals(20000, PayPreferences.getUserResetVerifyLimit(game));
	}

	@Test
	public void anExpiredLoginAnswersTheGameAndCloses() throws Exception {
		// The user is signed in, but the page is opened with a token the server does not know.
		login("20080009");
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
				invokeIntent("no-such-token", "20080009", ArgType.STRING, "checked_menu", "0")).setup();

		// the request's answer sends the container the expiry, as HttpAsyncTask does
		Intent expired = TestKit.await(() -> shadowOf(game.getApplication()).getNextStartedActivity(), 10000);
		assertNotNull(expired);
		assertEquals(4010201, expired.getIntExtra("action_code", -1));
		// Delivering that intent to the same container is what makes it answer the game and
		// finish.
		controller.newIntent(expired);
		awaitEvent(1000);
		assertEquals("[InvokeActivity:{\"error_code\":\"4010201\",\"error_msg\":\"登录已失效,请重新登录\",\"content\":\"\"}]",
				events.toString());
		assertTrue(controller.get().isFinishing());
	}

	// ------------------------------------------------------------ helpers

	/** A signed-in user: the stand-in's session, its cookies in the SDK. @return the access token */
	private String login(String qid) throws Exception {
		// Signs the user in through TestKit and keeps only the token that later calls pass on.
		return TestKit.signIn(qid).getString("access_token");
	}

	/** An unpaid order made at the stand-in's billing endpoint (as SMS pay makes one). @return its id */
	private static String order(String token, String qid, String amount, String product) throws Exception {
		// The form an SMS pay sends: amount in fen, product name URL-encoded as UTF-8, bank_code
		// SMS, so the order stays unpaid until marked.
		String form = "app_key=k&sign=s&bank_code=SMS&pay_info1=701234000070123456000070123001&user_id=" + qid
				+ "&access_token=" + token + "&amount=" + amount + "&product_name=" + URLEncoder.encode(product, "UTF-8");
		// Posting body data needs setDoOutput before getOutputStream.
		HttpURLConnection c = (HttpURLConnection) new URL("http://pay.gamecenter.example/internal/mobile_pay.json")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(reply);
		}
		// The reply is JSON, and its order_id is what tests later look up or mark paid.
		return new JSONObject(reply.toString("UTF-8")).getString("order_id");
	}

	/** The game's InvokeActivity with the account-setting code; the intent of the container it starts. */
	private Intent invokeIntent(String token, String qid, Object... more) throws Exception {
		// Arguments go in triples of type, key and value. The fixed function code, token and user
		// id come first, and each caller's extra triples follow.
		List<Object> args = new ArrayList<Object>();
		for (Object a : new Object[] { ArgType.INT, "function_code", ModuleTable.ACCOUNT_SETTING, ArgType.STRING,
				"access_token", token, ArgType.STRING, "qihoo_user_id", qid })
			args.add(a);
		for (Object a : more)
			args.add(a);
		call("InvokeActivity", args.toArray());
		// The SDK answers InvokeActivity by starting the container; that started intent is
		// returned for the caller to launch.
		return shadowOf(game).getNextStartedActivity();
	}

	private Activity invokeAccountSetting(String token, String qid, Object... more) throws Exception {
		// setup() takes the container through create, start and resume so its views exist when the
		// test looks.
		return Robolectric.buildActivity(ContainerActivity.class, invokeIntent(token, qid, more)).setup().get();
	}

	/** @return the text of the row's child (0 product, 1 amount, 2 result) in the record row showing the product */
	private static String rowText(Activity activity, String product, int child) {
		// The product text's parent is the row's summary group, whose children are the product,
		// amount and result texts.
		ViewGroup summary = (ViewGroup) find(activity, product).getParent();
		return ((TextView) summary.getChildAt(child)).getText().toString();
	}

	private static AdapterView<?> listOf(Activity activity) {
		// Climbs from the records heading toward the root and returns the first AdapterView found
		// among an ancestor's direct children, or null if none is found before the root.
		for (ViewParent p = find(activity, "我的充值记录：").getParent().getParent(); p instanceof ViewGroup;) {
			ViewGroup g = (ViewGroup) p;
			for (int i = 0; i < g.getChildCount(); i++)
				if (g.getChildAt(i) instanceof AdapterView)
					return (AdapterView<?>) g.getChildAt(i);
			p = g.getParent();
		}
		return null;
	}

	/** @return the shown view whose text is the text, in the activity's dialogs or the activity; or null */
	private static View find(Activity activity, String text) {
		// Matches text only, not content descriptions.
		return TestKit.findShown(activity, text, false);
	}

	/** Clicks the view showing the text, or its nearest clickable parent (a list's row through its list). */
	private static void click(Activity activity, String text) {
		View view = find(activity, text);
		assertNotNull("no " + text, view);
		boolean clicked = false;
		// Walks up to the first clickable ancestor. A list row is not clickable itself, so on
		// reaching an AdapterView parent the click goes through performItemClick at the row's
		// position.
		while (view != null && !view.isClickable()) {
			ViewParent parent = view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				clicked = list.performItemClick(view, position, list.getItemIdAtPosition(position));
				view = null;
				break;
			}
			view = parent instanceof View ? (View) parent : null;
		}
		if (view != null)
			clicked = view.performClick();
		assertTrue(text, clicked);
		// Runs the main looper so work posted by the click, such as dialogs and list changes, is
		// done before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void boundCardsAreAskedWithoutLoggingTheToken() throws Exception {
		String token = login("20082301");
		StubAdmin.post("card", "qid", "20082301", "bindid", "b2301", "cardlastno", "2301", "bank", "招商银行", "banktype",
				"CMB", "cardtype", "DEBIT_QUICKPAY");
		Activity page = invokeAccountSetting(token, "20082301", ArgType.STRING, "checked_menu", "1");
		assertNotNull(TestKit.await(() -> find(page, "卡号：**** **** **** 2301"), 10000));
		// Checks every log line captured during the card request; none may contain the token.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.tag + ": " + item.msg, item.msg.contains(token));
	}
}

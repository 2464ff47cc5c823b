/*
 * Drives the coin checkout activity under Robolectric, launched from the game activity with an
 * order's token and seckey, against accounts, wallets and orders made through StubAdmin. Each flow
 * test first calls user() to set qid and order, then open() to build the screen. The helpers then
 * run the main looper until a text, hint or toast appears, and fail after five seconds. The last
 * three tests call the signing and encryption helpers directly, with no user flow.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.adobe.air.GameActivity;
import com.zentero.framework.MD5;

import backend.StubAdmin;
import host.TestKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 360-coin checkout as QcoinPayLauncher starts it for the game (startActivityForResult with the order's token
 * and seckey), against the wallet stand-in. Native graphics: the checkout's nine-patch pictures need their chunk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QcoinPayTest {
	/**
	 * Rebuilt before every test; screen is replaced on each open(), so later helpers act on the
	 * newest checkout.
	 */
	private GameActivity game;
	private QcoinActivity screen;
	private String qid;
	private JSONObject order;

	@Before
	public void game() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** A user with the login password "login1", a wallet (pay password or none, question 4 "北京"), an order of 10 yuan. */
	private void user(String mobile, String payPassword) throws Exception {
		// The nanoTime suffix varies the user name between calls, keeping it below 1,000,000.
		String name = "coin" + System.nanoTime() % 1000000;
		qid = StubAdmin.post("account", "username", name, "password", "login1", "mobile", mobile).getString("qid");
		// The balance of 50 here is what assertPaid later checks against: 50 − 10 = 40.00.
		StubAdmin.post("wallet", "qid", qid, "balance", "50", "paypwd", payPassword, "question", "4", "answer", "北京");
		// The amount is in fen: 1000 shows as 10.00 yuan on the checkout.
		order = StubAdmin.post("qcoin_order", "qid", qid, "amount", "1000", "product_name", "钻石礼包", "app_name", "口袋西游");
	}

	/** Starts the checkout with the extras QcoinPayLauncher puts and waits for the text. */
	private void open(String text) throws Exception {
		Intent intent = new Intent(game, QcoinActivity.class).putExtra("basefolder_load", "/sdcard/360sdk/242")
				.putExtra("token", order.getString("token")).putExtra("seckey", order.getString("seckey"));
		game.startActivityForResult(intent, 2);
		// Robolectric records the start instead of running it, so the activity is built from the
		// recorded intent. getNextStartedActivity consumes it, so a second open() takes the newer
		// intent.
		screen = Robolectric.buildActivity(QcoinActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		waitFor(text);
	}

	private View waitFor(String text) throws Exception {
		return TestKit.awaitText(screen, text);
	}

	private void waitForToast(String text) throws InterruptedException {
		// The toast is checked before the first idle, so a toast already shown passes at once.
		// Otherwise the loop polls every 20 ms until the deadline.
		for (long end = System.currentTimeMillis() + 5000; !text.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
			assertTrue("no toast " + text, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** @return the input below the label */
	private EditText inputBelow(String label) throws Exception {
		View view = waitFor(label);
		ViewGroup parent = (ViewGroup) view.getParent();
		// Assumes the input is the label's next sibling in the same parent; any other layout gives
		// the wrong view or a cast failure.
		return (EditText) parent.getChildAt(parent.indexOfChild(view) + 1);
	}

	private void type(String hint, String value) throws Exception {
		((EditText) waitFor(hint)).setText(value);
	}

	private void click(String text) throws Exception {
		waitFor(text).performClick();
	}

	/** The result page shows the wallet's order number; Back answers the game 100. */
	private void assertPaid() throws Exception {
		waitFor("支付成功");
		assertNotNull(waitFor("订单号：" + order.getString("order_id")));
		// The key needs both a down and an up event to count as Back.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(100, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals("40.00", StubAdmin.post("wallet", "qid", qid).getString("balance"));
	}

	/** A GSM SMS-DELIVER PDU (UCS-2 text) from the number. */
	private static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// Semi-octets need an even digit count; an 11-digit number like 13912345678 gets an F pad,
		// and each pair is written swapped, so "13" becomes 0x31.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		byte[] body = text.getBytes("UTF-16BE");
		// Protocol id, data coding 0x08 for UCS-2, seven timestamp bytes, then the user data
		// length in bytes.
		out.write(new byte[] { 0x00, 0x08, 0x42, 0x10, 0x01, 0x21, 0x43, 0x65, 0x00, (byte) body.length });
		out.write(body);
		return out.toByteArray();
	}

	@Test
	public void theOrderLoadsVerifiedAndAnOrderTheWalletNeverIssuedEndsTheCheckout() throws Exception {
		user("", "abc123");
		open("钻石礼包");
		assertNotNull(waitFor("支付金额："));
		assertNotNull(waitFor("10.00"));
		assertNotNull(waitFor("360币余额：50.00元"));
		assertNotNull(waitFor("请输入支付密码"));

		// Only the next open() sees the changed token, so that checkout gets an order the wallet
		// has no record of.
		order.put("token", "never-issued");
		open("订单不存在或已失效");
		click("确定");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void payWithThePayPassword() throws Exception {
		user("", "abc123");
		open("钻石礼包");
		type("请输入支付密码", "abc999");
		click("确认支付");
		waitFor("支付密码错误，请重新输入");
		click("确定");
		assertEquals("50.00", StubAdmin.post("wallet", "qid", qid).getString("balance"));

		type("请输入支付密码", "abc123");
		click("确认支付");
		assertPaid();
	}

	@Test
	public void firstPayPasswordWithTheLoginPasswordAndASecurityQuestion() throws Exception {
		user("", "");
		open("钻石礼包");
		click("设置支付密码");
		type("请输入登录密码", "login1");
		type("设置支付密码", "new123");
		type("确认支付密码", "new123");
		// The spinner is found as the parent of the view that shows its first option.
		View spinner = (View) waitFor(PayConstants.payOptions[0]).getParent();
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		View item = waitFor("您的出生地是？");
		((ListView) item.getParent()).performItemClick(item, 3, 3);
		inputBelow("安全问题答案：").setText("上海");
		click("确认提交");
		waitForToast("支付密码设置成功");

		type("请输入支付密码", "new123");
		click("确认支付");
		assertPaid();
	}

	@Test
	public void resetByTheSmsCodeThenPay() throws Exception {
		// 10000000 plus a value below 90000000 gives eight digits, so the mobile has eleven
		// digits.
		String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
		user(mobile, "abc123");
		open("钻石礼包");
		click("忘记支付密码？");
		// Keeps the first three and last four digits: 13912345678 becomes 139****5678.
		String masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
		assertNotNull(waitFor("已绑定手机：" + masked));
		click("获取验证码");
		waitFor("验证码已发送至" + masked);
		JSONObject sms = StubAdmin.sms(mobile).getJSONObject(0);
		// Delivered as the system delivers SMS_RECEIVED: a 3gpp format extra and a pdus array of
		// raw PDUs.
		screen.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { pdu(sms.getString("from"), sms.getString("text")) }));
		waitForToast("已自动填入短信验证码");
		// The code filled in is the first six-digit run of the message.
		assertNotNull(waitFor(sms.getString("text").replaceAll(".*?(\\d{6}).*", "$1")));
		type("设置支付密码", "new456");
		type("确认支付密码", "new456");
		click("确认提交");
		assertPaid();
	}

	@Test
	public void resetByTheSecurityQuestionThenPay() throws Exception {
		user("", "abc123");
		open("钻石礼包");
		click("忘记支付密码？");
		assertNotNull(waitFor("您的出生地是？"));
		type("设置支付密码", "new789");
		type("确认支付密码", "new789");
		inputBelow("安全问题答案：").setText("上海");
		click("确认提交");
		// The wrong answer only raises a toast; the form stays open, so the retry reuses the typed
		// passwords.
		waitForToast("安全问题答案错误");
		inputBelow("安全问题答案：").setText("北京");
		click("确认提交");
		assertPaid();
	}

	@Test
	public void theOrderRecordIsSignedWithTheSecKey() throws Exception {
		user("", "abc123");
		open("钻石礼包");
		HashMap<String, String> record = new HashMap<String, String>();
		record.put("rec_amount", "10.00");
		record.put("product_name", "钻石礼包");
		// The expected sign is the MD5 of the keys in alphabetical order, joined as k=v with &,
		// with the seckey appended. Changing rec_amount to 0.01 must therefore fail verification.
		record.put("sign", MD5.getMD5("product_name=钻石礼包&rec_amount=10.00" + order.getString("seckey")));
		assertTrue(QcoinActivity.verifySign(screen, record));
		record.put("rec_amount", "0.01");
		assertFalse(QcoinActivity.verifySign(screen, record));
	}

	@Test
	public void secretsAreAesOfTheSecKeyHalves() throws Exception {
		// The 32-character seckey splits in two: its first 16 characters are the AES key and its
		// last 16 the IV.
		String secKey = "0123456789abcdefFEDCBA9876543210";
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"),
				new IvParameterSpec("FEDCBA9876543210".getBytes("UTF-8")));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reset_paypass", "new456");
		params.put("reset_smscode", "482913");
		params.put("token", "t1");
		String sealed = PPUtils.encryptParams(params, secKey);
		// Only the reset_ entries are sealed, in this order. The map afterwards holds just token,
		// so encryptParams is expected to take out what it seals.
		assertEquals("reset_smscode=482913&reset_paypass=new456",
				new String(aes.doFinal(Base64.getDecoder().decode(sealed)), "UTF-8"));
		assertEquals("{token=t1}", params.toString());
	}

	@Test
	public void theSmsCodeIsTheFirstRunOfItsLength() {
		assertEquals("482913", PPUtils.extractNumber("【360】您正在重置360币支付密码，验证码：482913，请勿告诉他人。", 6));
		assertEquals("4829", PPUtils.extractNumber("验证码4829，30分钟内有效", 4));
		// No run of six digits exists, so the result is null rather than the shorter run.
		assertNull(PPUtils.extractNumber("验证码4829", 6));
	}
}

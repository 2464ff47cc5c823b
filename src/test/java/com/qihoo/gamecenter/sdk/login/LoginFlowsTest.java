/*
 * Drives the login sub-flows end to end under Robolectric. Each test opens the login module
 * through the extension's InvokeActivity call, then finds views of the ContainerActivity by their
 * text or hint, types and clicks into them, and checks the answer the game receives. SMS traffic
 * is bridged by hand: uplink() hands what the shadow SmsManager sent to the stub back end, and
 * receive() and receivedBy() poll the stub for what it sent to a number and inject it into the
 * inbox and as an SMS_RECEIVED broadcast. Every wait polls through sleepIdle until a view, toast,
 * event or SMS shows up or a time limit passes. freshApp runs before each test and gives it a
 * fresh phone number.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.login.plugin.account.MessageCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import backend.StubAdmin;
import host.DeviceSms;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The login sub-flows as LoginLayer offers them (find and reset password, one-key register by uplink SMS,
 * register by SMS code or user name, phone already registered), started as the game starts the login:
 * SDK360 InvokeActivity 257 -> Matrix -> ContainerActivity -> LoginCallbackBridge. The phone is the device's
 * SIM (DeviceSms); its SMS go to and come from the back-end stand-in through the test's own /_stub calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest extends ExtensionTestBase {
	/**
	 * Sender number used for every injected SMS, both in inbox rows and in the broadcast PDUs, so
	 * all of them come from one sender.
	 */
	private static final String PASSPORT_NUMBER = "10690133603";
	/**
	 * Hint of the account field on the login screen; finding it is how tests know they are back on
	 * the login input.
	 */
	private static final String LOGIN_HINT = "用户名/手机号/邮箱";
	private static final String NEW_PASSWORD_HINT = "6-20个字符，区分大小写";
	/**
	 * The ContainerActivity from the latest open(int); find, click, type, text and back all act on
	 * its decor view, so it must be reassigned after each open.
	 */
	private Activity screen;
	/** the device's own number */
	private String phone;

	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	/**
	 * AccountState and the PrefsStore statics outlive a test in the same JVM, so they are cleared
	 * here; otherwise an account stored by an earlier test could log in by itself.
	 */
	@Before
	public void freshApp() throws Exception {
		AccountState.clear();
		TestKit.clearStatics(PrefsStore.class, "defaultPrefs", "pluginPrefs");
		phone = newPhone();
		DeviceSms.setUp(game, phone);
		// the default SmsManager outlives a test: an SMS another test sent is not this device's uplink
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@Test
	public void findPasswordResetsItBySmsCodeAndLogsInWithTheNewOne() throws Exception {
		// The account is bound to this device's phone, so looking it up by phone offers SMS
		// verification, and the code filled in from the received SMS must equal the six digits in
		// it.
		String qid = account(unique("find"), "oldpass1", phone);
		open();
		click("找回密码");
		type("请输入帐号/绑定的手机号", phone);
		assertNotNull(find("已绑定手机号，通过手机验证找回"));
		click("验证身份");
		String sms = receive(phone);
		await("验证手机号&重置密码");
		assertEquals(code(sms), text("输入验证码"));
		type(NEW_PASSWORD_HINT, "newpass7");
		click("重置密码并进入游戏");
		assertLoggedIn(qid);

		// Switch account opens the login input instead of the stored account's automatic login, so
		// the old password can be shown to fail with a toast before the new one logs in.
		switchAccount();
		login(phone, "oldpass1");
		assertEquals("帐号或密码不正确", ShadowToast.getTextOfLatestToast());
		login(phone, "newpass7");
		assertLoggedIn(qid);
	}

	@Test
	public void oneKeyRegisterByUplinkSmsSetsAPasswordAndLogsIn() throws Exception {
		// One-key register creates the account from the device's uplink SMS, so no qid is known
		// and assertLoggedIn(null) checks only the token.
		open();
		oneKeyRegister("注册成功");
		assertTrue(shows("帐　　号：" + phone));
		type(NEW_PASSWORD_HINT, "mine2468");
		click("设置密码并进入游戏");
		assertLoggedIn(null);

		switchAccount();
		login(phone, "mine2468");
		assertLoggedIn(null);
	}

	@Test
	public void oneKeyRegisterOfARegisteredPhoneLogsInByTheTokenOrGoesBackToTheLogin() throws Exception {
		// Registering the phone beforehand makes the uplink registration end in the
		// already-registered dialog; back returns to login with the phone filled in, and a second
		// try enters the game.
		String qid = account(unique("own"), "pass1357", phone);
		open();
		oneKeyRegister("手机号已被注册");
		assertTrue(shows("手机号：" + phone));
		back();
		assertEquals(phone, text(LOGIN_HINT));

		oneKeyRegister("手机号已被注册");
		click("进入游戏");
		assertLoggedIn(qid);
	}

	@Test
	public void registeredPhoneResetsThePasswordWithoutSmsCodeAndLogsIn() throws Exception {
		// Same already-registered dialog, but its reset link is opened twice: the first time back
		// must return to login, the second time the password is reset without an SMS code.
		String qid = account(unique("reset"), "pass2468", phone);
		open();
		oneKeyRegister("手机号已被注册");
		click("若忘记密码，可在此处重置密码");
		await("重置密码");
		back();
		assertNotNull(find(LOGIN_HINT));

		oneKeyRegister("手机号已被注册");
		click("若忘记密码，可在此处重置密码");
		type(NEW_PASSWORD_HINT, "fresh975");
		click("重置密码并进入游戏");
		assertLoggedIn(qid);

		switchAccount();
		login(phone, "fresh975");
		assertLoggedIn(qid);
	}

	@Test
	public void registerAnotherPhoneBySmsCodeThenLogInWithTheInitialPassword() throws Exception {
		// With no SIM the one-key register falls back to typing a number and verifying by SMS
		// code.
		noSim();
		String other = newPhone();
		open();
		click("手机号一键注册");
		await("未检测到sim卡");
		type("用于接收验证短信", other);
		click("验证身份");
		await("验证手机号");
		type("输入验证码", code(receivedBy(other)));
		click("立即注册");
		await("注册成功");
		// Reads the initial password from the success screen's visible text by its line prefix; if
		// several lines match, the last one wins, and assertNotNull fails when none does.
		String initial = null;
		for (String line : texts(screen.getWindow().getDecorView(), new StringBuilder()).toString().split("\n"))
			if (line.startsWith("初始密码："))
				initial = line.substring("初始密码：".length());
		assertNotNull(initial);
		back();
		login(other, initial);
		assertLoggedIn(null);
	}

	@Test
	public void anotherPhoneAlreadyRegisteredGoesToItsLogin() throws Exception {
		noSim();
		String other = newPhone();
		// The account is bound to the other number, so verifying it leads to the
		// already-registered dialog, whose login button fills that number in.
		String qid = account(unique("taken"), "pass9753", other);
		open();
		click("手机号一键注册");
		await("未检测到sim卡");
		type("用于接收验证短信", other);
		click("验证身份");
		await("手机号已被注册");
		click("立即登录");
		assertEquals(other, text(LOGIN_HINT));
		login(other, "pass9753");
		assertLoggedIn(qid);
	}

	@Test
	public void registerByUserNameLogsIn() throws Exception {
		noSim();
		String name = unique("reg");
		open();
		click("手机号一键注册");
		click("您也可以用用户名注册");
		type("数字字母组合", name);
		type("6-20个字符", "named864");
		click("立即注册");
		assertLoggedIn(null);
	}

	@Test
	public void backFromEachSubDialogGoesWhereLoginLayerSendsIt() throws Exception {
		// Opens each sub-dialog in turn and presses back; each must land on the login input,
		// except the last one checked below.
		account(unique("back"), "pass4680", phone);
		open();
		click("找回密码");
		back();
		assertNotNull(find(LOGIN_HINT));

		click("找回密码");
		type("请输入帐号/绑定的手机号", "someone");
		click("未绑定手机号，通过其它方式找回");
		await("客服邮箱：support@help.example");
		back();
		assertNotNull(find(LOGIN_HINT));

		// A fresh number has no account, so verifying it shows the not-found message; clicking
		// that message opens registration with the number already filled in.
		String unknown = newPhone();
		click("找回密码");
		type("请输入帐号/绑定的手机号", unknown);
		click("验证身份");
		await("抱歉，帐号不存在，您可以立即抢注或核对后重新输入帐号");
		click("抱歉，帐号不存在，您可以立即抢注或核对后重新输入帐号");
		await("360帐号注册");
		assertEquals(unknown, text("用于接收验证短信"));
		click("验证身份");
		await("验证手机号");
		back();
		assertNotNull(find(LOGIN_HINT));

		click("找回密码");
		type("请输入帐号/绑定的手机号", phone);
		click("验证身份");
		// The SMS must be received before the verify dialog shows up; its code is not used here.
		receive(phone);
		await("验证手机号&重置密码");
		back();
		assertNotNull(find(LOGIN_HINT));

		click("手机号一键注册");
		click("360已有帐号登录");
		assertNotNull(find(LOGIN_HINT));
		click("手机号一键注册");
		back();
		// Back from the register dialog opened a second time, after returning to login from it,
		// cancels the login: the game gets error_code -1 and the activity finishes.
		JSONObject answer = answer("InvokeActivity");
		assertEquals(-1, answer.getInt("error_code"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void passwordsAreCheckedForLengthCharactersAndStrength() throws Exception {
		noSim();
		open();
		click("手机号一键注册");
		click("您也可以用用户名注册");
		type("数字字母组合", "checker");
		// Each row is an input and the toast it must raise: empty, 5 characters, 21 characters,
		// one with a space, and three that are too simple.
		String[][] cases = { { "", "请输入密码" }, { "abc12", "密码太短，请使用6位以上字符" },
				{ "abcdefghij0123456789x", "密码太长，请使用20位以内字符" }, { "abc 1234", "密码不合法" },
				{ "abc123", "密码过于简单，安全级别太低" }, { "iloveyou", "密码过于简单，安全级别太低" },
				{ "876543", "密码过于简单，安全级别太低" } };
		for (String[] c : cases) {
			type("6-20个字符", c[0]);
			// The toast is reset before every click so a toast from the previous row cannot
			// satisfy the assertion.
			ShadowToast.reset();
			click("立即注册");
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// No row may reach an answer to the game.
		assertTrue(events.isEmpty());
	}

	@Test
	public void registerErrorsShowTheirMessages() throws Exception {
		noSim();
		String name = unique("used");
		// The name is taken beforehand, so registering it again yields the server's
		// duplicate-account toast.
		account(name, "pass1234", "");
		open();
		click("手机号一键注册");
		click("您也可以用用户名注册");
		type("数字字母组合", name);
		type("6-20个字符", "pass5678");
		click("立即注册");
		awaitToast();
		assertEquals("帐号已经被使用", ShadowToast.getTextOfLatestToast());
		// Code 1037 maps to a fixed message whatever text is passed; for 1351 the passed text is
		// returned, or the generic retry text when it is empty.
		assertEquals("帐号已存在", RegisterUtils.getRegisterErrorMessage(1037, "x"));
		assertEquals("短信验证码错误", RegisterUtils.getRegisterErrorMessage(1351, "短信验证码错误"));
		assertEquals("请求失败，请稍后再试～", RegisterUtils.getRegisterErrorMessage(1351, ""));
	}

	@Test
	public void smsCodeIsTheOneOfThe360SmsJustReceivedNotOfOlderOrOtherSms() throws Exception {
		// The inbox holds a newer SMS from another sender and an older one from the passport
		// number with a different code; fetchCode must return the code of the SMS sent after the
		// request.
		account(unique("inbox"), "pass1111", phone);
		long now = System.currentTimeMillis();
		inbox("95555", "【银行】您的验证码：246810", now + 5000);
		inbox(PASSPORT_NUMBER, "【360】360安全中心：135791，您正在找回360帐号密码", now - 30000);
		final String[] result = new String[1];
		new SmsCodeFetcher(game, phone).fetchCode(phone, true, false, new MessageCallback() {
			@Override
			public void onMessage(String message) {
				result[0] = message;
			}
		});
		String sms = receivedBy(phone);
		broadcast(sms);
		// Polls up to 15 s for the callback, which receives JSON holding smscode.
		for (long end = System.currentTimeMillis() + 15000; result[0] == null && System.currentTimeMillis() < end;)
			sleepIdle();
		assertEquals(code(sms), new JSONObject(result[0]).getString("smscode"));
	}

	// ---------------------------------------------------------------- helpers

	private static String newPhone() {
		// Builds "139" plus 8 digits from the microsecond clock; e.g. nanoTime 123456789012345
		// gives 123456789012 µs, and % 100000000 gives 56789012, so the number is 13956789012.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	private static String unique(String name) {
		// Appends the microsecond clock mod 1000000, e.g. "find" + 789012 = "find789012", to keep
		// names apart between tests.
		return name + System.nanoTime() / 1000 % 1000000;
	}

	/**
	 * Creates an account on the stub back end bound to the given mobile and returns its qid.
	 */
	private static String account(String name, String password, String mobile) throws Exception {
		return StubAdmin.post("account", "username", name, "password", password,
				"mobile", mobile).getString("qid");
	}

	private void noSim() {
		// Marks the SIM absent on the shadow TelephonyManager.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
	}

	private void open() throws Exception {
		open(ModuleTable.LOGIN);
	}

	/** Switch account: the login screen without the stored account's own login. */
	private void switchAccount() throws Exception {
		open(ModuleTable.SWITCH_ACCOUNT);
	}

	private void open(int code) throws Exception {
		// Starts the module like the game does, takes the ContainerActivity it launched, and runs
		// pending main-looper work.
		call("InvokeActivity", ArgType.INT, "function_code", code);
		screen = launchStarted();
		TestKit.idle();
	}

	private static void sleepIdle() throws InterruptedException {
		// One poll step: a 50 ms wall-clock pause lets background work go on, and then queued
		// main-looper tasks run.
		Thread.sleep(50);
		TestKit.idle();
	}

	private View find(String text) {
		return TestKit.find(screen.getWindow().getDecorView(), text);
	}

	/** @return the texts of the visible views, one a line */
	private static StringBuilder texts(View view, StringBuilder out) {
		// An invisible view hides its whole subtree. EditText is a TextView, so typed values are
		// listed too.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	private boolean shows(String text) {
		return texts(screen.getWindow().getDecorView(), new StringBuilder()).indexOf(text) >= 0;
	}

	/** Runs the app until a view with the text or hint shows. */
	private void await(String text) throws InterruptedException {
		// Waits up to 20 s. On failure, the assertion message lists the visible texts.
		for (long end = System.currentTimeMillis() + 20000; find(text) == null && System.currentTimeMillis() < end;)
			sleepIdle();
		assertNotNull(text + " in " + texts(screen.getWindow().getDecorView(), new StringBuilder()), find(text));
	}

	private void awaitToast() throws InterruptedException {
		// Returns quietly after 10 s without a toast; callers assert on the toast text themselves.
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == 0
				&& System.currentTimeMillis() < end;)
			sleepIdle();
	}

	private void click(String text) throws InterruptedException {
		// Waits for the view first, so clicks on dialogs that are still loading do not hit null.
		await(text);
		find(text).performClick();
		TestKit.idle();
	}

	private void type(String hint, String value) throws InterruptedException {
		await(hint);
		((EditText) find(hint)).setText(value);
	}

	private String text(String hint) {
		return ((EditText) find(hint)).getText().toString();
	}

	private void back() {
		screen.onBackPressed();
		TestKit.idle();
	}

	private void login(String name, String password) throws Exception {
		// Resetting toasts makes a later toast check see only this attempt. Login waits up to 8 s
		// for an event, then for an error toast if no event came.
		ShadowToast.reset();
		type(LOGIN_HINT, name);
		type("密码", password);
		click("立即登录");
		awaitEvent(8000);
		if (events.isEmpty())
			awaitToast();
	}

	/** The game got a token; qid, when given, is the user logged in. */
	private void assertLoggedIn(String qid) throws Exception {
		// Waits up to 10 s for the answer, which needs error_code 0 and a non-empty access_token;
		// the message shows the whole answer.
		awaitEvent(10000);
		JSONObject answer = answer("InvokeActivity");
		assertEquals(answer.toString(), 0, answer.getInt("error_code"));
		assertTrue(answer.getJSONObject("data").getString("access_token").length() > 0);
		if (qid != null)
			assertEquals(qid, CookieStore.getUserId());
	}

	/** From the login input: one-key register, the device's uplink SMS to the network; then the dialog with the title. */
	private void oneKeyRegister(String title) throws Exception {
		click("手机号一键注册");
		// The uplink must be handed over before the result dialog can show.
		click("立即进入");
		uplink();
		await(title);
	}

	/** Hands the SMS the device sent to the phone network (the stand-in's /_stub/uplink), as the example host does. */
	private void uplink() throws Exception {
		// Polls up to 10 s for an SMS sent by the app.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (long end = System.currentTimeMillis() + 10000; sms.getLastSentTextMessageParams() == null
				&& System.currentTimeMillis() < end;)
			sleepIdle();
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertNotNull("no SMS sent", sent);
		// Cleared so the next uplink waits for a newly sent SMS rather than resending this one.
		sms.clearLastSentTextMessageParams();
		StubAdmin.post("uplink", "from", phone, "to", sent.getDestinationAddress(), "text", sent.getText());
	}

	/** @return the text of the SMS the stand-in sent to the number (read through /_stub/sms) */
	private String receivedBy(String mobile) throws Exception {
		// Polls the stub every step for up to 10 s and takes the last SMS it lists for the number;
		// throws AssertionError if none arrives.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleepIdle()) {
			JSONArray sms = StubAdmin.sms(mobile);
			if (sms.length() > 0)
				return sms.getJSONObject(sms.length() - 1).getString("text");
		}
		throw new AssertionError("no SMS to " + mobile);
	}

	/** The SMS the stand-in sent to this device arrives: into the inbox and as SMS_RECEIVED, as DeviceSms does. */
	private String receive(String mobile) throws Exception {
		String text = receivedBy(mobile);
		// The inbox row comes before the broadcast, so code reading the inbox on receipt can find
		// it.
		inbox(PASSPORT_NUMBER, text, System.currentTimeMillis());
		broadcast(text);
		return text;
	}

	private void broadcast(String text) {
		// The PDUs are built by DeviceSms from the passport number and the text, in 3gpp format.
		game.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", DeviceSms.pdus(PASSPORT_NUMBER, text)).putExtra("format", "3gpp"));
		TestKit.idle();
	}

	private void inbox(String from, String text, long date) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("date", date);
		// Writes an inbox row with sender, body and timestamp through the content resolver.
		game.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	private static String code(String sms) {
		// Takes the first run of six digits in the SMS and fails the test if there is none.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms);
		assertTrue(sms, m.find());
		return m.group();
	}

	@Test
	public void passwordRequestsAreNotWrittenToTheLog() throws Exception {
		// Builds a password-change URL and a register URL, passes them through result parsing and
		// API extraction, and then checks that no log line holds either URL in full.
		String modify = RegisterUtils.buildModifyPwdUrl(game, phone, "oldpass1", "newpass7", null);
		String register = RegisterUtils.buildRegisterUrl(game, "someone", "newpass7", null, null, null);
		Utils.parseUserCenterResult("Plugin.Register", game, "{\"errno\":1037}", register);
		LoginStatUtils.extractApiFromUrl(modify, false);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertTrue(item.msg, item.msg.indexOf(modify) < 0 && item.msg.indexOf(register) < 0);
	}
}

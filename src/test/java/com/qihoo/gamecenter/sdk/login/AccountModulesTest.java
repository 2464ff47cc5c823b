/*
 * Runs each account module end to end the way the game reaches it. InvokeActivity starts the
 * container, and the test types into fields found by their visible text and taps buttons. It then
 * checks both the answer sent back to the game and what the stub server stored. Also checks the
 * registration input rules, and which step the post-login guide starts for given flags and
 * refusals.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.BindStateListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.task.ModifyInfoGuidTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import backend.StubAdmin;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account modules as the game reaches them (SDK360 InvokeActivity -> ContainerActivity) and the guide after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountModulesTest extends ExtensionTestBase {
	/**
	 * The container activity currently under test, replaced by each launch.
	 */
	private Activity screen;

	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	@Before
	public void freshApp() throws Exception {
		AccountState.clear();
		TestKit.clearStatics(PrefsStore.class, "defaultPrefs", "pluginPrefs");
	}

	private static String unique(String prefix) {
		// Appends the nano clock modulo one million. For example, "reg" with 123456 gives
		// "reg123456". A remainder below 100000 gives fewer digits.
		return prefix + System.nanoTime() % 1000000;
	}

	private static JSONObject user(String qid) throws Exception {
		// Asks the stub server for the stored record of that user.
		return StubAdmin.post("user", "qid", qid);
	}

	private void open(Object... extras) throws Exception {
		call("InvokeActivity", extras);
		// Takes the intent that InvokeActivity started and runs it as the current screen.
		launch(shadowOf(game).getNextStartedActivity());
	}

	private void launch(Intent intent) {
		// setup runs the whole create-to-resume lifecycle. Idling afterwards lets work posted
		// during startup run.
		screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		TestKit.idle();
	}

	private View find(String text) {
		return TestKit.find(screen.getWindow().getDecorView(), text);
	}

	private static <T extends View> T first(View view, Class<T> type) {
		// Searches depth-first in child order, checking a view before its children. Returns null
		// when no view matches.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private void type(String hint, String text) {
		((EditText) find(hint)).setText(text);
	}

	private JSONObject answer() throws Exception {
		// Waits up to 5 seconds. The parsed answer can be null, which some tests assert to show
		// nothing came back.
		awaitEvent(5000);
		return answer("InvokeActivity");
	}

	/** @return the next activity the SDK starts with the function code, running the main looper meanwhile */
	private static Intent awaitStarted(Activity from, int code) throws Exception {
		// Polls every 20 ms for up to 5 seconds. Intents with another function code are taken off
		// the queue and skipped.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			TestKit.idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getIntExtra("function_code", -1) == code)
				return intent;
		}
		throw new AssertionError("function " + code + " not started");
	}

	@Test
	public void rapidRegisterMakesTheAccountAndAnswersTheGameItsLogin() throws Exception {
		String name = unique("reg");
		open(ArgType.INT, "function_code", ModuleTable.REGISTER);
		type("数字字母组合", name);
		type("6-20个字符", "Qw8rty51");
		find("立即注册").performClick();
		JSONObject answer = answer();
		assertEquals(0, answer.getInt("errno"));
		assertTrue(answer.getJSONObject("data").getString("access_token").length() > 0);
		// The stub's record for the signed-in user id must carry the name that was typed.
		assertEquals(name, user(CookieStore.getUserId()).getString("username"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void realNameRegisterSendsNameAndIdAndTheAntiAddictionQueryThenReportsAMinor() throws Exception {
		String qid = unique("rn");
		// Signs in through the test kit, and separately gets an access token for the later
		// anti-addiction query.
		TestKit.signIn(qid);
		String token = StubAdmin.post("session", "qid", qid).getString("access_token");
		open(ArgType.INT, "function_code", ModuleTable.REAL_NAME_REGISTER);
		type("张三", "李小明");
		// The register answer and the later query must both report status 1 for this ID number.
		type("420106198205192017", "110101201501010038");
		find("进入游戏").performClick();
		JSONObject answer = answer();
		assertEquals(0, answer.getInt("errno"));
		assertEquals(1, answer.getJSONObject("data").getInt("status"));

		call("Execute", ArgType.INT, "function_code", ModuleTable.ANTI_ADDICTION_QUERY,
				ArgType.STRING, "access_token", token, ArgType.STRING, "qihoo_user_id", qid);
		awaitEvent(5000);
		assertTrue(events.get(0), events.get(0).contains("\"status\":1"));
	}

	@Test
	public void bindPhoneBindsTheNumberWithTheCodeTheStandInSent() throws Exception {
		String qid = unique("bp");
		// Builds an 11-digit number: 139 plus the nano clock modulo 10^8, padded to eight digits,
		// so 4321 gives 13900004321.
		String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
		TestKit.signIn(qid);
		open(ArgType.INT, "function_code", ModuleTable.BIND_PHONE);
		type("用于接收验证短信", mobile);
		find("验证手机号").performClick();
		// Waits for the code step before reading the SMS, so the send request has finished.
		TestKit.awaitText(screen, "输入验证码");
		// Takes the six digits after a full-width colon in the first SMS the stub sent to that
		// number.
		Matcher code = Pattern.compile("：(\\d{6})").matcher(StubAdmin.sms(mobile).getJSONObject(0).getString("text"));
		assertTrue(code.find());
		type("输入验证码", code.group(1));
		find("立刻绑定手机").performClick();
		JSONObject answer = answer();
		assertEquals("0", answer.getString("errno"));
		assertEquals(mobile, answer.getString("phone"));
		assertEquals(mobile, user(qid).getString("mobile"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the album's JPEG is decoded and the head made from it for real
	public void headShotUploadsTheAlbumsPictureAndWithoutOneUploadsNothing() throws Exception {
		String qid = unique("hs");
		TestKit.signIn(qid);
		open(ArgType.INT, "function_code", ModuleTable.MODIFY_HEAD_SHOT);
		// Confirming before any picture is chosen only shows a toast, and the stub's head field
		// stays 0.
		find("确定").performClick();
		assertEquals("没有上传图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, user(qid).getInt("head"));

		find("本地相册").performClick();
		// Picking from the album starts an ACTION_PICK activity for result, which the test answers
		// itself.
		ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picture = new File(game.getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 320 by 240 JPEG at quality 90 into the cache, then returns its file
			// URI as the pick result.
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		find("确定").performClick();
		JSONObject answer = answer();
		assertEquals(0, answer.getInt("errno"));
		// The answered head URL is built from the user id with an _m suffix.
		assertEquals("http://passport.example/head/" + qid + "_m.jpg", answer.getString("head_pic"));
		assertTrue(user(qid).getInt("head") > 0);
	}

	@Test
	public void webPageShowsTitleAndPageAndClosesWithNoAnswer() throws Exception {
		String url = "http://games.example/htmlpage/prod_use_agreement.html";
		open(ArgType.INT, "function_code", ModuleTable.WEB_PAGE, ArgType.STRING, "WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议",
				ArgType.STRING, "WEBVIEW_LAYER_EXTRA_URL", url, ArgType.BOOLEAN, "WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		assertNotNull(find("产品许可协议"));
		View content = screen.getWindow().getDecorView();
		assertEquals(url, shadowOf(first(content, WebView.class)).getLastLoadedUrl());
		// Taps the first image view found in tree order.
		first(content, ImageView.class).performClick();
		assertNull(answer());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void afterALoginTheGuideAsksForTheMissingNicknameAndTheStandInKeepsIt() throws Exception {
		String name = unique("g");
		// Creates the account on the stub first, so the login form can sign into it.
		String qid = StubAdmin.post("account", "username", name, "password", "pass11").getString("qid");
		open(ArgType.INT, "function_code", ModuleTable.LOGIN);
		type("用户名/手机号/邮箱", name);
		type("密码", "pass11");
		find("立即登录").performClick();
		assertEquals(0, answer().getInt("error_code"));

		// After the login answer, the guide starts the nickname module, which is launched as the
		// new current screen.
		launch(awaitStarted(screen, ModuleTable.MODIFY_NICKNAME));
		Activity nickname = screen;
		type("请输入昵称", "小明同学");
		find("确定").performClick();
		// the nickname done, the guide goes on to the next step: bind a phone
		awaitStarted(nickname, ModuleTable.BIND_PHONE);
		assertEquals("小明同学", user(qid).getString("nickname"));
		// The test expects no event left for the game after the guide steps.
		assertTrue(events.isEmpty());
	}

	@Test
	public void registerInputChecks() {
		// checkName answers null for an acceptable name, and otherwise the message shown to the
		// user.
		assertNull(RegisterUtils.checkName("hero_2"));
		assertNull(RegisterUtils.checkName("a.b@mail.com.cn"));
		assertEquals("请输入帐号", RegisterUtils.checkName(""));
		assertEquals("帐号不能为纯数字", RegisterUtils.checkName("123456"));
		assertEquals("帐号不能以 360U开头", RegisterUtils.checkName("360Uabc"));
		assertEquals("帐号不能包含中文", RegisterUtils.checkName("英雄hero"));
		assertEquals("帐号不能包含特殊字符", RegisterUtils.checkName("he-ro"));
		assertEquals("帐号太短，请使用2位以上字符", RegisterUtils.checkName("h"));
		// Fifteen letters exceed the 14-character limit in the message, while "h" is below the
		// two-character minimum.
		assertEquals("帐号太长，请使用14位以内字符", RegisterUtils.checkName("abcdefghijklmno"));
		assertEquals("邮箱格式错误", RegisterUtils.checkName("hero@mail"));
		assertNull(RegisterUtils.checkPassword("Qw8rty51"));
		assertEquals("密码太短，请使用6位以上字符", RegisterUtils.checkPassword("a1b2"));
		assertEquals("密码不合法", RegisterUtils.checkPassword("密码密码密码"));
		assertEquals("密码过于简单，安全级别太低", RegisterUtils.checkPassword("123456"));
	}

	@Test
	public void bindPhoneWithoutLoginAnswers4001AndBackAtThePhoneStepRefusesTheBind() throws Exception {
		open(ArgType.INT, "function_code", ModuleTable.BIND_PHONE);
		// When not signed in, the module answers with this errno without any typing.
		assertEquals(4001, answer().getInt("errno"));

		TestKit.signIn(unique("bb"));
		open(ArgType.INT, "function_code", ModuleTable.BIND_PHONE);
		assertNotNull(find("验证手机号"));
		// Backing out at the phone step sends no answer but records the refusal, which the guide
		// test below shows is honoured.
		screen.onBackPressed();
		assertNull(answer());
		assertTrue(BindUtils.isRefuseBind(game));
	}

	/** The guide's first step for the flags: the function code it starts, or -1 when it asks nothing. */
	private int guideStep(String qid, int flags) throws Exception {
		final int[] done = { 0 };
		new ModifyInfoGuidTask(game, true, false, flags).check(qid, new ModifyInfoGuidTask.Listener() {
			public boolean isReady() {
				return true;
			}

			public void onAccountInfo(JSONObject json) {
				done[0] = 1;
			}
		});
		// Returns the first started activity's function code, or -1 once account info has arrived
		// with nothing started. Gives up after 5 seconds.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			TestKit.idle();
			Intent intent = shadowOf(game).getNextStartedActivity();
			if (intent != null)
				return intent.getIntExtra("function_code", -1);
			if (done[0] == 1)
				return -1;
		}
		throw new AssertionError("the guide did not answer");
	}

	@Test
	public void theGuideAsksOnlyWhatItsFlagsAllowAndTheUserHasNotRefused() throws Exception {
		String qid = unique("gf");
		TestKit.signIn(qid);
		// For a new user with no nickname, bit 1 leads to the nickname step, bit 2 to phone
		// binding and bit 4 to the head shot, as these first three asserts show.
		assertEquals(ModuleTable.MODIFY_NICKNAME, guideStep(qid, 1 | 2 | 4));
		assertEquals(ModuleTable.BIND_PHONE, guideStep(qid, 2 | 4));
		assertEquals(ModuleTable.MODIFY_HEAD_SHOT, guideStep(qid, 4));
		BindUtils.saveRefuseBind(game, true);
		// Once binding is refused, flags 2 and 4 skip straight to the head shot.
		assertEquals(ModuleTable.MODIFY_HEAD_SHOT, guideStep(qid, 2 | 4));
		StubAdmin.post("session", "qid", qid, "nickname", "有昵称");
		// With a nickname set and binding refused, flags 1 and 2 leave nothing to ask.
		assertEquals(-1, guideStep(qid, 1 | 2));
	}

	@Test
	public void theSmsCodeStepShownAgainForTheSameNumberGoesOnCountingDown() throws Exception {
		VerifySMSCodeDialog dialog = new VerifySMSCodeDialog(game, "v", new Intent(), new BindStateListener() {
			public void onStateChanged(int newState, int extra, Map data) {
			}
		});
		Map<String, String> phone = Collections.singletonMap("phoneNumber", "13800138000");
		// Showing, hiding and showing again for the same number must not restart the countdown.
		dialog.show(phone);
		dialog.hide();
		dialog.show(phone);
		// Advances the main looper's clock by 61 seconds, after which the refetch button must be
		// enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		View refetch = TestKit.find(dialog, "重新获取");
		assertNotNull(refetch);
		assertTrue(refetch.isEnabled());
	}
}

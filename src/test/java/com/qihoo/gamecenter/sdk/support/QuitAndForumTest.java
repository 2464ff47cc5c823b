/*
 * Robolectric tests that call the extension as the game does, through the Execute and
 * InvokeActivity functions of SDK360Extension wired by ExtensionTestBase, and check the prefetch
 * answer, the quit window and the forum page. Answers come back as events: awaitAnswer waits for
 * the next event and reads the JSON stored for the given level. Before each test the account state
 * is cleared and the SDK singletons are reset. Most tests then stub the backend, sign a user in
 * and launch a module by function code into a ContainerActivity. Views are located by walking the
 * view tree for shown widgets of a type, optionally with a given text.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.update.UpdateManager;

import backend.StubAdmin;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The support modules the game reaches through Execute / InvokeActivity: prefetch, quit window, forum. */
@RunWith(RobolectricTestRunner.class)
public class QuitAndForumTest extends ExtensionTestBase {
	/**
	 * Stubbed as the forum_url, and expected again as the page that the browser or the WebView
	 * ends up showing.
	 */
	private static final String FORUM = "http://gc.example/bbs/kzxy";

	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	@Before
	public void logout() throws Exception {
		// Clearing the account before each test means that tests which never call signIn, such as
		// forumNeedsALogin, run logged out.
		AccountState.clear();
		// the SDK's singletons keep the Context they were made with: each test's application is a new one
		TestKit.resetSingletons(PlanningManager.class, SystemMessageMgr.class, UpdateManager.class);
	}

	/** The module the game started, in the container as Android runs it. */
	private ContainerActivity launch(int functionCode) throws Exception {
		// InvokeActivity receives the function code as an INT argument; launchStarted from the
		// base class then brings the started container activity up.
		call("InvokeActivity", ArgType.INT, "function_code", functionCode);
		return launchStarted();
	}

	/**
	 * Depth-first search returning the first shown view of the given type. With a non-null text,
	 * the view must also be a TextView whose text equals it; a null text matches on type alone,
	 * which the WebView lookups rely on.
	 */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && view.isShown()
				&& (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), TextView.class, text);
	}

	/**
	 * Waits up to 10000 ms for the extension's event before reading the answer for that level, so
	 * the answer is not read before the SDK has sent it.
	 */
	private JSONObject awaitAnswer(String level) throws Exception {
		awaitEvent(10000);
		return answer(level);
	}

	/**
	 * Registers an activity in the given package that handles VIEW intents for http and https in
	 * the default category, so a browser intent from the SDK can resolve to it.
	 */
	private void installBrowser(String pkg) {
		ComponentName browser = new ComponentName(pkg, pkg + ".Browser");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	@Test
	public void executePrefetchAnswersTheUsersSettings() throws Exception {
		StubAdmin.post("promo", "title", "");
		// signIn returns a JSON object; its qid becomes the owner of the stubbed bound card.
		StubAdmin.post("card", "qid", TestKit.signIn("20050021").getString("qid"), "bindid", "b21", "cardlastno", "4321");
		call("Execute", ArgType.INT, "function_code", ModuleTable.PREFETCH);
		JSONObject answer = awaitAnswer("Execute");
		assertEquals(0, answer.getInt("error_code"));
		// The Execute answer nests the cards under bind_cards.cards, and the first entry's bindid
		// must match the stub.
		assertEquals("b21", answer.getJSONObject("bind_cards").getJSONArray("cards").getJSONObject(0).getString("bindid"));
	}

	@Test
	public void quitWindowAnswersTheButtonClicked() throws Exception {
		ContainerActivity quit = launch(ModuleTable.QUIT);
		// The line explaining that the forum leaves the game must be on screen before any button
		// is clicked.
		assertNotNull(find(quit, "进入论坛将打开浏览器，并退出游戏"));
		assertTrue(find(quit, "退出游戏").performClick());
		JSONObject answer = awaitAnswer("InvokeActivity");
		// The quit button is reported back as which 2 along with its label, and the window
		// finishes itself.
		assertEquals(2, answer.getInt("which"));
		assertEquals("退出游戏", answer.getString("label"));
		assertTrue(quit.isFinishing());
	}

	@Test
	public void quitWindowForumOpensTheSignedForumLoginInTheBrowser() throws Exception {
		// The forum stub is keyed on this app's key, so the SDK's lookup gets FORUM back.
		StubAdmin.post("forum", "app_key", DeviceInfoUtil.getAppKey(game), "forum_url", FORUM);
		TestKit.signIn("20050022");
		installBrowser("com.android.chrome");
		final ContainerActivity quit = launch(ModuleTable.QUIT);
		assertTrue(find(quit, "进入论坛").performClick());
		// Polls for up to 10000 ms until the quit activity has started another activity, then
		// takes that intent.
		Intent browser = TestKit.await(() -> shadowOf(quit).getNextStartedActivity(), 10000);

		assertEquals("com.android.chrome", browser.getPackage());
		Uri url = browser.getData();
		// The browser is sent to the passport api page rather than straight to the forum; the
		// forum address travels inside the encrypted parad parameter.
		assertEquals("https://passport.example/api.php", url.getScheme() + "://" + url.getHost() + url.getPath());
		assertEquals("tuichu", url.getQueryParameter("bbsfrom"));
		Map<String, String> signed = new HashMap<String, String>();
		// parad is decrypted with DES and base64 using QucIntfUtil's key, then split on & into
		// pairs. Each pair is cut at its first = and the value is URL-decoded, so a pair
		// qid=20050022 gives key qid and value 20050022.
		for (String pair : EncryptUtil.decryptDesBase64(url.getQueryParameter("parad"), QucIntfUtil.getKey()).split("&"))
			signed.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		assertEquals("CommonAccount.loginToBrowser", signed.get("method"));
		assertEquals(FORUM, signed.get("destUrl"));
		assertEquals("20050022", signed.get("qid"));
		// Only the presence of rd is checked, not its value.
		assertFalse(signed.get("rd").isEmpty());
		// Choosing the forum reports which 1 back to the game.
		assertEquals(1, awaitAnswer("InvokeActivity").getInt("which"));
	}

	@Test
	public void aGameWithoutForumOpensTheForumEntryPage() throws Exception {
		// An empty forum_url makes openBbs fall back to the forum entry page built from the app
		// key, with bbsfrom=tuichu appended.
		StubAdmin.post("forum", "app_key", DeviceInfoUtil.getAppKey(game), "forum_url", "");
		TestKit.signIn("20050023");
		installBrowser("com.android.browser");
		final boolean[] closed = { false };
		// The callback records that it ran; it must have been called by the time the browser
		// intent has been checked.
		BbsHelper.openBbs(game, () -> closed[0] = true);
		Intent browser = TestKit.await(() -> shadowOf(game).getNextStartedActivity(), 10000);
		assertEquals("http://api.example/internal/mobile_go?type=forum&app_key=" + DeviceInfoUtil.getAppKey(game)
				+ "&bbsfrom=tuichu", browser.getDataString());
		assertTrue(closed[0]);
	}

	@Test
	public void quitWindowShowsTheLoadedConfig() throws Exception {
		// A quit config of type news with one news item, an extra line and an empty picture.
		StubAdmin.post("quit", "display_type", "news", "extra", "每日签到送礼包", "news",
				"[{\"title\":\"新版本上线\",\"url\":\"http://gc.example/n1\"}]", "picture", "");
		// loadConfig completes asynchronously, and isLoaded turning true is the signal that the
		// config was taken.
		SupportConfig.loadConfig(game, "20050024", false);
		assertTrue(TestKit.await(() -> SupportConfig.isLoaded(), 10000));
		assertEquals("news", SupportConfig.getDisplayType());
		ContainerActivity quit = launch(ModuleTable.QUIT);
		assertNotNull(find(quit, "新版本上线"));
		assertNotNull(find(quit, "每日签到送礼包"));
		// With a news config in place, the window's built-in forum text must not appear.
		assertNull(find(quit, "进入Acme论坛，炫战绩，求攻略。"));

		// a display type the window does not know: the config is not taken, the window shows its own text
		StubAdmin.post("quit", "display_type", "video");
		SupportConfig.loadConfig(game, "20050024", false);
		// An await whose condition never holds is simply a 1500 ms pause, giving the rejected load
		// time to finish before isLoaded is checked.
		TestKit.await(() -> false, 1500);
		// After the unknown type is loaded, the earlier news config no longer counts as loaded.
		assertFalse(SupportConfig.isLoaded());
		quit = launch(ModuleTable.QUIT);
		assertNotNull(find(quit, "进入Acme论坛，炫战绩，求攻略。"));
		assertNull(find(quit, "新版本上线"));
	}

	@Test
	public void forumOpensTheForumPageSignedIn() throws Exception {
		StubAdmin.post("forum", "app_key", DeviceInfoUtil.getAppKey(game), "forum_url", FORUM);
		// The T value from the sign-in answer must end up as a cookie for the forum address.
		String t = TestKit.signIn("20050025").getString("T");
		final ContainerActivity bbs = launch(ModuleTable.BBS);
		// The WebView may be added after launch, so the tree is searched repeatedly until a shown
		// WebView turns up.
		WebView page = TestKit.await(() -> (WebView) find(bbs.getWindow().getDecorView(), WebView.class, null), 10000);
		// The result of this wait is ignored; the next line asserts the loaded URL directly.
		TestKit.await(() -> FORUM.equals(shadowOf(page).getLastLoadedUrl()), 10000);
		assertEquals(FORUM, shadowOf(page).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(FORUM).contains("T=" + t));
		assertFalse(bbs.isFinishing());
	}

	@Test
	public void forumPageUploadGetsTheFilePicked() throws Exception {
		TestKit.signIn("20050026");
		// startWapBbs only starts an activity, so the test builds the ContainerActivity itself
		// from the started intent.
		BbsHelper.startWapBbs(game, new Intent(), FORUM, "huodong");
		ContainerActivity bbs = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		WebView page = (WebView) find(bbs.getWindow().getDecorView(), WebView.class, null);
		final Uri[][] chosen = { null };
		// Calls the page's chrome client the way a file input would, with a callback that stores
		// the chosen URIs.
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen[0] = value;
			}
		}, null);
		Intent chooser = shadowOf(bbs).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/1");
		// Feeding the picker's result back to the container must reach the callback, with the
		// picked URI as the first element.
		shadowOf(bbs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, chosen[0][0]);
	}

	@Test
	public void forumNeedsALogin() throws Exception {
		ContainerActivity bbs = launch(ModuleTable.BBS);
		// Opened while logged out, the forum shows a login toast and finishes the container.
		assertEquals("请登录后使用此功能", ShadowToast.getTextOfLatestToast());
		assertTrue(bbs.isFinishing());
	}

	@Test
	public void forumNeedsTheNetwork() throws Exception {
		TestKit.signIn("20050027");
		ConnectivityManager networks = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every known network is replaced with a disconnected one, so no connection is available
		// when the forum starts.
		for (NetworkInfo network : networks.getAllNetworkInfo())
			shadowOf(networks).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		ContainerActivity bbs = launch(ModuleTable.BBS);
		// The network toast and the finished container are expected even though a user is signed
		// in.
		assertEquals("网络环境不通", ShadowToast.getTextOfLatestToast());
		assertTrue(bbs.isFinishing());
	}
}

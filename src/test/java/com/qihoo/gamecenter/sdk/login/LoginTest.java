/*
 * Tests the main login path and the account helpers behind it. The end-to-end tests open a module
 * through InvokeActivity, type into the ContainerActivity and check the answer the game gets. They
 * cover a token accepted by a later Execute call, a wrong password, automatic and switched login,
 * cancel by back, and offline mode. The other tests call helpers directly: the stored-account
 * list, the SD-card account cache, a cookie login, and an account-service login with a fake
 * service. They also cover callback parsing and service connection. Several tests read ShadowLog
 * to check that the qid, token, cookie and auth code are not logged.
 */
package com.qihoo.gamecenter.sdk.login;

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
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.account.service.RemoteAccountService;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountAgent;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountServiceConnector;
import com.qihoo.gamecenter.sdk.login.plugin.account.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.task.BaseTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByQTTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.SdCardAccountStore;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Login as the game reaches it: SDK360 InvokeActivity -> Matrix -> ContainerActivity -> LoginCallbackBridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ExtensionTestBase {
	private Activity screen;

	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	@Before
	public void freshApp() throws Exception {
		// Clears state that would let an account stored by an earlier test log in on its own.
		AccountState.clear();
		TestKit.clearStatics(PrefsStore.class, "defaultPrefs", "pluginPrefs");
	}

	private void open(int code) throws Exception {
		call("InvokeActivity", ArgType.INT, "function_code", code);
		// skips what the profile guide after an earlier login started
		Intent started;
		// Skips other started activities, such as the profile guide, until one with the requested
		// function_code comes up or the queue is empty.
		do {
			started = shadowOf(game).getNextStartedActivity();
		} while (started != null && started.getIntExtra("function_code", -1) != code);
		screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
		TestKit.idle();
	}

	private View find(String text) {
		return TestKit.find(screen.getWindow().getDecorView(), text);
	}

	private void login(String name, String password) throws Exception {
		((EditText) find("用户名/手机号/邮箱")).setText(name);
		((EditText) find("密码")).setText(password);
		find("立即登录").performClick();
		// Waits up to 5 s for the answer event.
		awaitEvent(5000);
	}

	private static String account(String name, String password) throws Exception {
		// Creates an account on the stub back end with no mobile and returns its qid.
		return StubAdmin.post("account", "username", name, "password", password).getString("qid");
	}

	@Test
	public void loginAnswersTheGameATokenThatTheOpenApiAccepts() throws Exception {
		// The name is kept apart between runs by nanoTime mod 100000.
		String name = "hero" + System.nanoTime() % 100000;
		String qid = account(name, "secret1");
		open(ModuleTable.LOGIN);
		login(name, "secret1");
		JSONObject answer = answer("InvokeActivity");
		assertEquals(0, answer.getInt("error_code"));
		String token = answer.getJSONObject("data").getString("access_token");
		assertTrue(screen.isFinishing());

		// Passing the token and qid to the anti-addiction query shows the open API accepts them;
		// status 0 in the first event means it did.
		call("Execute", ArgType.INT, "function_code", ModuleTable.ANTI_ADDICTION_QUERY,
				ArgType.STRING, "access_token", token, ArgType.STRING, "qihoo_user_id", qid);
		awaitEvent(5000);
		assertTrue(events.get(0), events.get(0).contains("\"status\":0"));
	}

	@Test
	public void wrongPasswordShowsThePassportErrorAndAnswersNothing() throws Exception {
		String name = "w" + System.nanoTime() % 100000;
		account(name, "right1");
		open(ModuleTable.LOGIN);
		// A wrong password must raise the server's message as a toast, send the game no event, and
		// clear the password field.
		login(name, "wrong1");
		assertEquals("帐号或密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(events.isEmpty());
		assertEquals("", ((EditText) find("密码")).getText().toString());
	}

	@Test
	public void storedAccountLogsInByItselfAndSwitchAccountAsksAgain() throws Exception {
		String first = "a" + System.nanoTime() % 100000;
		String second = "b" + System.nanoTime() % 100000;
		account(first, "pass11");
		String secondQid = account(second, "pass22");
		open(ModuleTable.LOGIN);
		// The first login stores the account; the next LOGIN answers with no typing, and
		// SWITCH_ACCOUNT shows the form filled with the first name.
		login(first, "pass11");
		assertEquals(0, answer("InvokeActivity").getInt("error_code"));

		open(ModuleTable.LOGIN);
		awaitEvent(5000);
		assertEquals(0, answer("InvokeActivity").getInt("error_code"));

		open(ModuleTable.SWITCH_ACCOUNT);
		assertEquals(first, ((EditText) find("用户名/手机号/邮箱")).getText().toString());
		login(second, "pass22");
		assertEquals(0, answer("InvokeActivity").getInt("error_code"));
		assertEquals(secondQid, CookieStore.getUserId());
	}

	@Test
	public void backCancelsTheLogin() throws Exception {
		open(ModuleTable.LOGIN);
		screen.onBackPressed();
		TestKit.idle();
		JSONObject answer = answer("InvokeActivity");
		assertEquals(-1, answer.getInt("error_code"));
		assertEquals("登录取消", answer.getString("error_msg"));
	}

	@Test
	public void withoutNetworkALoggedInUserGetsTheOfflineAnswer() throws Exception {
		// A stored session key with no active network makes LOGIN answer with data.mode "offline"
		// and SWITCH_ACCOUNT with errno 0.
		AccountState.setSessionKey("Q=q1; T=t1");
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(ModuleTable.LOGIN);
		awaitEvent(2000);
		assertEquals("offline", answer("InvokeActivity").getJSONObject("data").getString("mode"));
		open(ModuleTable.SWITCH_ACCOUNT);
		awaitEvent(2000);
		assertEquals(0, answer("InvokeActivity").getInt("errno"));
	}

	@Test
	public void storedAccountsKeepTheLatestTenNewestLast() {
		UserManager users = new UserManager(game, null);
		// Saves u0 to u11 and saves u5 again. u5 then comes first in getNames, only 10 names are
		// kept so u1 is gone, and after u5 is deleted a fresh UserManager reads the saved list
		// with u11 as the latest.
		for (int i = 0; i < 12; i++)
			users.saveUser("u" + i, "p" + i);
		users.saveUser("u5", "p5b");
		assertEquals("u5", users.getNames()[0]);
		assertEquals(10, users.getNames().length);
		assertNull(users.findRecord("u1"));
		users.deleteUser(false, "u5");
		UserManager reloaded = new UserManager(game, null);
		assertNull(reloaded.findRecord("u5"));
		assertNotNull(reloaded.findRecord("u11"));
		assertEquals("u11", reloaded.getLatestRecord().getUsername());
	}

	@Test
	public void savedAccountIsTheOneMatchedAfterAnEarlierOneWasRead() throws Exception {
		// The cached account is cleared so the first check reads storage; after the second save,
		// the match must follow the new name and not the cached first one.
		TestKit.clearStatics(SdCardAccountStore.class, "cachedAccount");
		SdCardAccountStore.saveAccount(game, "first");
		assertTrue(SdCardAccountStore.isAccountMatch(game, "first"));
		SdCardAccountStore.saveAccount(game, "second");
		assertTrue(SdCardAccountStore.isAccountMatch(game, "second"));
		assertFalse(SdCardAccountStore.isAccountMatch(game, "first"));
	}

	/** @return whether a line the SDK logged under the tag holds the text */
	private static boolean logHolds(String tag, String text) {
		// SDK tags are prefixed with "LoginModule.".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoginModule." + tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void theLoginLogsNeitherTheUsersRecordNorTheToken() throws Exception {
		String name = "lg" + System.nanoTime() % 100000;
		String qid = account(name, "secret1");
		open(ModuleTable.LOGIN);
		login(name, "secret1");
		String token = answer("InvokeActivity").getJSONObject("data").getString("access_token");
		// Under these four tags no line may hold the qid, and no log line at all may hold the
		// token.
		for (String tag : new String[] { "AccountAgent", "BaseTaskTermination", "Plugin.GetLoginCookieTask",
				"Utils_Plugin.GetLoginCookieTask" })
			assertFalse(tag, logHolds(tag, qid));
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertTrue(item.msg, item.msg.indexOf(token) < 0);
	}

	@Test
	public void theCookieLoginLogsNeitherTheCookieNorTheUsersRecord() throws Exception {
		String qid = account("qt" + System.nanoTime() % 100000, "secret1");
		JSONObject session = TestKit.signIn(qid);
		final String[] result = new String[1];
		// The cookie is built as "Q=<Q>; T=<T>" from the session TestKit.signIn returns for the
		// qid.
		String cookie = "Q=" + session.getString("Q") + "; T=" + session.getString("T");
		new LoginByQTTask(game, new Intent(), new LoginParams(), cookie).start(new TaskCallback() {
			public void onResult(String content, Context context) {
				result[0] = content;
			}
		});
		assertTrue(TestKit.await(() -> result[0] != null, 5000));
		// The task's result must hold the qid, while its log lines hold neither the T value nor
		// the qid.
		assertTrue(result[0], result[0].contains(qid));
		assertFalse(logHolds("LoginByQTTask", session.getString("T")));
		assertFalse(logHolds("LoginByQTTask", qid));
	}

	@Test
	public void theAccountServicesLoginLogsNoAuthCode() throws Exception {
		AccountAgent agent = new AccountAgent(game, new Intent());
		// Fake account service: requestAuth puts a JSON with an auth code into result[1] and
		// returns 0; the other calls return -1.
		agent.setAccountService(new RemoteAccountService() {
			public int logout(String pkg, String qid, String appKey, String[] result) {
				return -1;
			}

			public int getUserList(String pkg, String appKey, int max, String[] result) {
				return -1;
			}

			public int requestAuth(String pkg, String qid, String appKey, int userType, String url, Object extra,
					String[] result) {
				result[1] = "{\"auth_code\":\"code7531\",\"state\":\"s1\",\"fields\":{\"qid\":\"20050022\"}}";
				return 0;
			}

			public IBinder asBinder() {
				return null;
			}
		});
		LoginParams params = new LoginParams();
		params.setAccount("hero");
		params.setPassword("secret1");
		params.setLoginMethod(2);
		final JSONObject[] answer = new JSONObject[1];
		agent.login(new ResultCallback() {
			public void onResult(JSONObject json) {
				answer[0] = json;
			}
		}, params, false);
		assertNotNull(TestKit.await(() -> answer[0], 10000));
		// The login must log its service result line, but never the auth code, under either tag.
		assertTrue(logHolds("AccountAgent", "LoginReqToService result"));
		assertFalse(logHolds("AccountAgent", "code7531"));
		assertFalse(logHolds("Plugin.LoginByServiceTask", "code7531"));
	}

	@Test
	public void aTaskWithoutCallbackEndsQuietlyAndAnAnswerWithoutErrorCodeIsAFailure() throws Exception {
		final BaseTask task = new BaseTask(game, new Intent());
		// A task started with no callback must still reach FINISHED within 5 s.
		task.start(null);
		assertTrue(TestKit.await(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000));

		final List<Integer> codes = new ArrayList<Integer>();
		CancelableCallback callback = new CancelableCallback() {
			public void onResult(int errNo, String errMsg, JSONObject data) {
				codes.add(errNo);
			}
		};
		// Both an empty reply and a reply without an error code must reach onResult with a
		// non-zero errNo.
		callback.onResult("", game);
		callback.onResult("{\"content\":{}}", game);
		assertEquals(2, codes.size());
		assertFalse(codes.toString(), codes.contains(0));
	}

	@Test
	public void disconnectAfterTheAccountServiceWasRefusedUnbindsNothing() throws Exception {
		// the account-service app is there, but not signed as the SDK asks: the SDK's own login is taken
		PackageInfo store = new PackageInfo();
		// An app-store package of version 30 is installed, and the shadow makes unbindService
		// throw IllegalArgumentException, so disconnect passes only if it unbinds nothing.
		store.packageName = "com.qihoo.appstore";
		store.setLongVersionCode(30);
		shadowOf(game.getPackageManager()).installPackage(store);
		shadowOf(game.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		// The static version starts at -2; connect must set it to 30 and call back once with a
		// null binder.
		AccountServiceConnector.appStoreVersion = -2;
		final List<IBinder> connected = new ArrayList<IBinder>();
		AccountServiceConnector connector = new AccountServiceConnector(game);
		connector.connect(new AccountServiceConnector.ServiceCallback() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				connected.add(service);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		});
		assertEquals(30, AccountServiceConnector.appStoreVersion);
		// Reset so the static value does not leak into other tests.
		AccountServiceConnector.appStoreVersion = -2;
		assertEquals(1, connected.size());
		assertNull(connected.get(0));
		connector.disconnect();
	}
}

/*
 * Exercises the extension through the functions its context exposes, calling each by name and
 * reading the events sent back to the game. Covers the settings getters, the log switches, the end
 * broadcast, Execute for anti-addiction queries, and InvokeActivity through the container,
 * including how the container hands its lifecycle to a module's control.
 */
package com.pelvaro.sdk360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREExtension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import backend.StubAdmin;
import host.ExtensionTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK360 extension as the AIR runtime reaches it: SDK360Extension -> SDK360Context.getFunctions() -> Matrix. */
@RunWith(RobolectricTestRunner.class)
public class SDK360ExtensionTest extends ExtensionTestBase {
	@Override
	protected FREExtension extension() {
		// Turns all three log flags on when the extension is made, so the log checks start with
		// logging enabled.
		Deb.isLogD = Deb.isLogE = Deb.isLogW = true;
		return new SDK360Extension();
	}

	@Test
	public void initGivesTheSdkTheGamesSettings() throws Exception {
		call("Init");
		// Init is what makes AppInfo report this key.
		assertEquals("9afa16fc52beb7affc7dce9677fabf7f", AppInfo.getAppKey());
	}

	@Test
	public void gettersAnswerTheManifestSettings() throws Exception {
		assertEquals("202005188", call("GetAppId").getAsString());
		assertEquals("9afa16fc52beb7affc7dce9677fabf7f", call("GetAppKey").getAsString());
		assertEquals("kzxy_official", call("GetChannel").getAsString());
		assertEquals("5d8925676647adfcc9ab893add63e5de", call("GetPrivateKey").getAsString());
		assertEquals(118, call("GetVersion").getAsInt());
		assertEquals("1.1.8", call("GetVersionName").getAsString());
	}

	@Test
	public void settingSwitchesTheLogFlags() throws Exception {
		call("Setting", "Deb.isLogE", false);
		// Execute with this short argument list fails its length check. The log line appears only
		// while isLogE is on.
		call("Execute", 0, "function_code");
		assertFalse(logged("KZXYMsg", "Execute:argsLengthErr"));
		call("Setting", "Deb.isLogE", true);
		call("Execute", 0, "function_code");
		assertTrue(logged("KZXYMsg", "Execute:argsLengthErr"));
		// An unknown setting name is refused, and the refusal is logged under the same tag.
		call("Setting", "Deb.logTag", "x");
		assertTrue(logged("KZXYMsg", "setting:参数错误！Deb.logTag"));
	}

	@Test
	public void destoryBroadcastsThatTheSdkEnded() throws Exception {
		call("Destory");
		List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
		// The end broadcast must be the latest one sent.
		assertEquals("action_matrix_destroyed", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void executeAnswersTheAntiAddictionStatusOfTheUser() throws Exception {
		// The stub records a birth date for the user and a session whose token the query sends.
		StubAdmin.post("realname", "qid", "20050001", "birth", "1990-01-01");
		String token = StubAdmin.post("session", "qid", "20050001").getString("access_token");
		// Arguments come as type, name, value triples after the function name.
		call("Execute", ArgType.INT, "function_code", ModuleTable.ANTI_ADDICTION_QUERY,
				ArgType.STRING, "access_token", token, ArgType.STRING, "qihoo_user_id", "20050001");
		// Waits up to 10 seconds for one event, whose text is "Execute:" followed by the JSON
		// answer.
		awaitEvent(10000);
		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("Execute:"));
		org.json.JSONObject answer = new org.json.JSONObject(events.get(0).substring("Execute:".length()));
		assertEquals(0, answer.getInt("error_code"));
		org.json.JSONObject ret = answer.getJSONObject("content").getJSONArray("ret").getJSONObject(0);
		assertEquals("20050001", ret.getString("qid"));
		assertEquals(2, ret.getInt("status"));
	}

	@Test
	public void executeWithoutAUserIdTellsTheGameAndAsksNothing() throws Exception {
		call("Execute", ArgType.INT, "function_code", ModuleTable.ANTI_ADDICTION_QUERY,
				ArgType.STRING, "access_token", "token-1");
		// A short wait gives any event sent by mistake time to arrive before the empty check.
		awaitEvent(300);
		assertEquals("防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", ShadowToast.getTextOfLatestToast());
		assertTrue(events.isEmpty());
	}

	@Test
	public void executeWithACodeNoModuleHasDoesNothing() throws Exception {
		call("Execute", ArgType.INT, "function_code", 0x7ff);
		awaitEvent(100);
		assertTrue(events.isEmpty());
		// The unknown code leaves a log line under the matrix tag even though nothing is answered.
		assertTrue(ShadowLog.getLogsForTag("CommonModule.Matrix").size() > 0);
	}

	@Test
	public void invokeActivityRunsTheContainerAndTheResultReachesTheGame() throws Exception {
		call("InvokeActivity", ArgType.INT, "function_code", 0x7ff, ArgType.STRING, "access_token", "t");
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The extras given to InvokeActivity reach the started container's intent.
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("t", intent.getStringExtra("access_token"));
		// setup runs the full create-to-resume lifecycle, so the container reaches its module
		// lookup.
		ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		// no module has the code: the container closes without an answer
		assertTrue(container.get().isFinishing());
		assertTrue(events.isEmpty());

		// a module answers through the container: the answer reaches the game once
		container = Robolectric.buildActivity(ContainerActivity.class, intent).create();
		((CallbackActivity) container.get()).execCallback("{\"errno\":0}");
		((CallbackActivity) container.get()).execCallback("{\"errno\":1}");
		// Delivery to the game is posted, so the main looper is idled before the check. The second
		// answer is dropped.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[InvokeActivity:{\"errno\":0}]", events.toString());
	}

	@Test
	public void containerHandsItsLifecycleToTheModulesControl() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class,
				new Intent(game, ContainerActivity.class)).create();
		Activity activity = container.get();
		// as the modules do: the control is set through the method the container declares itself
		activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class).invoke(activity,
				new BaseActivityControl((ActivityHost) activity) {
					@Override
					public void onResumeControl() {
						calls.add("resume");
						super.onResumeControl();
					}

					@Override
					public void onBackPressedControl() {
						calls.add("back");
					}

					@Override
					public void onDestroyControl() {
						calls.add("destroy");
						super.onDestroyControl();
					}
				});
		container.start().resume();
		activity.onBackPressed();
		container.pause().stop().destroy();
		// Pause and stop are not overridden, so only these three calls are recorded, in lifecycle
		// order.
		assertEquals("[resume, back, destroy]", calls.toString());
	}
}

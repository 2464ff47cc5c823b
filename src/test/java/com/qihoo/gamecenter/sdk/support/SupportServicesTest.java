/*
 * Drives the SDK's support features through the extension's call surface: the customer-service FAQ
 * and feedback form, the system-message list and its read reports, and the promo that the
 * post-login prefetch shows before the message pop-up. Each test seeds the StubAdmin backend with
 * posts and signs a user in with TestKit. It then opens a screen through InvokeActivity, or
 * dispatches PrefetchTaskModule directly, finds and clicks views by their text, and reads back
 * what the backend recorded. The view helpers walk a decor view or a window view depth-first and
 * idle the main looper after each click, so posted work runs before the next assertion. Singletons
 * are reset before each test and the SDK is ended after it.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.fre.FREExtension;
import com.pelvaro.sdk360.ArgType;
import com.pelvaro.sdk360.SDK360Extension;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchTaskModule;
import com.qihoo.gamecenter.sdk.support.cservice.task.PostFeedbackTask;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;

import backend.StubAdmin;
import host.ExtensionTestBase;
import host.TestKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Customer service, the system messages and the promo pop-up, as the game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SupportServicesTest extends ExtensionTestBase {

	/**
	 * Hands ExtensionTestBase the extension that this class's call(...) invocations reach.
	 */
	@Override
	protected FREExtension extension() {
		return new SDK360Extension();
	}

	@Before
	public void resetSingletons() throws Exception {
		// the SDK's singletons keep the Context they were made with: each test's application is a new one
		TestKit.resetSingletons(PlanningManager.class, SystemMessageMgr.class);
		// sPrefs is a static of its own, so it is cleared separately from the reset of the
		// instances.
		TestKit.clearStatics(SystemMessageMgr.class, "sPrefs");
	}

	/**
	 * JUnit runs this even when a test fails, so a failed test cannot leave the SDK running into
	 * the next one.
	 */
	@After
	public void endSdk() throws Exception {
		// stops the system-message polling and its watch thread
		call("Destory");
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void customerServiceShowsTheFaqAndSendsTheFeedbackAsTyped() throws Exception {
		// The FAQ is posted twice, first with an empty question and then with the real question
		// and answer; only the second pair is looked for on screen.
		StubAdmin.post("faq", "question", "");
		StubAdmin.post("faq", "question", "充值未到账怎么办", "answer", "请等待5分钟后重新登录游戏");
		String qid = login("20050031");
		// Opens customer service with the int extra custom_service_default_tab set to 0; open()
		// turns each name and value into an (ArgType.INT, name, value) triple.
		Activity cs = open(ModuleTable.CUSTOMER_SERVICE, "custom_service_default_tab", 0);

		// The FAQ loads asynchronously, so the view tree is polled for up to 5000 ms before the
		// question is clicked.
		assertNotNull(TestKit.await(() -> find(cs.getWindow().getDecorView(), "充值未到账怎么办"), 5000));
		assertTrue(click(cs, "充值未到账怎么办"));
		assertNotNull(find(cs.getWindow().getDecorView(), "请等待5分钟后重新登录游戏"));
		// Back from an opened answer must not finish the activity: the screen is expected to
		// handle the first back press itself.
		cs.onBackPressed();
		assertFalse(cs.isFinishing());

		// Switches to the feedback tab; the two fields below are found by their hint text, which
		// find() also matches.
		assertTrue(click(cs, "意见反馈"));
		// The question holds &, = and +, so the test shows whether they reach the server unchanged
		// through the form's encoding.
		type(cs, "请详细描述您遇到的问题", "支付后元宝没到账 & 订单号=A+1");
		type(cs, "联系方式(QQ、手机或邮箱，选填)", "qq:10001");
		// A 4x3 RGB PNG is written into the activity's cache dir, and its bytes are kept so the
		// uploaded pic1 can be compared byte for byte as Base64.
		File file = new File(cs.getCacheDir(), "shot.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		byte[] picture = Files.readAllBytes(file.toPath());
		assertTrue(click(cs, "添加截图"));
		// Clicking 添加截图 starts an activity for result; the test answers it with RESULT_OK and the
		// file's URI, as a picker would.
		Intent picker = shadowOf(cs).getNextStartedActivityForResult().intent;
		shadowOf(cs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// After the result, the chosen file's name is expected to appear on screen.
		assertNotNull(find(cs.getWindow().getDecorView(), "shot.png"));
		assertTrue(click(cs, "发送"));

		// Sending runs in the background, so the backend's feedback list for the user is polled
		// for up to 10000 ms and its first entry is taken.
		JSONObject feedback = TestKit.await(() -> {
			JSONArray list = StubAdmin.post("feedback", "user_id", qid).getJSONArray("feedbacks");
			return list.length() > 0 ? list.getJSONObject(0) : null;
		}, 10000);
		assertEquals("支付后元宝没到账 & 订单号=A+1", feedback.getString("question"));
		assertEquals("qq:10001", feedback.getString("contact"));
		assertEquals(Base64.getEncoder().encodeToString(picture), feedback.getString("pic1"));
		// Only one screenshot was attached, so no second picture field may be sent.
		assertFalse(feedback.has("pic2"));
		// The success toast may come after the backend has the feedback, hence its own wait.
		assertEquals("提交成功，客服会尽快回复您", TestKit.await(() -> ShadowToast.getTextOfLatestToast(), 5000));
	}

	@Test
	public void messageListShowsTheStandInsMessagesAndMarksTheOneRead() throws Exception {
		String qid = login("20050032");
		// The backend answers each sysmsg post with the new message's id, which is kept to check
		// which message gets reported as read.
		String id = StubAdmin.post("sysmsg", "qid", qid, "title", "停服维护公告", "content", "今晚零点停服两小时",
				"url", "").getString("id");
		StubAdmin.post("sysmsg", "qid", qid, "title", "新服开启", "content", "新服今日开放", "url", "");
		Activity list = open(ModuleTable.SYS_MESSAGE);

		assertNotNull(TestKit.await(() -> find(list.getWindow().getDecorView(), "停服维护公告"), 5000));
		assertNotNull(find(list.getWindow().getDecorView(), "新服开启"));
		// Both messages start as 未读; clicking one must show its content and flip only its label,
		// leaving exactly one 已读.
		assertEquals(2, count(list.getWindow().getDecorView(), "未读"));
		assertTrue(click(list, "停服维护公告"));
		assertTrue(find(list.getWindow().getDecorView(), "今晚零点停服两小时").isShown());
		assertEquals(1, count(list.getWindow().getDecorView(), "已读"));

		// The read report is asynchronous: first wait until the id appears, then check it is the
		// only one, so the unclicked message was not reported.
		assertTrue(TestKit.await(() -> readOnStandIn(qid).contains(id), 5000));
		assertEquals(Collections.singletonList(id), readOnStandIn(qid));
		// The close button is expected to finish the list activity.
		assertTrue(click(list, "关闭"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void promoAfterTheLoginShowsTheStandInsTitleOnceThenTheMessagePopUpMarksARead() throws Exception {
		// display_perday 1 allows the promo to show once a day; the second promo test seeds that
		// quota as already used.
		StubAdmin.post("promo", "title", "周末双倍经验", "description", "周六周日经验翻倍", "direct_url",
				"http://w.cdn.example/hd", "display_perday", "1");
		String qid = login("20050033");
		String id = StubAdmin.post("sysmsg", "qid", qid, "title", "补偿已发放", "content", "请到邮箱领取", "url", "")
				.getString("id");
		// Puts the game in the foreground with overlays allowed before the prefetch runs, since
		// the promo and the message pop-up are looked for as windows.
		gameInForeground();
		// The shadow window manager lists every view added as a window, which is where the promo
		// and the pop-up are searched.
		ShadowWindowManagerImpl windows = Shadow.extract(game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

		// what the login does once the user is in
		new PrefetchTaskModule().dispatch(game, null, null);
		// Polls the window views for up to 5000 ms for a PlanningView that is attached.
		PlanningView promo = TestKit.await(() -> {
			for (View v : windows.getViews())
				if (v instanceof PlanningView && v.isAttachedToWindow())
					return (PlanningView) v;
			return null;
		}, 5000);
		assertNotNull(find(promo, "周末双倍经验"));
		// Exactly one attached PlanningView: the promo must not be added twice.
		assertEquals(1, windows.getViews().stream().filter(v -> v instanceof PlanningView && v.isAttachedToWindow()).count());

		// "知道了" closes it and starts the system messages: the pop-up shows the stand-in's message
		assertTrue(click(promo, "知道了"));
		// Advances the main looper by 200 ms, so work that the close posts with a delay can run
		// before the pop-up is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The message pop-up is found by its title in any attached window, not by its type.
		View popup = TestKit.await(() -> {
			for (View v : windows.getViews())
				if (v.isAttachedToWindow() && find(v, "补偿已发放") != null)
					return v;
			return null;
		}, 5000);
		assertFalse(promo.isAttachedToWindow());
		// Clicking the pop-up must report the message as read on the server and take the pop-up
		// off its window.
		assertTrue(popup.performClick());
		assertTrue(TestKit.await(() -> readOnStandIn(qid).contains(id), 5000));
		assertFalse(popup.isAttachedToWindow());
	}

	// ------------------------------------------------------------ rules

	@Test
	public void feedbackTravelsEncryptedAndTheAnswerComesBackDecrypted() throws Exception {
		String qid = login("20050034");
		// Slot 0 receives the error code and slot 1 the content; the array lets the anonymous
		// callback hand results back to the test thread.
		final Object[] answer = new Object[2];
		// PostFeedbackTask is called directly, with a contact holding + and @ and a question
		// holding %, ?, &, = and a newline; the two trailing arguments are empty strings.
		new PostFeedbackTask(game, new Intent()).start(new CancelableCallback() {
			@Override
			public void onComplete(int errCode, String errMsg, JSONObject content) {
				answer[0] = errCode;
				answer[1] = content;
			}
		}, "邮箱 a+b@c.example", "100% 扣费了?&d=1 多行\n第二行", "", "");
		// The error code is boxed into answer[0], so a non-null slot means the callback ran; the
		// wait allows 10000 ms.
		assertNotNull(TestKit.await(() -> answer[0], 10000));

		// Each special character must come back unchanged from the stored feedback.
		JSONObject feedback = StubAdmin.post("feedback", "user_id", qid).getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("邮箱 a+b@c.example", feedback.getString("contact"));
		assertEquals("100% 扣费了?&d=1 多行\n第二行", feedback.getString("question"));
		// The stored feedback also carries this app_key, so the task sends the app's key along
		// with the text.
		assertEquals("9afa16fc52beb7affc7dce9677fabf7f", feedback.getString("app_key"));
		JSONObject content = (JSONObject) answer[1];
		assertEquals(0, answer[0]);
		// The callback's content has error_code 0 and echoes the id that the server gave the
		// stored feedback, so the answer reached the callback whole.
		assertEquals(0, content.getInt("error_code"));
		assertEquals(feedback.getString("id"), content.getJSONObject("data").getString("id"));
	}

	@Test
	public void messagesParseTheirReadStateAndAFailedReadReportIsKeptUntilTaken() throws Exception {
		SystemMessage read = new SystemMessage();
		// status 3 parses as read; a message without a status must default to status 2, unread,
		// with an empty url rather than null.
		read.fromJson(new JSONObject("{\"id\":\"7\",\"title\":\"t\",\"content\":\"c\",\"time\":\"1700000000\",\"status\":3}"));
		SystemMessage unread = new SystemMessage();
		unread.fromJson(new JSONObject("{\"id\":\"8\",\"title\":\"t2\"}"));
		assertTrue(read.read);
		assertFalse(unread.read);
		assertEquals(2, unread.status);
		assertEquals("", unread.url);

		// no user yet: the report fails and the id is kept as read
		SystemMessageMgr messages = SystemMessageMgr.getInstance(game.getApplicationContext());
		String qid = "20050035";
		String id = StubAdmin.post("sysmsg", "qid", qid, "title", "礼包", "content", "c", "url", "").getString("id");
		// The message is seeded under qid, but nobody is signed in when it is reported.
		AccountState.clear();
		messages.reportReaded(Collections.singleton(id));
		// isReaded turning true shows the id was kept locally after the failed report, while the
		// backend still lists nothing as read.
		assertTrue(TestKit.await(() -> messages.isReaded(id), 5000));
		assertTrue(readOnStandIn(qid).isEmpty());
		// logged in, the kept id goes with the next report and is dropped once the server has it
		login(qid);
		messages.reportReaded(Collections.singleton(id));
		// isReaded turning false again is how the test knows the retry finished; the backend then
		// holds that single id.
		assertTrue(TestKit.await(() -> !messages.isReaded(id), 5000));
		assertEquals(Collections.singletonList(id), readOnStandIn(qid));
	}

	// ------------------------------------------------------------ helpers

	private String login(String qid) throws Exception {
		// Signs the user in through TestKit and returns the same qid, so callers can seed and read
		// data under it.
		TestKit.signIn(qid);
		return qid;
	}

	/** InvokeActivity with the code and (name, int) extras; the container it starts, set up. */
	private Activity open(int code, Object... intExtras) throws Exception {
		// Builds a flat list of (type, name, value) triples with function_code first; e.g.
		// open(CUSTOMER_SERVICE, "custom_service_default_tab", 0) gives [INT, function_code, code,
		// INT, custom_service_default_tab, 0].
		List<Object> args = new ArrayList<Object>();
		args.add(ArgType.INT);
		args.add("function_code");
		args.add(code);
		// Extras come as name/value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < intExtras.length; i += 2) {
			args.add(ArgType.INT);
			args.add(intExtras[i]);
			args.add(intExtras[i + 1]);
		}
		call("InvokeActivity", args.toArray());
		return launchStarted();
	}

	private void gameInForeground() {
		// Makes the shadows report the app as foreground: overlays are allowed, the only running
		// process is this app's pid at IMPORTANCE_FOREGROUND, and the top task's activity is the
		// game's own class.
		ShadowSettings.setCanDrawOverlays(true);
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(game.getPackageName(),
				Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(me));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, game.getClass());
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** @return ids of the user's messages the stand-in has as read */
	private static List<String> readOnStandIn(String qid) throws Exception {
		// Asks the backend for the user's messages and keeps, in the backend's order, the ids
		// whose read flag is true.
		JSONArray list = StubAdmin.post("sysmsg", "qid", qid).getJSONArray("messages");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getBoolean("read"))
				ids.add(list.getJSONObject(i).getString("id"));
		return ids;
	}

	/** @return the visible view showing the text (or hint) */
	private static TextView find(View view, String text) {
		// A TextView matches on its text, or else on its hint; views that are not shown never
		// match, so collapsed content and children of hidden groups are skipped.
		if (view instanceof TextView && view.isShown() && (text.contentEquals(((TextView) view).getText())
				|| text.contentEquals(String.valueOf(((TextView) view).getHint()))))
			return (TextView) view;
		// Searches depth-first in child order, so the first shown match in the tree wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static int count(View view, String text) {
		// Unlike find(), this matches text only, never hints, and adds up every shown match in the
		// subtree; the message test counts the 未读 and 已读 labels with it.
		int n = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			n += count(((ViewGroup) view).getChildAt(i), text);
		return n;
	}

	private static boolean click(Activity activity, String text) {
		return click(activity.getWindow().getDecorView(), text);
	}

	/** Clicks the view showing the text, or the nearest clickable parent (a list's row through its list). */
	private static boolean click(View root, String text) {
		View view = find(root, text);
		// The view holding the text is often not clickable, so the loop climbs to parents until
		// one is clickable or a parent is an AdapterView, whose rows must be clicked through
		// performItemClick so the list's item listener fires.
		while (view != null && !view.isClickable()) {
			ViewParent parent = view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				// The view passed in is the list's direct child at that point, so the position
				// found is the row that shows the text.
				int position = list.getPositionForView(view);
				boolean clicked = list.performItemClick(view, position, list.getItemIdAtPosition(position));
				// Idling the main looper runs what the click posted, so the caller's next lookup
				// sees the updated views.
				shadowOf(Looper.getMainLooper()).idle();
				return clicked;
			}
			view = parent instanceof View ? (View) parent : null;
		}
		// False when no view shows the text or no ancestor is clickable.
		boolean clicked = view != null && view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return clicked;
	}

	private static void type(Activity activity, String hint, String text) {
		// The field is found by its hint; the cast fails if the match is a TextView that is not an
		// EditText, and a missing hint gives a NullPointerException.
		EditText edit = (EditText) find(activity.getWindow().getDecorView(), hint);
		edit.setText(text);
	}

	@Test
	public void messagesWithTheSameIdAreOneInASetAndAnUnfilledOneComparesWithoutFailing() throws Exception {
		SystemMessage first = new SystemMessage();
		first.fromJson(new JSONObject("{\"id\":\"9\",\"title\":\"补偿\"}"));
		SystemMessage again = new SystemMessage();
		again.fromJson(new JSONObject("{\"id\":\"9\",\"title\":\"补偿\"}"));
		// Two messages parsed with the same id and title must count as one in a HashSet, so equals
		// and hashCode agree on them.
		assertEquals(1, new HashSet<SystemMessage>(Arrays.asList(first, again)).size());
		// A message that fromJson never filled must compare with a filled one without throwing and
		// come out unequal.
		assertFalse(new SystemMessage().equals(first));
	}

	@Test
	public void aPromoShownAsOftenAsAllowedTodayStillStartsTheMessagePopUp() throws Exception {
		// One showing a day is allowed, and the preferences seeded below record one showing today
		// for this qid and app key, so today's quota is used up.
		StubAdmin.post("promo", "title", "周末双倍经验", "description", "周六周日经验翻倍", "direct_url",
				"http://w.cdn.example/hd", "display_perday", "1");
		String qid = login("20050036");
		StubAdmin.post("sysmsg", "qid", qid, "title", "维护补偿", "content", "请到邮箱领取", "url", "");
		gameInForeground();
		// an earlier start today showed the promo once
		game.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).edit().putString("huodong_display_qid", qid)
				.putString("huodong_display_appkey", DeviceInfoUtil.getAppKey(game))
				.putLong("huodong_display_time", System.currentTimeMillis()).putInt("huodong_dispay_count", 1).commit();
		ShadowWindowManagerImpl windows = Shadow.extract(game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

		new PrefetchTaskModule().dispatch(game, null, null);
		// With nothing clicked here, each try advances the looper by 100 ms, so the pop-up must
		// come from the prefetch alone.
		View popup = TestKit.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (View v : windows.getViews())
				if (v.isAttachedToWindow() && find(v, "维护补偿") != null)
					return v;
			return null;
		}, 5000);
		assertNotNull(popup);
		// No promo window is attached, so the used-up quota skips the promo while the message
		// pop-up still appears.
		assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof PlanningView && v.isAttachedToWindow()));
	}
}

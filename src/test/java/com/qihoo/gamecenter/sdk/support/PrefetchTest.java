/*
 * Robolectric tests that drive the post-login prefetch and the promo pop-up against a stub
 * backend, then check what lands in the SDK's static configs, in the cache dir, on screen and in
 * the log. Each test posts canned answers to StubAdmin by endpoint name and signs a user in
 * through TestKit. It then triggers the SDK and polls with TestKit.await, because the results
 * arrive asynchronously. setUp resets three SDK singletons and builds a new GameActivity for every
 * test.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.adobe.air.GameActivity;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchTaskModule;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.update.UpdateManager;

import backend.StubAdmin;
import host.TestKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** The prefetch after a login: PrefetchTaskModule -> PrefetchHandler -> SupportConfig, PayConfig, the promo pop-up. */
@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {
	/**
	 * Built new by setUp for each test; passed where the SDK wants an Activity, while app serves
	 * the calls that only need a Context.
	 */
	private Activity game;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// the SDK's singletons keep the Context they were made with: each test's application is a new one
		TestKit.resetSingletons(PlanningManager.class, SystemMessageMgr.class, UpdateManager.class);
		// setup() takes the activity through create, start and resume, so the game screen is
		// resumed before any test body runs.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		app = game.getApplicationContext();
	}

	/**
	 * Signs in through TestKit and returns the same qid, so a test can sign in inline while
	 * building a stub answer, as the card post does.
	 */
	private String login(String qid) throws Exception {
		TestKit.signIn(qid);
		return qid;
	}

	@Test
	public void prefetchAnswerReachesPayAndSupportConfig() throws Exception {
		// The PNG signature bytes followed by a few arbitrary bytes; the cached file must later
		// hold exactly these bytes.
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		StubAdmin.post("prefetch", "can_use_sms", "1", "credit_reload_multi", "0", "has_show_service", "false",
				"bbs_url", "http://api.example/bbs");
		StubAdmin.post("promo", "title", "");
		// The picture travels base64-encoded; the final assertion expects the raw bytes, decoded,
		// in the cache file.
		StubAdmin.post("quit", "display_type", "pic", "pic_link", "http://w.cdn.example/act", "extra", "再玩一会",
				"picture", Base64.getEncoder().encodeToString(picture));
		StubAdmin.post("card", "qid", login("20050011"), "bindid", "b1", "cardlastno", "6789", "bank", "招商银行");
		// Expected location of the quit picture: the cache dir, the HashUtil hash of the package
		// name, then a _pic suffix, compared with SupportConfig.getPicPath below.
		final File pic = new File(app.getCacheDir(), com.qihoo.gamecenter.sdk.suspend.core.util.HashUtil.hash(
				app.getPackageName()) + "_pic");
		// Deleted first so that the wait below can only succeed once this run's prefetch has
		// written the file again.
		pic.delete();

		new PrefetchTaskModule().dispatch(game, null, null);
		// Waits up to 10000 ms for both the picture file and exactly one bound card before reading
		// any config back.
		assertTrue(TestKit.await(() -> pic.exists() && CreditConfig.getBindCards().size() == 1, 10000));

		// can_use_sms 1 must turn SMS pay on, and credit_reload_multi 0 must leave multi-bind
		// refresh off, both taken from the stubbed prefetch answer.
		assertTrue(PayConfig.isSmsPayEnable());
		assertFalse(PayConfig.isMultiBindRefresh());
		assertTrue(CreditConfig.isBindSucc());
		assertEquals("b1", ((BindCardInfo) CreditConfig.getBindCards().get(0)).getBindId());
		// has_show_service false and bbs_url come from that same prefetch answer and are read back
		// through the application Context.
		assertFalse(SupportConfig.shouldShowService(app));
		assertEquals("http://api.example/bbs", SupportConfig.getBbsUrl(app));
		assertTrue(SupportConfig.isLoaded());
		assertEquals("pic", SupportConfig.getDisplayType());
		assertEquals("http://w.cdn.example/act", SupportConfig.getPicLink());
		assertEquals(pic.getPath(), SupportConfig.getPicPath());
		assertArrayEquals(picture, Files.readAllBytes(pic.toPath()));
	}

	@Test
	public void promoShowsAsOftenPerDayAsTheServerSays() throws Exception {
		// display_perday 2 is the cap under test: three requests in a row must show the view
		// exactly twice.
		StubAdmin.post("promo", "title", "周末双倍经验", "description", "周六周日经验翻倍", "direct_url",
				"http://w.cdn.example/hd", "display_perday", "2");
		String qid = login("20050012");
		ShadowSettings.setCanDrawOverlays(true);
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
		// The window manager's shadow lists the views added to it, which is how each round finds a
		// PlanningView without holding a reference to one.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

		int shown = 0;
		// Three rounds against a per-day limit of 2: the first two rounds should each attach a
		// PlanningView, and the third should return null after 3000 ms and not be counted.
		for (int i = 0; i < 3; i++) {
			PlanningManager.getInstance(app).requestPlanning(qid);
			PlanningView view = TestKit.await(() -> {
				for (View v : windows.getViews())
					if (v instanceof PlanningView && v.isAttachedToWindow())
						return (PlanningView) v;
				return null;
			}, 3000);
			if (view != null) {
				shown++;
				// Dismisses the view with its 知道了 button, then idles the main looper so the
				// removal is processed; otherwise the next round could find the same view still
				// attached.
				assertTrue(click(view, "知道了"));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(2, shown);
	}

	/**
	 * Depth-first search for a shown Button whose text equals the given text. It clicks the first
	 * match and returns performClick's result, or false if nothing matches; leaf views fail the
	 * instanceof test and skip the loop.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown())
			return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (click(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void promoRequestLogsNeitherTheDeviceNorTheUserNorTheAppKey() throws Exception {
		StubAdmin.post("promo", "title", "");
		String qid = login("20050013");
		// Plants a known device id so that the log can be searched for it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");

		PlanningManager.getInstance(app).requestPlanning(qid);
		// Joins every message logged under the SupportModule.PlanningTask tag, returning null
		// while there are none so that await keeps polling for up to 5000 ms.
		String log = TestKit.await(() -> {
			StringBuilder all = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SupportModule.PlanningTask"))
				all.append(item.msg).append('\n');
			return all.length() > 0 ? all.toString() : null;
		}, 5000);
		// The package name must appear, which shows that the request was logged at all, while the
		// device id, the qid and the fixed hex string must not.
		assertTrue(log.contains(app.getPackageName()));
		assertFalse(log.contains("861234567890123"));
		assertFalse(log.contains(qid));
		assertFalse(log.contains("9a2b6c0f1e3d4a5b8c7d6e5f4a3b2c1d"));
	}
}

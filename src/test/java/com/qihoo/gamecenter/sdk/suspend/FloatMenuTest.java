/*
 * Tests the floating icon menu end to end. Each test posts the game's menu to the float backend
 * through StubAdmin, signs in, and starts QLocalService with the session's qid, cookies and
 * package as the login would. It then finds the FloatingIconView among the shadow window manager's
 * views. The menu helpers click the base icon to open or close the menu layout and read each row's
 * title from its imageIconText view. setUp resets the process's QRemoteService and builds a fresh
 * game activity, with overlays allowed and the process in the foreground, before any service
 * starts.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.air.GameActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconView;
import com.qihoo.gamecenter.sdk.suspend.imageloader.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.res.ResIds;
import com.qihoo.gameunion.GameUnionService;

import backend.StubAdmin;
import host.TestKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** The floating icon menu: QLocalService started by the login, the menu it loads, an item's page; its rules. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
	/**
	 * Used both as the start intent's action and as the class name of its explicit component.
	 */
	private static final String SERVICE = "com.qihoo.gamecenter.sdk.suspend.local.QLocalService";
	private static final String GAME_UNION = "com.qihoo.gameunion";
	/**
	 * Bytes served as the gift item's icon; the cached file must hold exactly these bytes.
	 */
	private static final byte[] GIFT_ICON = { (byte) 0x89, 'P', 'N', 'G', 7, 7, 7 };

	private Activity game;
	private Application app;
	private ShadowWindowManagerImpl windows;

	@Before
	public void setUp() throws Exception {
		// the one QRemoteService of the process keeps the binding of the test before
		TestKit.resetSingletons(QRemoteService.class);
		// Each test gets a new GameActivity and its application; the overlay permission and a
		// foreground process entry for this pid are set in the shadows.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		app = game.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
		// The shadow window manager, whose getViews() lists the views added as windows, the
		// floating icon among them.
		windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
	}

	/** The game's menu on the float server: entries {m_key, menuName, activityname, ...} (onclick the game union). */
	private JSONArray menu(JSONObject... entries) throws Exception {
		JSONArray conf = new JSONArray();
		for (JSONObject entry : entries)
			conf.put(entry.has("onclick") ? entry : entry.put("onclick", GAME_UNION));
		// The backend's answer is returned as served, including the float_conf and float_setting
		// objects that the icon test reads.
		return StubAdmin.post("float", "pname", app.getPackageName(), "conf", conf.toString()).getJSONArray("conf");
	}

	private static JSONObject entry(String key, String title) throws Exception {
		// activityname is the game union's activity package plus the key, so entry("gift", ...)
		// names a class ending in .gift, which the page test expects as the started component.
		return new JSONObject().put("m_key", key).put("menuName", title).put("activityname",
				"com.qihoo.gameunion.activity." + key);
	}

	/** Starts QLocalService as login's Utils.startFloatService does (from the session), and runs it. */
	private ServiceController<QLocalService> startFloatService(ServiceController<QLocalService> running) {
		Intent intent = new Intent(SERVICE);
		// The explicit component lets the shadow application record the start; the extras carry
		// the signed-in user id, the cookies joined with "; " and the game's package.
		intent.setComponent(new ComponentName(game.getPackageName(), SERVICE));
		intent.putExtra("qid", CookieStore.getUserId());
		intent.putExtra("qt", TextUtils.join("; ", CookieStore.loadCookies()));
		intent.putExtra("loginPkgname", game.getPackageName());
		// Clears earlier recorded starts, so getNextStartedService returns this one.
		shadowOf(app).clearStartedServices();
		game.startService(intent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SERVICE, started.getComponent().getClassName());
		// With a running controller, the same service instance gets the new intent, as a second
		// start of a live service would; otherwise a new service is built and created, and
		// startCommand is then called with flags 0 and startId 1.
		ServiceController<QLocalService> service = running != null ? running.withIntent(started)
				: Robolectric.buildService(QLocalService.class, started).create();
		return service.startCommand(0, 1);
	}

	private FloatingIconView floatingIcon(long millis) throws Exception {
		// Polls for up to millis for an attached FloatingIconView; the logout and no-menu tests
		// expect null after a short timeout.
		return TestKit.await(() -> {
			for (View v : windows.getViews())
				if (v instanceof FloatingIconView && v.isAttachedToWindow())
					return (FloatingIconView) v;
			return null;
		}, millis);
	}

	/** Opens the menu and answers its items' titles. */
	private static List<String> openMenu(FloatingIconView icon) {
		// A click on the base icon toggles the menu; idling runs the posted work so the rows exist
		// before they are read.
		assertTrue(icon.findViewById(ResIds.baseIconView).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<String>();
		ViewGroup menu = icon.findViewById(ResIds.layoutFloatingMenu);
		for (int i = 0; i < menu.getChildCount(); i++)
			titles.add(((TextView) menu.getChildAt(i).findViewById(ResIds.imageIconText)).getText().toString());
		return titles;
	}

	/** Opens the menu, answers its items' titles and closes it. */
	private static List<String> menuTitles(FloatingIconView icon) {
		List<String> titles = openMenu(icon);
		// The second click closes the menu, so the next menuTitles call starts from a closed menu.
		assertTrue(icon.findViewById(ResIds.baseIconView).performClick());
		return titles;
	}

	/**
	 * Finds a row by the text of its imageIconText child; null when no row has that title.
	 */
	private static View item(FloatingIconView icon, String title) {
		ViewGroup menu = icon.findViewById(ResIds.layoutFloatingMenu);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (title.contentEquals(((TextView) menu.getChildAt(i).findViewById(ResIds.imageIconText)).getText()))
				return menu.getChildAt(i);
		return null;
	}

	@Test
	public void loginShowsTheMenuAndAnItemOpensItsPage() throws Exception {
		// Three entries: gift with an itemParam at pos 1, float_setting at pos 2 and strategy at
		// pos 3; only 礼包 and 攻略 must appear, so the setting entry is left out of the menu.
		menu(entry("gift", "礼包").put("itemParam", "{\"tab\":\"new\"}").put("pos", 1),
				entry("float_setting", "设置").put("pos", 2), entry("strategy", "攻略").put("pos", 3));
		TestKit.signIn("20050021");
		startFloatService(null);

		FloatingIconView icon = floatingIcon(5000);
		assertNotNull(icon);
		assertEquals(List.of("礼包", "攻略"), openMenu(icon));
		assertTrue(item(icon, "礼包").performClick());

		// The click must start the entry's game union activity with FLAG_ACTIVITY_NEW_TASK and the
		// game's package as pkg_name. It must pass a params JSON that wraps itemParam under params
		// with screen_orientation false, and then hide the menu.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(GAME_UNION, "com.qihoo.gameunion.activity.gift"), page.getComponent());
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(app.getPackageName(), page.getStringExtra("pkg_name"));
		JSONObject params = new JSONObject(page.getStringExtra("params"));
		assertFalse(params.getBoolean("screen_orientation"));
		assertEquals("new", params.getJSONObject("params").getString("tab"));
		assertEquals(View.GONE, icon.findViewById(ResIds.layoutFloatingMenu).getVisibility());
	}

	@Test
	public void itemSwitchedOffHidesOnlyWithTheGameUnionInstalled() throws Exception {
		menu(entry("gift", "礼包"), entry("strategy", "攻略"));
		// Switches the strategy item off in FloatPrefs; it is expected to hide only while the game
		// union package is installed.
		FloatPrefs.saveBoolean(app, "strategy", false);
		// Installs the game union at versionCode 320 and binds its GameUnionService, so the
		// service can record the version and report the login to it.
		PackageInfo union = new PackageInfo();
		union.packageName = GAME_UNION;
		union.versionCode = 320;
		shadowOf(app.getPackageManager()).installPackage(union);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(GAME_UNION,
				GameUnionService.class.getName()), Robolectric.setupService(GameUnionService.class).onBind(null));
		TestKit.signIn("20050022");
		ServiceController<QLocalService> service = startFloatService(null);
		assertEquals(List.of("礼包"), menuTitles(floatingIcon(5000)));
		assertEquals("320", FloatPrefs.getGameUnionVersion(app));
		// The expected log line shows the token masked; up to 3000 ms is allowed for it.
		assertTrue(TestKit.await(() -> logged("GameUnion", "updateLoginedState " + app.getPackageName() + " qid=20050022 token=***"), 3000));

		// Removes the package and starts the service again on the same controller; the menu is
		// polled until both items are back.
		shadowOf(app.getPackageManager()).deletePackage(GAME_UNION);
		startFloatService(service);
		FloatingIconView icon = floatingIcon(5000);
		assertEquals(List.of("礼包", "攻略"), TestKit.await(() -> menuTitles(icon).size() == 2 ? menuTitles(icon) : null, 5000));
	}

	@Test
	public void iconsAreDownloadedToTheCacheAndShownOnTheMenu() throws Exception {
		// icon and setting_icon are sent as Base64; the backend answers with URLs under float_conf
		// and float_setting, which serve as the download addresses below.
		JSONArray served = menu(entry("gift", "礼包").put("icon", Base64.getEncoder().encodeToString(GIFT_ICON)),
				entry("strategy", "攻略").put("setting_name", "攻略").put("setting_icon",
						Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 })));
		String giftUrl = served.getJSONObject(0).getJSONObject("float_conf").getString("menuIcon");
		String settingUrl = served.getJSONObject(1).getJSONObject("float_setting").getString("menuIcon");
		TestKit.signIn("20050023");
		startFloatService(null);
		FloatingIconView icon = floatingIcon(5000);

		// An empty cached path means not yet downloaded, so the setting icon is awaited first,
		// then the gift icon's path, whose file must hold GIFT_ICON exactly.
		assertNotNull(TestKit.await(() -> ImageCache.getInstance().getCachedPath(settingUrl).isEmpty() ? null : true, 5000));
		String cached = TestKit.await(() -> ImageCache.getInstance().getCachedPath(giftUrl), 5000);
		assertArrayEquals(GIFT_ICON, Files.readAllBytes(new File(cached).toPath()));
		openMenu(icon);
		// The gift row must show a decoded bitmap, while the strategy row must not.
		assertTrue(((ImageView) item(icon, "礼包").findViewById(ResIds.imageIconView)).getDrawable() instanceof BitmapDrawable);
		assertFalse(((ImageView) item(icon, "攻略").findViewById(ResIds.imageIconView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void logoutTakesTheIconAway() throws Exception {
		menu(entry("gift", "礼包"));
		TestKit.signIn("20050024");
		ServiceController<QLocalService> service = startFloatService(null);
		FloatingIconView icon = floatingIcon(5000);
		assertNotNull(icon);

		// A second start after the account is cleared must remove the icon and make the service
		// stop itself; a 200 ms poll confirms no icon returns.
		AccountState.clear(); // as the login does before telling the service
		startFloatService(service);
		assertFalse(icon.isAttachedToWindow());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(floatingIcon(200));
	}

	@Test
	public void gameWithoutMenuGetsNoIcon() throws Exception {
		// With an empty conf, the service must log that the menu was not loaded and add no icon.
		menu();
		TestKit.signIn("20050025");
		startFloatService(null);
		assertTrue(TestKit.await(() -> logged("FloatModule.RemoteDataManager", "float menu not loaded: " + app.getPackageName()), 5000));
		assertNull(floatingIcon(200));
	}

	/**
	 * True when any log item under the tag has exactly this message.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}
}

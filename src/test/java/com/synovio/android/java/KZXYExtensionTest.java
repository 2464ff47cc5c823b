/*
 * Tests the KZXY extension's functions, called by name through ExtensionTestBase.call: toast, MD5,
 * patch merge, APK path and install, logging and Deb settings, restart by alarm, memory figures,
 * the soft keyboard and text entry, and the home-screen widget. Results are read from call's
 * return value, from events collected in events, from ShadowLog items, or from Robolectric
 * shadows. Merge inputs are copied from the /merge/ test resources into a temporary folder. The
 * custom shadows DeviceProcess and DeviceAppWidgetManager are installed for every test.
 */
package com.synovio.android.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.air.GameActivity;
import com.adobe.fre.FREExtension;

import host.ExtensionTestBase;
import host.DeviceAppWidgetManager;
import host.DeviceProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The KZXY extension as the AIR runtime reaches it: KZXYExtension -> KZXYContext.getFunctions() -> call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceProcess.class, DeviceAppWidgetManager.class})
public class KZXYExtensionTest extends ExtensionTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Override
	protected FREExtension extension() {
		// Deb's static settings are set each time the extension is built: logs go under KZXYMsg at
		// every level and none become events, since statics outlive a test and the settings test
		// changes them.
		Deb.logTag = "KZXYMsg";
		Deb.isLogD = Deb.isLogE = Deb.isLogW = true;
		Deb.isSendEventD = Deb.isSendEventE = Deb.isSendEventW = false;
		return new KZXYExtension();
	}

	private File resource(String name) throws Exception {
		// Copies a /merge/ classpath resource into the temporary folder, replacing an earlier
		// copy, so a test gets a real file path; a missing resource makes the copy throw.
		File file = new File(tmp.getRoot(), name);
		try (InputStream in = getClass().getResourceAsStream("/merge/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	public void toastShowsTheText() throws Exception {
		call("Toast", "更新完成");
		assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void md5OfAFileAndOfNoFile() throws Exception {
		File file = tmp.newFile("a.txt");
		Files.write(file.toPath(), "hello world\n".getBytes("UTF-8"));
		// The MD5 comes back as a lowercase hex string, and for a path that does not exist call
		// returns null rather than throwing.
		assertEquals("6f5902ac237024bdd0c176cb93063dc4", call("MD5", file.getPath()).getAsString());
		assertNull(call("MD5", new File(tmp.getRoot(), "none").getPath()));
	}

	@Test
	public void mergeAppliesABsdiffPatch() throws Exception {
		File newFile = new File(tmp.getRoot(), "out/new.txt");
		// Applies new.patch to old.txt into an out/ folder that does not yet exist; the merge is
		// asynchronous, reports a mergeComplete event, and its output must equal new.txt.
		call("Merge", resource("old.txt").getPath(), newFile.getPath(), resource("new.patch").getPath());
		awaitEvent(5000);
		assertEquals("[mergeComplete:]", events.toString());
		assertEquals(new String(Files.readAllBytes(resource("new.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(newFile.toPath()), "UTF-8"));
	}

	@Test
	public void mergeWithABadPatchAnswersMergeErr() throws Exception {
		File newFile = new File(tmp.getRoot(), "out.txt");
		// new.txt is passed as the patch, so the merge must answer mergeErr with its codes and
		// leave no output file.
		call("Merge", resource("old.txt").getPath(), newFile.getPath(), resource("new.txt").getPath());
		awaitEvent(5000);
		assertEquals("[mergeErr:0|2]", events.toString());
		assertFalse(newFile.exists());
	}

	@Test
	public void mergeWithAMissingFileIsRefused() throws Exception {
		File newFile = new File(tmp.getRoot(), "new.txt");
		// A missing old file is refused before any work: no event within 200 ms, no output, and a
		// log line naming the path.
		call("Merge", new File(tmp.getRoot(), "none").getPath(), newFile.getPath(), resource("new.patch").getPath());
		awaitEvent(200);
		assertTrue(events.isEmpty());
		assertFalse(newFile.exists());
		assertTrue(logged("KZXYMsg", "merge:文件" + new File(tmp.getRoot(), "none") + "不存在"));
	}

	@Test
	public void oldApkPathIsTheInstalledApk() throws Exception {
		String path = call("GetOldApkPath").getAsString();
		// The answer is the installed APK's sourceDir, which must exist as a file.
		assertEquals(game.getApplicationInfo().sourceDir, path);
		assertTrue(new File(path).isFile());
	}

	@Test
	public void openApkAsksToInstallIt() throws Exception {
		call("OpenApk", "/sdcard/kzxy.apk");
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The install request is ACTION_VIEW on a file URI with the package-archive MIME type.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/kzxy.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void logWritesAtTheLevelAndRefusesOthers() throws Exception {
		// Level "w" writes with Log.WARN under the given tag; an unknown level logs a parameter
		// error under KZXYMsg instead.
		call("Log", "w", "Game", "low fuel");
		assertTrue(logged("Game", "low fuel"));
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("Game").get(0).type);
		call("Log", "x", "Game", "lost");
		assertTrue(logged("KZXYMsg", "log:参数错误！x"));
	}

	@Test
	public void settingForwardsLogsAsEventsUnderItsTag() throws Exception {
		// After these settings, Deb.d must send a logD event under the new tag instead of writing
		// a log; the event arrives once the main looper idles.
		call("Setting", "Deb.isSendEventD", true);
		call("Setting", "Deb.logTag", "Game");
		call("Setting", "Deb.isLogD", false);
		Deb.d("hero", "ready");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[logD:hero:ready]", events.toString());
		assertTrue(ShadowLog.getLogsForTag("Game").isEmpty());
		// An unknown setting is reported under the tag set just above.
		call("Setting", "Deb.unknown", true);
		assertTrue(logged("Game", "setting:参数错误！Deb.unknown"));
	}

	@Test
	public void restartSchedulesTheGameAndTheAlarmRelaunchesIt() throws Exception {
		long before = System.currentTimeMillis();
		// A delay of 3000 ms must schedule an RTC alarm no earlier than 3000 ms from now, whose
		// PendingIntent targets GameActivity; AlarmReceiver then relaunches the game with
		// FLAG_ACTIVITY_CLEAR_TOP.
		call("Restart", false, 3000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 3000);
		assertEquals(GameActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		new AlarmReceiver().onReceive(game, new Intent());
		Intent relaunch = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void totalMemoryIsTheMachinesInKb() throws Exception {
		long total = 0;
		// Reads the host's MemTotal line and strips every non-digit, leaving the kB figure; e.g.
		// "MemTotal: 16318480 kB" gives 16318480.
		for (String line : Files.readAllLines(new File("/proc/meminfo").toPath()))
			if (line.startsWith("MemTotal:"))
				total = Long.parseLong(line.replaceAll("\\D", ""));
		assertEquals(total, (long) call("GetTotalMemory").getAsDouble());
	}

	@Test
	public void availMemoryIsInKb() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 300 << 20 bytes is 300 MiB, and the function answers in kB: 300 << 10 = 307200.
		info.availMem = 300L << 20;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(300 << 10, (long) call("GetAvailMemory").getAsDouble());
	}

	@Test
	public void keyboardShowsAndCloses() throws Exception {
		EditText edit = new EditText(game);
		game.setContentView(edit);
		// Focus is set on the view and in the activity shadow, as the keyboard and text calls are
		// expected to act on the current focus.
		edit.requestFocus();
		shadowOf(game).setCurrentFocus(edit);
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		call("ShowKeyboard");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		call("CloseKeyboard");
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void setCurEditTextFillsTheFocusedField() throws Exception {
		EditText edit = new EditText(game);
		game.setContentView(edit);
		edit.requestFocus();
		shadowOf(game).setCurrentFocus(edit);
		call("SetCurEditText", "孙悟空");
		assertEquals("孙悟空", edit.getText().toString());
		// Three characters of text leave the cursor at 3, the end of the text.
		assertEquals(3, edit.getSelectionStart());
	}

	@Test
	public void widgetShowsTheNoticeWithTheBatteryLevel() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(game);
		// Creating the widget must start KZXYService; the service is then built from that recorded
		// intent.
		int widget = shadowOf(manager).createWidget(KZXYWidget.class, com.example.kzxywidget.R.layout.kzxywidget);
		Intent started = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals(KZXYService.class.getName(), started.getComponent().getClassName());

		ServiceController<KZXYService> service = Robolectric.buildService(KZXYService.class, started).create().startCommand(0, 1);
		// The level-80 sticky broadcast is idled through before the second start, so the widget
		// text joins the notice with that level.
		game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 2);
		TextView text = (TextView) shadowOf(manager).getViewFor(widget).findViewById(com.example.kzxywidget.R.id.textView1);
		assertEquals("空战西游更新公告（2014-1-18）\n剩余电量：80%", text.getText().toString());

		// a change while the service runs shows at once
		game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60));
		// With the service running, a level-60 broadcast must update the widget without another
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		text = (TextView) shadowOf(manager).getViewFor(widget).findViewById(com.example.kzxywidget.R.id.textView1);
		assertEquals("空战西游更新公告（2014-1-18）\n剩余电量：60%", text.getText().toString());
	}
}

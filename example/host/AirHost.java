package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.air.GameActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService;
import com.qihoo.gameunion.GameUnionService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AIR runtime's part, as the game runs an extension: loads the extension's initializer class
 * (-Dext), creates its context on the game's Activity and calls its functions (-Dcalls, calls split by
 * ';', each "Function arg arg ..." with arguments s:text, s:"text with spaces", i:12, b:true, d:1.5).
 * Prints each return value, each status event, each toast, broadcast and activity the extension starts,
 * and with -Dlog=true the Android log.
 * It also does the player's part: after each call or step it prints what newly shows on screen, and -Dcalls
 * takes steps beside the functions: type HINT_OR_TEXT value, click TEXT, back, wait MILLIS, stub PATH name=value... (a value
 * $NAME is a field answered before, as for s:$NAME)
 * The phone (-Dphone) sends and receives SMS through the back-end stand-in (DeviceSms); it has a browser and the apps
 * -Dapps names, and the step pick FILE answers the album or camera with a file.
 * Starts the back-end stand-in first. Runs inside Robolectric, so the input comes in as system properties.
 * Graphics are drawn as on a device (the wallet checkout's nine-patch pictures need their chunk).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceProcess.class, DeviceAppWidgetManager.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirHost {
	/** A call's words: runs of characters and "quoted text" (quotes removed later). */
	private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\"|\")+");
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** The launched activities, the game first and the top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Activities started for a result: the requester and the request code. */
	private final Map<Activity, Object[]> requests = new HashMap<Activity, Object[]>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** The last activity outside the app started for a result (album, camera): the requester, the request code, the intent. */
	private Object[] outside;
	private Activity game;
	private String screen = "";
	private String broadcastShown;
	/** When the device's clock last caught up with the machine's. */
	private long clock = System.currentTimeMillis();

	public static void main(String[] args) {
		backend.BackendServer.start();
		Result result = new JUnitCore().run(Request.method(AirHost.class, "run"));
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		DeviceProcess.useMachineMemory();
		ShadowSettings.setCanDrawOverlays(true); // the player allowed the game to draw over other apps
		stack.add(Robolectric.buildActivity(GameActivity.class).setup());
		game = stack.get(0).get();
		DeviceSms.setUp(game, System.getProperty("phone", "13800138000"));
		installApps(game.getPackageManager());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND; // the game's process is in the foreground
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("ext")).getDeclaredConstructor().newInstance();
		FREContext context = load(extension, game, new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				System.out.println("event " + level + ": " + code);
				remember(code);
			}
		});
		Map<String, FREFunction> functions = context.getFunctions();
		for (String call : System.getProperty("calls", "").split(";")) {
			List<String> tokens = new ArrayList<String>();
			Matcher matcher = TOKEN.matcher(call);
			while (matcher.find())
				tokens.add(matcher.group());
			if (tokens.isEmpty())
				continue;
			FREFunction function = functions.get(tokens.get(0));
			if (function != null) {
				FREObject[] args = new FREObject[tokens.size() - 1];
				for (int i = 1; i < tokens.size(); i++)
					args[i - 1] = argument(tokens.get(i));
				System.out.println(tokens.get(0) + " returned " + function.call(context, args));
			} else if (!step(tokens)) {
				System.out.println(tokens.get(0) + ": no such function");
				continue;
			}
			settle(0);
		}
		settle(Long.getLong("wait", 3000));
		context.dispose();
		extension.dispose();
	}

	/** What the runtime does when the game creates an extension context: initialize, createContext, the game's Activity. */
	public static FREContext load(FREExtension extension, Activity game, FREContext.StatusEventListener listener) {
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(game);
		context.setStatusEventListener(listener);
		return context;
	}

	/** The game keeps what it was answered: each field of a JSON event or stub answer, for s:$name arguments. */
	private static final Map<String, String> answers = new HashMap<String, String>();

	private static void remember(String json) {
		try {
			remember(new JSONObject(json));
		} catch (JSONException notAnObject) {
			// nothing to keep
		}
	}

	private static void remember(JSONObject json) {
		for (java.util.Iterator<String> names = json.keys(); names.hasNext();) {
			String name = names.next();
			if (json.optJSONObject(name) != null)
				remember(json.optJSONObject(name));
			else
				answers.put(name, json.optString(name));
		}
	}

	private static FREObject argument(String token) throws Exception {
		String value = token.substring(2).replaceAll("^\"|\"$", "");
		if (value.startsWith("$") && answers.containsKey(value.substring(1)))
			value = answers.get(value.substring(1));
		switch (token.charAt(0)) {
		case 'i':
			return FREObject.newObject(Integer.parseInt(value));
		case 'b':
			return FREObject.newObject(Boolean.parseBoolean(value));
		case 'd':
			return FREObject.newObject(Double.parseDouble(value));
		default:
			return FREObject.newObject(value);
		}
	}

	/**
	 * The phone's other apps: a browser for http(s) pages, and those -Dapps names (installed only, but the game union,
	 * whose service, stubs/com/qihoo/gameunion, the SDK binds to as the app's manifest declares it).
	 */
	private static void installApps(PackageManager pm) throws Exception {
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(pm).addActivityIfNotPresent(browser);
		IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
		pages.addCategory(Intent.CATEGORY_DEFAULT);
		pages.addDataScheme("http");
		pages.addDataScheme("https");
		shadowOf(pm).addIntentFilterForActivity(browser, pages);
		for (String app : System.getProperty("apps", "").split(",")) {
			PackageInfo info = new PackageInfo();
			info.packageName = app.trim();
			info.versionCode = 1;
			if (!info.packageName.isEmpty())
				shadowOf(pm).installPackage(info);
			if (info.packageName.equals("com.qihoo.gameunion")) {
				Intent bind = new Intent(IQRemoteService.class.getName()).setPackage(info.packageName);
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
						new ComponentName(info.packageName, GameUnionService.class.getName()),
						Robolectric.setupService(GameUnionService.class).onBind(bind));
			}
		}
	}

	/** The player's steps; false for none such. */
	private boolean step(List<String> tokens) throws Exception {
		List<String> words = new ArrayList<String>();
		for (String token : tokens)
			words.add(token.replaceAll("\"([^\"]*)\"", "$1"));
		String what = words.size() > 1 ? words.get(1) : "";
		String rest = String.join(" ", words.subList(Math.min(2, words.size()), words.size()));
		switch (words.get(0)) {
		case "type":
			View field = find(what, true);
			if (field != null) // $NAME: a field answered before; $smscode: the code of the last SMS received
				((EditText) field).setText(rest.startsWith("$") && answers.containsKey(rest.substring(1)) ? answers.get(rest.substring(1)) : rest);
			return true;
		case "click":
			View view = find(what, false);
			while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView))
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			if (view != null && !view.isEnabled())
				System.out.println("click: \"" + what + "\" is not enabled");
			else if (view != null && view.isClickable())
				view.performClick();
			else if (view != null) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			}
			return true;
		case "back": // the key goes to the topmost window that takes focus
			View focused = null;
			for (View window : windows())
				if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
					focused = window;
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				if (focused != null)
					focused.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			if (focused == null)
				System.out.println("back: nothing on screen");
			return true;
		case "wait":
			settle(Long.parseLong(what));
			return true;
		case "pick": // the album answers the picked file's Uri; the camera writes its photo where it was asked to
			if (outside == null) {
				System.out.println("pick: no album or camera was asked");
				return true;
			}
			Uri output = ((Intent) outside[2]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null)
				Files.copy(new File(what).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("picked " + what + " for result " + outside[1]);
			shadowOf((Activity) outside[0]).internalCallDispatchActivityResult(null, (Integer) outside[1], Activity.RESULT_OK,
					output != null ? null : new Intent().setData(Uri.fromFile(new File(what))));
			outside = null;
			return true;
		case "stub":
			// values keep their quotes (JSON), but for one quoted whole: name="a b"; name=$NAME is a field answered
			List<String> form = new ArrayList<String>();
			for (String token : tokens.subList(Math.min(2, tokens.size()), tokens.size())) {
				String pair = token.replaceAll("^([^=\"]*=)\"([^\"]*)\"$", "$1$2");
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.startsWith("$", eq + 1) && answers.containsKey(pair.substring(eq + 2)))
					pair = pair.substring(0, eq + 1) + answers.get(pair.substring(eq + 2));
				form.add(pair);
			}
			String answer = DeviceSms.post(what, form.toArray(new String[0]));
			System.out.println("stub " + what + ": " + (answer != null ? answer : "no such path"));
			if (answer != null)
				remember(answer);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Runs the main looper for the given time, showing toasts, broadcasts and SMS, launching the activities
	 * started meanwhile and ending those that finished; then prints the screen if it changed.
	 */
	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		boolean moved;
		do {
			Application application = game.getApplication();
			onScreen(application);
			long now = System.currentTimeMillis(); // the device's clock runs as the machine's, its timers fire on time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			if (ShadowToast.shownToastCount() > 0)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			String code = DeviceSms.exchange(application);
			if (code != null)
				answers.put("smscode", code);
			for (Intent broadcast : shadowOf(application).getBroadcastIntents()) // one sent again in a row: printed once
				if (!SMS_RECEIVED.equals(broadcast.getAction()) && !broadcast.getAction().equals(broadcastShown))
					System.out.println("broadcast: " + (broadcastShown = broadcast.getAction()));
			shadowOf(application).clearBroadcastIntents();
			moved = launchStarted() | endFinished() | startServices(application);
			Thread.sleep(20);
		} while (moved || System.currentTimeMillis() < end);
		StringBuilder shown = new StringBuilder("screen:");
		for (View window : windows()) {
			StringBuilder texts = new StringBuilder();
			for (View view : visible(window, new ArrayList<View>())) {
				String shows = show(view);
				if (!shows.isEmpty())
					texts.append(" [").append(shows).append("]");
			}
			if (texts.length() > 0)
				shown.append(shown.length() > 7 ? " |" : "").append(texts);
		}
		if (!shown.toString().equals(screen))
			System.out.println(screen = shown.toString());
	}

	/** As Android reports while the game is on screen: its task topped by the top activity. */
	private void onScreen(Application application) {
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (top() != null) {
			tasks.add(new ActivityManager.RunningTaskInfo());
			tasks.get(0).topActivity = top().getComponentName();
		}
		shadowOf(am).setTasks(tasks);
	}

	/** Runs the services started since, as Android does: created once, then each start delivered to it. */
	private boolean startServices(Application application) throws Exception {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			any = true;
			if (intent.getComponent() == null && intent.getPackage() != null && !intent.getPackage().equals(application.getPackageName())) {
				System.out.println("service of another app: " + intent); // bound or started there, that app runs it
				continue;
			}
			System.out.println("started service: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException ex) {
					System.out.println("no such service in the app");
					continue;
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		}
		return any;
	}

	/** Launches the activities started since, each over the top; the top is taken as the requester of a result. */
	private boolean launchStarted() throws Exception {
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(game).getNextStartedActivityForResult()) != null)
			started.add(0, next);
		while (shadowOf(game).getNextStartedActivity() != null)
			continue;
		Activity requester = top();
		for (ShadowActivity.IntentForResult intent : started)
			launch(intent.intent, intent.requestCode, requester);
		return !started.isEmpty();
	}

	private void launch(Intent intent, int requestCode, Activity requester) throws Exception {
		System.out.println("started activity: " + intent + (intent.getData() != null ? " " + intent.getDataString() : "")
				+ (intent.getExtras() != null ? " " + intent.getExtras() : "")
				+ (requestCode >= 0 ? " for result " + requestCode : ""));
		if (intent.getComponent() == null) { // another app's: the browser shows the page, the album or camera answers pick
			if (requestCode >= 0)
				outside = new Object[] { requester, requestCode, intent };
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException ex) {
			System.out.println("no such activity in the app");
			return;
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && below.get().getClass() == type
				&& !below.get().isFinishing()) {
			below.newIntent(intent); // single top: the top activity of that class takes it
			return;
		}
		if (below != null)
			below.pause();
		ActivityController<? extends Activity> launched = Robolectric.buildActivity(type, intent).setup();
		if (requestCode >= 0 && requester != null)
			requests.put(launched.get(), new Object[] { requester, requestCode });
		stack.add(launched);
		if (below != null)
			below.stop();
	}

	/** Ends the activities that finished: prints each result and hands it to the requester; the new top resumes. */
	private boolean endFinished() {
		List<ActivityController<? extends Activity>> ended = new ArrayList<ActivityController<? extends Activity>>();
		Activity top = top();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing())
				continue;
			ShadowActivity shadow = shadowOf(activity);
			Intent data = shadow.getResultIntent();
			System.out.println("activity finished: result " + shadow.getResultCode() + " " + data
					+ (data != null && data.getExtras() != null ? " " + data.getExtras() : ""));
			if (activity == top)
				stack.get(i).pause();
			ended.add(stack.remove(i));
			Object[] request = requests.remove(activity);
			if (request != null && !((Activity) request[0]).isDestroyed())
				shadowOf((Activity) request[0]).internalCallDispatchActivityResult(null, (Integer) request[1], shadow.getResultCode(), data);
		}
		if (top() != top && top() != null)
			stack.get(stack.size() - 1).restart().resume();
		for (ActivityController<? extends Activity> controller : ended)
			controller.stop().destroy();
		return !ended.isEmpty();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * The windows on screen, bottom first: of the views added to the window manager (activities, dialogs,
	 * popups, others), the top activity's and those not owned by another activity.
	 */
	private List<View> windows() {
		Activity top = top();
		List<View> windows = new ArrayList<View>();
		ShadowWindowManagerImpl manager = (ShadowWindowManagerImpl) shadowOf((WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View window : manager.getViews()) {
			Context owner = window.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			boolean activityWindow = window.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
			if (activityWindow ? top != null && window == top.getWindow().peekDecorView() : !(owner instanceof Activity) || owner == top)
				windows.add(window);
		}
		return windows;
	}

	/** The view and its visible descendants, in drawing order. */
	private static List<View> visible(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE)
			return out;
		out.add(view);
		if (view instanceof ViewGroup && !(view instanceof WebView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visible(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/** What a view shows: its text, "hint ..." and "checked"/"unchecked"; a WebView "web URL" or the start of its data. */
	private static String show(View view) {
		String[] texts = texts(view);
		String shown = texts[1].isEmpty() ? texts[0] : (texts[0] + " hint " + texts[1]).trim();
		if (view instanceof Checkable && !shown.isEmpty())
			shown += ((Checkable) view).isChecked() ? " checked" : " unchecked";
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			String data = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadData() != null ? web.getLastLoadData().data : "";
			data = data.replaceAll("\\s+", " ").trim();
			shown = "web " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : data.length() > 120 ? data.substring(0, 120) + "..." : data);
		}
		return shown;
	}

	/** The text (content description for views other than TextView) and hint of the view, each on one line. */
	private static String[] texts(View view) {
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		return new String[] { text == null ? "" : text.toString().replaceAll("\\s+", " ").trim(),
				hint == null ? "" : hint.toString().replaceAll("\\s+", " ").trim() };
	}

	/** The visible view (an edit field if asked) whose text or hint is the given one, else contains it; topmost window first. */
	private View find(String label, boolean edit) {
		List<View> views = new ArrayList<View>();
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--)
			visible(windows.get(i), views);
		for (boolean exact : new boolean[] { true, false })
			for (View view : views)
				for (String text : texts(view))
					if ((!edit || view instanceof EditText) && !text.isEmpty() && (exact ? text.equals(label) : text.contains(label)))
						return view;
		System.out.println((edit ? "type" : "click") + ": no \"" + label + "\" on screen");
		return null;
	}
}

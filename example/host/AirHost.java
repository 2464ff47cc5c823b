package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.GameActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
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
 * Starts the back-end stand-in first. Runs inside Robolectric, so the input comes in as system properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceProcess.class, DeviceAppWidgetManager.class})
public class AirHost {
	private static final Pattern TOKEN = Pattern.compile("[sibd]:\"[^\"]*\"|\\S+");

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
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("ext")).getDeclaredConstructor().newInstance();
		FREContext context = load(extension, game.get(), new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				System.out.println("event " + level + ": " + code);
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
			if (function == null) {
				System.out.println(tokens.get(0) + ": no such function");
				continue;
			}
			FREObject[] args = new FREObject[tokens.size() - 1];
			for (int i = 1; i < tokens.size(); i++)
				args[i - 1] = argument(tokens.get(i));
			System.out.println(tokens.get(0) + " returned " + function.call(context, args));
			settle(game.get(), 0);
		}
		settle(game.get(), Long.getLong("wait", 3000));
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

	private static FREObject argument(String token) throws Exception {
		String value = token.substring(2).replaceAll("^\"|\"$", "");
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

	/** Runs the main looper for the given time, showing toasts and launching the activities started meanwhile. */
	private static void settle(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > 0)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents())
				System.out.println("broadcast: " + broadcast.getAction());
			shadowOf(activity.getApplication()).clearBroadcastIntents();
			Intent started;
			while ((started = shadowOf(activity).getNextStartedActivity()) != null)
				launch(started);
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void launch(Intent intent) throws InterruptedException {
		System.out.println("started activity: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		if (intent.getComponent() == null)
			return;
		try {
			Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			settle(started, 0);
			if (started.isFinishing()) {
				ShadowActivity shadow = shadowOf(started);
				System.out.println("activity finished: result " + shadow.getResultCode() + " " + shadow.getResultIntent());
			}
		} catch (ClassNotFoundException ex) {
			System.out.println("no such activity in the app");
		}
	}
}

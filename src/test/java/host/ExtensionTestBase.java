package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.air.GameActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** An extension loaded on the game's Activity as the AIR runtime does (AirHost.load), its events recorded. */
public abstract class ExtensionTestBase {
	protected GameActivity game;
	protected FREContext context;
	protected final List<String> events = new ArrayList<String>();

	protected abstract FREExtension extension();

	@Before
	public void load() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		context = AirHost.load(extension(), game, new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				// Each event is stored as "level:code", which is the form answer() splits.
				events.add(level + ":" + code);
			}
		});
	}

	/** Calls the function with String, Boolean or Integer arguments, then runs the main looper. */
	protected FREObject call(String function, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String)
				objects[i] = FREObject.newObject((String) args[i]);
			else if (args[i] instanceof Boolean)
				objects[i] = FREObject.newObject((Boolean) args[i]);
			else
				objects[i] = FREObject.newObject((Integer) args[i]);
		}
		FREObject result = context.getFunctions().get(function).call(context, objects);
		// Work the function posted to the main looper runs before the result comes back.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Runs the main looper until an event arrives or `millis` pass. */
	protected void awaitEvent(long millis) throws InterruptedException {
		// This does not fail on timeout. Callers assert on events themselves.
		for (long end = System.currentTimeMillis() + millis; events.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** @return the container the game started last, launched as Android runs it */
	protected ContainerActivity launchStarted() {
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Takes the one event, which must be of the level (the function that answers). @return its JSON, null if empty */
	protected JSONObject answer(String level) throws Exception {
		// The events list is the message, so a failure shows every event that arrived.
		assertEquals(events.toString(), 1, events.size());
		String event = events.remove(0);
		assertTrue(event, event.startsWith(level + ":"));
		String data = event.substring(level.length() + 1);
		// For example, "login:" gives null, while "login:{...}" gives that JSON.
		return data.isEmpty() ? null : new JSONObject(data);
	}

	protected static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}
}

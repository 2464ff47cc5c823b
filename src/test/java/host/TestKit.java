package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubAdmin;

/** Helpers the tests share: the SDK's statics reset, a signed-in user, the main looper run, views found by text. */
public final class TestKit {
	private TestKit() {
	}

	/** Sets the named static fields of the class to null. */
	public static void clearStatics(Class<?> c, String... names) throws Exception {
		for (String name : names) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// The object argument is null, so only static fields can be set. An instance field
			// throws NullPointerException.
			f.set(null, null);
		}
	}

	/** Drops each class's singleton (its `instance` or `sInstance`): the SDK's singletons keep the Context they were
	 * made with, and each test's application is a new one. */
	public static void resetSingletons(Class<?>... classes) throws Exception {
		for (Class<?> c : classes)
			try {
				// Singletons are looked up as instance first, then sInstance. A class with neither
				// field throws NoSuchFieldException from the second try.
				clearStatics(c, "instance");
			} catch (NoSuchFieldException absent) {
				clearStatics(c, "sInstance");
			}
	}

	/** A signed-in user: the stand-in's session, its cookies in the SDK. @return the session (Q, T, access_token) */
	public static JSONObject signIn(String qid) throws Exception {
		JSONObject session = StubAdmin.post("session", "qid", qid);
		// The session key has the form of a Cookie header: "Q=...; T=...".
		AccountState.setSessionKey("Q=" + session.getString("Q") + "; T=" + session.getString("T"));
		CookieStore.setQid(qid);
		return session;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the probe answers neither null nor false, or `millis` pass. @return its last answer */
	public static <T> T await(Callable<T> probe, long millis) throws Exception {
		T value = null;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			value = probe.call();
			// Both null and Boolean.FALSE count as "not yet". On timeout the last of these is
			// returned, so callers must check it.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		return value;
	}

	/** @return the visible view whose text or hint is the text, or null */
	public static View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree, whether it is INVISIBLE or GONE.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
				|| text.equals(String.valueOf(((TextView) view).getHint()))))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper until a view with the text or hint shows in the activity (a request's answer has come). */
	public static View awaitText(Activity screen, String text) throws Exception {
		// The wait is fixed at 5 s. A view that does not show fails the test instead of returning
		// null.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			View view = find(screen.getWindow().getDecorView(), text);
			if (view != null)
				return view;
		}
		throw new AssertionError("not shown: " + text);
	}

	/** @return the windows of the activity's shown dialogs, the last shown first, then the activity's */
	public static List<View> windows(Activity activity) {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				roots.add(0, d.getWindow().getDecorView());
		roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	/** @return the shown view whose text (or, if `orDescription`, description) is the text, in the activity's dialogs
	 *         or the activity; or null */
	public static View findShown(Activity activity, String text, boolean orDescription) {
		for (View root : windows(activity)) {
			View v = findShown(root, text, orDescription);
			if (v != null)
				return v;
		}
		return null;
	}

	/** @return the shown view under v whose text (or, if `orDescription`, description) is the text; or null */
	public static View findShown(View v, String text, boolean orDescription) {
		// isShown also checks every ancestor, unlike find, which only checks the view itself.
		if (!v.isShown())
			return null;
		// && binds tighter than ||, so orDescription guards only the description test. A
		// TextView's text always counts.
		if ((v instanceof TextView && text.contentEquals(((TextView) v).getText())) || orDescription
				&& text.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findShown(((ViewGroup) v).getChildAt(i), text, orDescription);
			if (found != null)
				return found;
		}
		return null;
	}
}

package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the back-end stand-in (stubs/backend) before the tests run, outside the Robolectric sandbox.
 * Registered as surefire's JUnit listener in pom.xml.
 */
public class BackendListener extends RunListener {

	/**
	 * Runs once before any test, so every test class finds the server running.
	 */
	@Override
	public void testRunStarted(Description description) {
		BackendServer.start();
	}
}

/*
 * Checks that the SDK's client-side crypto and HTTP calls agree with the stub server. An
 * RSA-wrapped key and DES bodies must decode on both sides, the user-info task must answer per
 * session state, and the answer wrapper must report both success and an unreachable host.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's exchanges with the back-end stand-in: RSA key transport, DES bodies, passport, the answer wrapper. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keysAndBodiesCrossToTheServerAndBack() throws Exception {
		// The SDK encrypts URL-safe with its RSA key, and the server-side Codec must decrypt the
		// result back unchanged.
		assertEquals("Ab3dEf7h", Codec.rsaDecrypt(RsaUrlCipher.getInstance().encryptUrlSafe("Ab3dEf7h")));
		String params = "qid=20050001&amount=600&subject=元宝";
		// Both DES directions are checked with the same 8-character key, including non-ASCII text
		// in the body.
		assertEquals(params, Codec.desDecrypt(EncryptUtil.encryptDesBase64(params, "Ab3dEf7h"), "Ab3dEf7h"));
		assertEquals(params, EncryptUtil.decryptDesBase64(Codec.desEncrypt(params, "Ab3dEf7h"), "Ab3dEf7h"));
	}

	private String userInfo() throws InterruptedException {
		// A one-element array lets the anonymous callback hand its answer back.
		final String[] result = new String[1];
		new UserInfoTask(context).start(new TaskCallback() {
			@Override
			public void onResult(String answer, Context context) {
				result[0] = answer;
			}
		});
		// Waits up to 250 rounds of 20 ms, about 5 seconds. Each round idles the main looper so
		// that a callback posted there can run. A null result means no answer came.
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void passportAnswersTheSignedInUserOnly() throws Exception {
		JSONObject login = StubAdmin.post("session", "qid", "20050002", "username", "hero");
		// Builds the session cookie string from the Q and T values that the stub session returns.
		AccountState.setSessionKey("Q=" + login.getString("Q") + "; T=" + login.getString("T"));
		JSONObject answer = new JSONObject(userInfo());
		assertEquals(0, answer.getInt("error_code"));
		JSONObject content = answer.getJSONObject("content");
		assertEquals(0, content.getInt("errno"));
		assertEquals("20050002", content.getJSONObject("data").getString("qid"));
		assertTrue(content.getJSONObject("data").getString("rd").length() > 0);

		AccountState.clear();
		// With the session cleared, the same task still answers, but with this errno inside
		// content.
		assertEquals(4010207, new JSONObject(userInfo()).getJSONObject("content").getInt("errno"));
	}

	@Test
	public void answerWrapperCodes() throws Exception {
		HttpExecutor http = HttpExecutor.getInstance(context);
		String token = StubAdmin.post("session", "qid", "7").getString("access_token");
		JSONObject ok = new JSONObject(http.get("https://api.example/user/check_authentication.json?qids=7&access_token=" + token));
		assertEquals(0, ok.getInt("error_code"));
		assertEquals(7, ok.getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("qid"));
		// A host that cannot resolve gives a wrapper with error_code 2, not an exception.
		assertEquals(2, new JSONObject(http.get("http://unknown-host.invalid/x")).getInt("error_code"));
	}
}

/*
 * Drives passport sign-in through the SDK's own request helpers against the stub server. It covers
 * signed passport calls, the cookies they leave, the OAuth token those cookies obtain, and
 * password reset and phone registration by SMS.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.http.CryptoFactory;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in with the passport stand-in as the login flow does it: passport login, OAuth by its cookies, token use. */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signOut() {
		AccountState.clear();
	}

	/** @return the content of the SDK's answer wrapper, for a GET with the session's cookies */
	private JSONObject get(String url) throws Exception {
		// Unwraps content from the SDK's answer wrapper. The GET carries whatever cookies the
		// session holds.
		return new JSONObject(CryptoFactory.getInstance(context).get(url)).getJSONObject("content");
	}

	/** A passport method (name, value, ...) in parad, as QucIntfUtil builds it. */
	private JSONObject passport(String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Reads the arguments as name, value pairs. An odd count throws when the last name has no
		// value.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		return get(QucIntfUtil.buildSignedUrl(map, "202005188"));
	}

	private JSONObject login(String account, String password) throws Exception {
		// The password is sent as its MD5 digest.
		return passport("method", "UserIntf.login", "username", account, "password", DigestUtil.md5(password), "des", "0");
	}

	@Test
	public void loginCookiesGetTheAccessTokenThatTheApiThenAccepts() throws Exception {
		String qid = StubAdmin.post("account", "username", "hero1", "password", "s3cret", "mobile", "13800000001")
				.getString("qid");
		// Logs in by mobile number although the account was created with a user name, so lookup by
		// mobile is checked too.
		JSONObject user = login("13800000001", "s3cret").getJSONObject("user");
		assertEquals(qid + " hero1", user.getString("qid") + " " + user.getString("username"));
		String authorize = "https://openapi.360.cn/oauth2/authorize.json?client_id=k&response_type=token&state=s1";
		// Authorize relies only on the cookies the login left. Its answer echoes the state and
		// carries an access token.
		JSONObject auth = get(authorize);
		assertEquals("s1", auth.getString("state"));
		String check = "https://api.example/user/check_authentication.json?qids=" + qid + "&access_token=";
		assertEquals(qid, get(check + auth.getString("access_token")).getJSONArray("ret").getJSONObject(0).getString("qid"));
		// A token the server never issued is refused with this error code.
		assertEquals("4010201", get(check + "made-up").getString("error_code"));
		AccountState.clear();
		// After sign-out the same authorize URL fails, which shows the token came from the
		// cookies.
		assertEquals("4010207", get(authorize).getString("error_code"));
	}

	@Test
	public void wrongPasswordIsAPassportErrorWithoutSession() throws Exception {
		StubAdmin.post("account", "username", "hero2", "password", "s3cret");
		// A wrong password and an unknown account give different errnos, and neither stores a
		// login token.
		assertEquals(5009, login("hero2", "guess").getInt("errno"));
		assertEquals(5007, login("nobody", "s3cret").getInt("errno"));
		assertNull(CookieStore.getLoginToken());
	}

	@Test
	public void smsCodeSetsANewPasswordAndUplinkSmsRegistersThePhone() throws Exception {
		StubAdmin.post("account", "username", "hero3", "password", "s3cret", "mobile", "13800000003");
		passport("method", "CommonAccount.sendSmsCode", "account", "13800000003", "condition", "2", "des", "0");
		// Reads back the SMS the server sent to that number and takes its six-digit code.
		String sms = StubAdmin.sms("13800000003").getJSONObject(0).getString("text");
		Matcher code = Pattern.compile("【360】360安全中心：\\s*(\\d{6})").matcher(sms);
		code.find();
		assertEquals(0, passport("method", "CommonAccount.findAccountPwd", "account", "hero3", "type", "2",
				"smscode", code.group(1), "newpwd", DigestUtil.md5("n3w"), "des", "0").getInt("errno"));
		assertEquals(0, login("hero3", "n3w").getInt("errno"));

		String[] poll = { "method", "CommonAccount.checkMobileSmsReg", "randCode", "1234567890" };
		// Before any uplink SMS arrives, polling with this random code answers the errno asserted
		// here.
		assertEquals(1020302, passport(poll).getJSONObject("data").getInt("errno"));
		// The uplink text carries the same random code the poll uses, which links the sender's
		// number to that poll.
		StubAdmin.post("uplink", "from", "13800000004", "to", "10690133603", "text", "auto##1234567890##mpc_k##no");
		JSONObject data = passport(poll).getJSONObject("data");
		// The poll then answers a password and a device token, and each of them signs in the new
		// number.
		assertEquals(0, login("13800000004", data.getString("password")).getInt("errno"));
		assertEquals(0, passport("method", "CommonAccount.mobileLoginByToken", "account", "13800000004",
				"token", data.getString("devicetoken"), "des", "0").getInt("errno"));
	}
}

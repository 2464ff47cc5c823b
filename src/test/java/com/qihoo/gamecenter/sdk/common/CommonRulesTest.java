/*
 * Pins down three shared rules: how parameters are signed, the length and randomness of DES keys,
 * and that three account classes read and clear one session.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The rules the SDK's requests rest on: the parameter signature, the random DES keys, one login session. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	@Test
	public void signatureCoversTheSortedNonEmptyParameters() {
		// The empty note is left out and the keys are sorted, so the base is amount then subject,
		// with the secret appended with no separator.
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", "元 宝");
		params.put("amount", "600");
		params.put("note", "");
		String query = DeviceInfoUtil.buildSignedQuery(params, "secret");
		String sign = DigestUtil.md5("amount=600&subject=元 宝secret");
		// In the query only the values are URL-encoded, the space becoming a plus, and the sign
		// goes last.
		assertEquals("amount=600&subject=%E5%85%83+%E5%AE%9D&sign=" + sign, query);
		assertEquals(sign, params.get("sign"));
		// a second signing leaves the old sign out of the base
		assertEquals(query, DeviceInfoUtil.sign(params, "secret"));
	}

	@Test
	public void desKeysAreEightCharacters() {
		String key = DeviceInfoUtil.generateRandomKey();
		// Eight bytes in the default charset, the length a DES key takes.
		assertEquals(8, key.getBytes().length);
		assertFalse(key.equals(DeviceInfoUtil.generateRandomKey()));
	}

	@Test
	public void oneSessionBehindTheThreeFacades() {
		AccountState.setSessionKey("Q=u%3Dhero; T=s%3Dabc");
		CookieStore.setQid("20050003");
		assertTrue(UserSession.isLoggedIn());
		// The T cookie's value comes back still percent-encoded, exactly as it was set.
		assertEquals("s%3Dabc", UserSession.getLoginToken());
		assertEquals("20050003", AccountState.getUserId());
		assertArrayEquals(new String[] {"Q=u%3Dhero", "T=s%3Dabc"}, AccountState.getQtCookies());
		AccountState.clear();
		assertFalse(UserSession.isLoggedIn());
		assertNull(CookieStore.getLoginToken());
	}
}

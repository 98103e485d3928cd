package com.renbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TeaTest {

	@Test
	public void roundTrip() {
		for (String s : new String[] { "", "turn", "iceuser-long-name-123", "密码" }) {
			assertEquals(s, Tea.decrypt(Tea.encrypt(s)));
		}
		assertNotEquals("turn", Tea.encrypt("turn"));
	}

	@Test
	public void encryptedTextIsLongerThanTwelve() {
		// MyApplication.setUserMe takes a name of more than 12 characters as encrypted.
		assertTrue(Tea.encrypt("u").length() > 12);
	}
}

package com.renbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reply data encrypted the way the server does it, then read back by the app. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

	private static String serverEncrypt(String text, String key, String iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void roundTripWithSessionKeyAndIv() throws Exception {
		String key = AESUtil.generateKey();
		String iv = AESUtil.generateIV();
		assertEquals(16, key.length());
		assertEquals(16, iv.length());
		assertNotEquals(key, AESUtil.generateKey());

		String json = "{\"user_id\":12,\"name\":\"张三\",\"list\":[1,2,3]}";
		assertEquals(json, CipherUtil.getDataFromAES(serverEncrypt(json, key, iv), key, iv));
	}

	@Test
	public void wrongKeyOrGarbageGivesNoText() throws Exception {
		String key = AESUtil.generateKey();
		String iv = AESUtil.generateIV();
		String data = serverEncrypt("{\"a\":1}", key, iv);
		assertNotEquals("{\"a\":1}", CipherUtil.getDataFromAES(data, AESUtil.generateKey(), iv));
		assertNull(CipherUtil.getDataFromAES("not base64 at all!", key, iv));
	}
}

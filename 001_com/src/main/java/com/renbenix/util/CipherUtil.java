package com.renbenix.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reply data from the server: Base64( AES/CBC/PKCS5Padding( UTF-8 text ) ), with key and IV the
 * UTF-8 bytes of the session strings from AESUtil.
 */
public class CipherUtil {

	/** Returns the plain text, or null when the data does not decrypt. */
	public static String getDataFromAES(String data, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}

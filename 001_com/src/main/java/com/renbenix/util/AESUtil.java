package com.renbenix.util;

import java.security.SecureRandom;

/**
 * Per-process AES session secrets. Both are 16 ASCII characters, used as raw bytes by
 * CipherUtil (AES-128 key, CBC IV), so the server can take them as given.
 */
public class AESUtil {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String generateKey() {
		return randomText(16);
	}

	public static String generateIV() {
		return randomText(16);
	}

	private static String randomText(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}

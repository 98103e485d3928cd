package com.renbenix.util;

import java.nio.charset.StandardCharsets;

/**
 * TEA (32 rounds, 128-bit key) over UTF-8 text: 8-byte blocks with PKCS#5 padding, hex output.
 * Used for the ICE server user names and passwords kept in memory.
 */
public class Tea {
	private static final int DELTA = 0x9E3779B9;
	private static final int[] KEY = toInts("renbenix.tea.key".getBytes(StandardCharsets.US_ASCII), 0, 4);

	/** Plain text to hex; null stays null. */
	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		int pad = 8 - data.length % 8;
		byte[] buf = new byte[data.length + pad];
		System.arraycopy(data, 0, buf, 0, data.length);
		for (int i = data.length; i < buf.length; i++) {
			buf[i] = (byte) pad;
		}
		for (int off = 0; off < buf.length; off += 8) {
			int[] v = toInts(buf, off, 2);
			encryptBlock(v);
			fromInts(v, buf, off);
		}
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** Hex from encrypt back to the text; null if it is not such text. */
	public static String decrypt(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 16 != 0) {
			return null;
		}
		byte[] buf = new byte[hex.length() / 2];
		for (int i = 0; i < buf.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			buf[i] = (byte) ((hi << 4) | lo);
		}
		for (int off = 0; off < buf.length; off += 8) {
			int[] v = toInts(buf, off, 2);
			decryptBlock(v);
			fromInts(v, buf, off);
		}
		int pad = buf[buf.length - 1];
		if (pad < 1 || pad > 8) {
			return null;
		}
		for (int i = buf.length - pad; i < buf.length; i++) {
			if (buf[i] != pad) {
				return null;
			}
		}
		return new String(buf, 0, buf.length - pad, StandardCharsets.UTF_8);
	}

	private static void encryptBlock(int[] v) {
		int v0 = v[0], v1 = v[1], sum = 0;
		for (int i = 0; i < 32; i++) {
			sum += DELTA;
			v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
		}
		v[0] = v0;
		v[1] = v1;
	}

	private static void decryptBlock(int[] v) {
		int v0 = v[0], v1 = v[1], sum = DELTA * 32;
		for (int i = 0; i < 32; i++) {
			v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
			v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			sum -= DELTA;
		}
		v[0] = v0;
		v[1] = v1;
	}

	// big-endian words
	private static int[] toInts(byte[] b, int off, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			int p = off + i * 4;
			r[i] = ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
		}
		return r;
	}

	private static void fromInts(int[] v, byte[] b, int off) {
		for (int i = 0; i < v.length; i++) {
			int p = off + i * 4;
			b[p] = (byte) (v[i] >>> 24);
			b[p + 1] = (byte) (v[i] >>> 16);
			b[p + 2] = (byte) (v[i] >>> 8);
			b[p + 3] = (byte) v[i];
		}
	}
}

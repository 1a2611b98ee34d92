/*
 * Turns text into the lowercase hex MD5 of its UTF-8 bytes.
 */
package com.amap.api.navi.auth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
	// hex MD5 of the UTF-8 text
	public static String hash(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest unsigned, and %032x restores leading zeros, giving exactly
			// 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Turns a url into a cache file name by hashing its UTF-8 bytes with MD5 and writing the digest as
 * lower-case hex. The same url always gives the same 32-character name, and a null url gives null.
 */
package com.alsania.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names for cached downloads: the MD5 of the url in hex, so any url gives a safe, fixed-length
 * name.
 */
public class FileNameUtils {
	private static final char[] hexDigits = "0123456789abcdef".toCharArray();

	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		try {
			// UTF-8 is a charset every Java platform must support, so the fallback to the default
			// charset is only a guard for the checked exception.
			return getMessageDigest(url.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return getMessageDigest(url.getBytes());
		}
	}

	/** The MD5 of the bytes as lower-case hex. */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is widened with its sign, so the mask keeps only the high nibble: 0xAB
				// becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf gives 0xA, which is
				// written as "a" before "b".
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}

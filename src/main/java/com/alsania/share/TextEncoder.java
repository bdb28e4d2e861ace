/*
 * Returns the text URL-encoded as UTF-8, or the text unchanged if that charset is reported
 * unavailable.
 */
package com.alsania.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes share text (UTF-8) so it can travel in a share link.
 */
public class TextEncoder {

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}

/*
 * Unchecked exception that carries the service's error code along with its message, so callers can
 * tell service errors from local ones.
 */
package com.alsania.oauth;

/**
 * A failed Weibo API call. code is the error_code of the service's reply, or -1 when there was no
 * such reply (no session, network failure, unreadable reply).
 */
public class OAuthException extends RuntimeException {

	private final int code;

	public OAuthException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

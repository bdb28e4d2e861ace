/*
 * Gives ApiEndpoints' status key, message key and success code second names here; each value is
 * copied once when this class initializes.
 */
package com.alsania.net;

/**
 * The reply-map keys and the success code, as ApiEndpoints holds them.
 */
public class NetConstants {
	public static final String KEY_STATUS = ApiEndpoints.statusCodeKey;
	public static final String KEY_MESSAGE = ApiEndpoints.messageKey;
	public static final int STATUS_SUCCESS = ApiEndpoints.successCode;
}

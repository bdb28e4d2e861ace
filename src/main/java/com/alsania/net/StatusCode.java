/*
 * Mirrors the ApiEndpoints values in non-final static fields, which are copied once when this
 * class first initializes.
 */
package com.alsania.net;

/**
 * The reply-map keys and the success code, as ApiEndpoints holds them.
 */
public class StatusCode {
	public static String statusCodeKey = ApiEndpoints.statusCodeKey;
	public static String messageKey = ApiEndpoints.messageKey;
	public static int successCode = ApiEndpoints.successCode;
}

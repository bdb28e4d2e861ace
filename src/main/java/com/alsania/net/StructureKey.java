/*
 * Holds the same three values as StatusCode under other names, each copied once at class
 * initialization and open to reassignment.
 */
package com.alsania.net;

/**
 * The reply-map keys and the success code, as ApiEndpoints holds them.
 */
public class StructureKey {
	public static String statusCodeKey = ApiEndpoints.statusCodeKey;
	public static String messageKey = ApiEndpoints.messageKey;
	public static int statusCodeSuccess = ApiEndpoints.successCode;
}

/*
 * Immutable pair of a status code and a message, both set once in the constructor.
 */
package com.alsania.model;

public class StatusResult {
	private int code;
	private String message;

	public StatusResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}

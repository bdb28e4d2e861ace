/*
 * Pairs a request code with the mutable params map that the runner reads.
 */
package com.alsania.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for ServiceRequestRunner: the request code it switches on and the params map its
 * case reads. The map is kept as given (a HashMap is not copied), so entries the dispatcher adds,
 * such as "activityName", land in the caller's map.
 */
public class ServiceRequest {

	private int code;

	private HashMap<Object, Object> params;

	@SuppressWarnings("unchecked")
	public ServiceRequest(int code, Map<?, ?> params) {
		this.code = code;
		// Any other map is copied into a new HashMap, and null gives an empty one, so later
		// additions stay out of the caller's map.
		if (params instanceof HashMap) {
			this.params = (HashMap<Object, Object>) params;
		} else {
			this.params = new HashMap<Object, Object>();
			if (params != null) {
				this.params.putAll(params);
			}
		}
	}

	public int getCode() {
		return code;
	}

	public HashMap<Object, Object> getParams() {
		return params;
	}
}

/*
 * Reads only the connectivity flag and the status block of a response, storing connect, the
 * numeric status code and the message in a map.
 */
package com.alsania.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;

public class StatusParser extends ResponseParser {
	
	public StatusParser() {
		super(2);
	}
	
	public static HashMap<Object, Object> parseStatus(String dataJson) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (dataJson.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject root = new JSONObject(dataJson);
				JSONObject status = root.getJSONObject(STATUS_KEY);
				if (status == null) {
					return null;
				}
				// statuscode is sent as a string and parsed here; a non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? parseStatus(json) : null;
	}
}

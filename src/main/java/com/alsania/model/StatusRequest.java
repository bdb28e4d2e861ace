/*
 * Response parser that reduces a reply to a status map: a connection flag plus, when the body
 * parses, the status code and message.
 */
package com.alsania.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;

public class StatusRequest extends ResponseParser {

	public StatusRequest() {
		super(2);
	}

	/**
	 * The literal "fail" maps to connect 1. Any other text gets connect 0 plus the code and
	 * message found under the ApiEndpoints keys; for example, "statuscode": "0" is stored as 0. If
	 * the JSON cannot be read, only connect remains.
	 */
	public static HashMap<Object, Object> parseStatus(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject json_result = new JSONObject(response);
				JSONObject stauts_result = json_result.getJSONObject(ResponseParser.STATUS_KEY);
				if (stauts_result == null) {
					return null;
				} else {
					int status_code = Integer.parseInt(stauts_result.getString("statuscode"));
					String message = stauts_result.getString("message");
					map.put(ApiEndpoints.statusCodeKey, status_code);
					map.put(ApiEndpoints.messageKey, message);
				}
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

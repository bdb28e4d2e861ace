/*
 * Base parser that stores the response string and, by response type, turns its status object into
 * a map (type 2) or a JSONObject (type 1). Subclasses override parseMap to add payload entries.
 * Any other response type makes parse return null.
 */
package com.alsania.request;

import java.util.HashMap;

import com.alsania.net.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public static String STATUS_KEY = "status";

	public static String DATA_KEY = "data";

	protected String json;

	private int responseType;

	public ResponseParser(int responseType) {
		this.responseType = responseType;
	}

	/**
	 * json is stored before dispatch because parseMap and parseJson read the field rather than an
	 * argument.
	 */
	public Object parse(String json) {
		this.json = json;
		if (responseType == 1) {
			return parseJson();
		} else if (responseType == 2) {
			return parseMap();
		}
		return null;
	}

	protected HashMap<Object, Object> parseMap() {
		HashMap<Object, Object> map = null;
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		try {
			JSONObject root = new JSONObject(json);
			JSONObject status = root.getJSONObject(STATUS_KEY);
			if (status != null) {
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				statusMap.put(ApiEndpoints.statusCodeKey, statusCode);
				statusMap.put(ApiEndpoints.messageKey, message);
			} else {
				return map;
			}
			map = statusMap;
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * On status code zero the whole data object is copied under the data key. A missing data
	 * object then throws, and the method returns null, as it does for any JSON error.
	 */
	protected JSONObject parseJson() {
		JSONObject map = null;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject status = root.getJSONObject(STATUS_KEY);
			if (status != null) {
				map = new JSONObject();
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, message);
				if (statusCode == 0) {
					JSONObject data = root.getJSONObject(DATA_KEY);
					map.put(DATA_KEY, data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

}

/*
 * Parses a gift-list response into a map holding connect, the status code and the message. On
 * status 0 it also stores the gift_list and gifttpls arrays as raw JSON strings, to be parsed
 * elsewhere.
 */
package com.alsania.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;

public class GiftListParser extends ResponseParser {
	
	public GiftListParser() {
		super(2);
	}
	
	private HashMap<Object, Object> parseGiftList(String dataJson) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// A "fail" body sets connect to 1 and returns without any status entries.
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
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, message);
				if (statusCode == 0) {
					JSONObject data = root.getJSONObject("data");
					JSONArray gift_list = data.optJSONArray("gift_list");
					JSONArray gifttpls = data.optJSONArray("gifttpls");
					// Each array is stored only when present and non-empty, so callers must allow
					// either key to be absent.
					if (gift_list != null && gift_list.length() > 0) {
						map.put("gift_list", data.optJSONArray("gift_list").toString());
					}
					if (gifttpls != null && gifttpls.length() > 0) {
						map.put("gifttpls", data.optJSONArray("gifttpls").toString());
					}

				}

			} catch (JSONException e) {
				// Parse errors are printed and the map built so far is still returned.
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? parseGiftList(json) : null;
	}

}

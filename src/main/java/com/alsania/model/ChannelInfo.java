/*
 * Parses one area object into an id and a name, keeping the defaults of optInt and optString for
 * missing keys; only text that is not a JSON object returns null.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One area of the "area_lists" array: an id and its display name.
 */
public class ChannelInfo {

	private int id;
	private String name;

	/**
	 * Returns null for null or unparsable text.
	 */
	public static ChannelInfo fromJson(String json) {
		if (json == null) {
			return null;
		}
		ChannelInfo info = new ChannelInfo();
		try {
			JSONObject obj = new JSONObject(json);
			// The keys carry an area_ prefix that the field names drop.
			info.id = obj.optInt("area_id");
			info.name = obj.optString("area_name");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Converts the "res" array of a JSON object into ResItem records with public fields, keeping
 * element order.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResItem {

	public int type;
	public String content;
	public int gender;
	public int id;
	public int key;
	public int subtype;
	
	public static ArrayList<ResItem> parseList(JSONObject obj) {
		ArrayList<ResItem> items = new ArrayList<ResItem>();
		JSONArray res = obj.optJSONArray("res");
		// An absent or empty array yields an empty list rather than null.
		if (res != null && res.length() > 0) {
			for (int index = 0; index < res.length(); index++) {
				ResItem item = new ResItem();
				JSONObject elem = res.optJSONObject(index);
				item.content = elem.optString("content");
				item.gender = elem.optInt("gender");
				item.id = elem.optInt("id");
				item.type = elem.optInt("type");
				item.subtype = elem.optInt("subtype");
				item.key = elem.optInt("key");
				items.add(item);
			}
		}
		return items;
	}
}

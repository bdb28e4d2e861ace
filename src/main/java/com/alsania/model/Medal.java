/*
 * Holds one medal: its id, name, description, image, level and an optional received count.
 * fromJson fills it from a JSON object. VipInfo also builds instances through the setters to hold
 * permission entries. fromJson does not read level, so level stays 0 unless setLevel is called.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal implements Serializable {
	private int id;
	private String name;
	private String description;
	private String image;
	private int level;
	private String times; // how often it was received, null when not given

	/**
	 * Reads a medal of the "rcv_medals" / "wanted_medals" lists. Returns null for null or
	 * unparsable text.
	 */
	public static Medal fromJson(String json) {
		if (json == null) {
			return null;
		}
		Medal medal = new Medal();
		try {
			JSONObject obj = new JSONObject(json);
			medal.id = obj.optInt("medal_id");
			medal.name = obj.optString("medal_name");
			medal.description = obj.optString("desc");
			medal.image = obj.optString("medal_url");
			// optString renders a numeric "num" such as 3 as "3", so callers receive text whatever
			// JSON type was sent.
			medal.times = obj.isNull("num") ? null : obj.optString("num");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return medal;
	}

	public String getTimes() {
		return times;
	}

	public int getLevel() {
		return level;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Holds one activity feed entry decoded from JSON: who acted (fuid, avatar, nickname, gender),
 * when (dateline), a description, a category, and a related other id and avatar. parse fills every
 * field from one JSON object through the setters, and the getters return the values unchanged.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Trend {
	private int trendId;
	private int fuid;
	private String avatar;
	private String nickname;
	private int gender;
	/**
	 * Kept exactly as the "dateline" number arrives, with no unit conversion, unlike the Date
	 * fields of UserInfo3.
	 */
	private long dateline;
	private String trendDesc;
	private int category;
	private int otherId;
	private String otherAvatar;

	/**
	 * A JSONException can come only from the constructor, because every later read uses an opt
	 * method. Any instance returned therefore has all ten fields set, with absent keys becoming 0
	 * or "".
	 */
	public static Trend parse(String response) {
		Trend trend = null;
		try {
			JSONObject json_obj = new JSONObject(response);
			// The instance is created only after the text parses, so invalid JSON such as "abc"
			// returns null instead of an empty entry.
			trend = new Trend();
			trend.setTrendId(json_obj.optInt("trend_id"));
			trend.setFuid(json_obj.optInt("fuid"));
			trend.setAvatar(json_obj.optString("avatar"));
			trend.setNickname(json_obj.optString("nickname"));
			trend.setGender(json_obj.optInt("gender"));
			trend.setDateline(json_obj.optLong("dateline"));
			trend.setTrendDesc(json_obj.optString("trend_desc"));
			trend.setCategory(json_obj.optInt("category"));
			trend.setOtherId(json_obj.optInt("other_id"));
			trend.setOtherAvatar(json_obj.optString("other_avatar"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trend;
	}

	public int getTrendId() {
		return trendId;
	}

	public void setTrendId(int trendId) {
		this.trendId = trendId;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setTrendDesc(String trendDesc) {
		this.trendDesc = trendDesc;
	}

	public long getDateline() {
		return dateline;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setOtherId(int otherId) {
		this.otherId = otherId;
	}

	public void setOtherAvatar(String otherAvatar) {
		this.otherAvatar = otherAvatar;
	}

	public String getTrendDesc() {
		return trendDesc;
	}

	public int getCategory() {
		return category;
	}

	public int getOtherId() {
		return otherId;
	}

	public String getOtherAvatar() {
		return otherAvatar;
	}
}

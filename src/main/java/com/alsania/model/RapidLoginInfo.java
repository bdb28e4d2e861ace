/*
 * Turns a quick-login JSON response into a Serializable holder of eight string values. fromJson
 * sets every field after a successful parse. Callers read username, password, nickname, property
 * and treasure through getters, while uid, gender and avatar have only setters.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RapidLoginInfo implements Serializable {
	private String nickname;
	private String property;
	private String treasure;
	private String uid;
	private String username;
	private String password;
	private String gender;
	private String avatar;

	public RapidLoginInfo() {
	}

	/**
	 * Null input returns null; any other input returns a new object. If the text is not a JSON
	 * object, the constructor throws before any setter runs, so every field of the returned object
	 * stays null.
	 */
	public static RapidLoginInfo fromJson(String json) {
		RapidLoginInfo info = null;
		if (json != null) {
			info = new RapidLoginInfo();
			try {
				JSONObject obj = new JSONObject(json);
				if (!obj.isNull("nickname")) {
				}
				// optString never throws and yields an empty string for a missing key, so after a
				// successful parse each of the eight fields holds a non-null string.
				info.setNickname(obj.optString("nickname"));
				if (!obj.isNull("poperty")) {
				}
				// The property value is read from the key "poperty", so a payload carrying only a
				// "property" key leaves this field as an empty string.
				info.setProperty(obj.optString("poperty"));

				if (!obj.isNull("treasure")) {
				}
				info.setTreasure(obj.optString("treasure"));

				if (!obj.isNull("uid")) {
				}
				info.setUid(obj.optString("uid"));

				if (!obj.isNull("username")) {
				}
				info.setUsername(obj.optString("username"));
				
				if (!obj.isNull("gender")) {
				}
				info.setGender(obj.optString("gender"));
				
				if (!obj.isNull("password")) {
				}
				info.setPassword(obj.optString("password"));
				
				if (!obj.isNull("avatar")) {
				}
				info.setAvatar(obj.optString("avatar"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return info;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProperty() {
		return property;
	}

	public void setPassword(String passwd) {
		this.password = passwd;
	}

	public String getTreasure() {
		return treasure;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setTreasure(String treasure) {
		this.treasure = treasure;
	}

	@Override
	public String toString() {
		return "RapidLoginInfo [nickname=" + nickname + ", poperty="
				+ property + ", treasure=" + treasure + ", uid=" + uid
				+ ", username=" + username + ", passwd=" + password
				+ ", gender=" + gender + ", avatar=" + avatar + "]";
	}

}

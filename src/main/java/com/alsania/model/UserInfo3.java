/*
 * Holds one user's basic profile decoded from JSON and converts the epoch-second values "dateline"
 * and "birthday" into Date objects. parse creates an instance before reading anything, so it
 * returns an object even for null or malformed input. admin is not read from JSON; only setAdmin
 * changes it.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo3 {
	private int uid;
	private String nickname;
	private Date dateline;
	private boolean admin;
	private int gender;
	private String avatar;
	private String intro;
	private Date birthday;

	/**
	 * For null input, or for malformed JSON (the constructor throws before any setter runs), every
	 * field of the returned instance stays at its default, with both Dates null.
	 */
	public static UserInfo3 parse(String response) {
		UserInfo3 userInfo = new UserInfo3();
		if (response != null) {
			try {
				userInfo = new UserInfo3();
				JSONObject json_obj_result = new JSONObject(response);
				userInfo.setUid(json_obj_result.optInt("uid"));
				userInfo.setNickname(json_obj_result.optString("nickname"));
				userInfo.setGender(json_obj_result.optInt("gender"));
				long datelineSeconds = json_obj_result.optLong("dateline");
				// Seconds are scaled to milliseconds for Date, in long arithmetic. A dateline of
				// 86400 becomes Date(86400000), and an absent key gives 0, which is the epoch
				// itself rather than null.
				Date dateline = new Date(datelineSeconds * 1000);
				userInfo.setDateline(dateline);
				userInfo.setAvatar(json_obj_result.optString("avatar"));
				userInfo.setIntro(json_obj_result.optString("intro"));
				long birthdaySeconds = json_obj_result.optLong("birthday");
				Date birthday = new Date(birthdaySeconds * 1000);
				userInfo.setBirthday(birthday);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public boolean isAdmin() {
		return admin;
	}

	public int getGender() {
		return gender;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getNickname() {
		return nickname;
	}

	public Date getDateline() {
		return dateline;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIntro() {
		return intro;
	}

	public Date getBirthday() {
		return birthday;
	}

	public int getUid() {
		return uid;
	}
}

/*
 * Holds a short user summary decoded from JSON: uid, nickname, avatar, gender, birthday, an
 * intimate text and a category description. parse converts the birthday from seconds to a Date and
 * stores the other values as read.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSummary {
	private int uid;
	private String nickname;
	private String avatar;
	private int gender;
	private Date birthday;
	private String intimate;
	private String categoryDesc;

	public static UserSummary parse(String response) {
		UserSummary userSummary = null;
		// Null and empty text return null. Any other text returns an instance; if the text is not
		// valid JSON, that instance keeps default fields, with a null birthday, because the
		// exception is printed and swallowed.
		if (response != null && !"".equals(response)) {
			userSummary = null;
			try {
				userSummary = new UserSummary();
				JSONObject json_obj = new JSONObject(response);
				userSummary.setUid(json_obj.optInt("uid"));
				userSummary.setAvatar(json_obj.optString("avatar"));
				userSummary.setNickname(json_obj.optString("nickname"));
				userSummary.setGender(json_obj.optInt("gender"));
				long temp_birthday = json_obj.optLong("birthday");
				// Birthday seconds are scaled to milliseconds, so 3600 becomes Date(3600000). An
				// absent key yields the epoch rather than null.
				Date birthday = new Date(temp_birthday * 1000);
				userSummary.setBirthday(birthday);
				userSummary.setIntimate(json_obj.optString("intimate"));
				userSummary.setCategoryDesc(json_obj.optString("category_desc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userSummary;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setIntimate(String intimate) {
		this.intimate = intimate;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setCategoryDesc(String categoryDesc) {
		this.categoryDesc = categoryDesc;
	}

	public String getIntimate() {
		return intimate;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}
}

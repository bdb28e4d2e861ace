/*
 * Reads a user record from JSON text in fromJson, setting each field only when its key is present
 * and not JSON null. Absent keys leave ints at 0 and strings and birthday at null. Numeric values
 * are fetched as text with getString and then parsed, so they may arrive either as JSON numbers or
 * as numeric strings.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile3 {

	private long createTime;
	private Date birthday;
	private String talkTime;
	private String avatar;
	private String money;
	private String nickname;
	private int userId;
	private int gender;
	private int relation;

	public static UserProfile3 fromJson(String jsonStr) {
		UserProfile3 user = null;
		if (jsonStr != null) {
			// Made before parsing, so malformed text returns a user with every field at its
			// default; null text returns null.
			user = new UserProfile3();
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (!json.isNull("uid")) {
					// A uid that is not a whole number makes Integer.parseInt throw
					// NumberFormatException, which the JSONException catch does not handle. The
					// same holds for gender, birthday, dateline and relation.
					user.setUserId(Integer.parseInt(json.getString("uid")));
				}
				if (!json.isNull("nickname")) {
					user.setNickname(json.getString("nickname"));
				}
				if (!json.isNull("avatar")) {
					user.setAvatar(json.getString("avatar"));
				}
				if (!json.isNull("gender")) {
					user.setGender(Integer.parseInt(json.getString("gender")));
				}
				if (!json.isNull("birthday")) {
					long ts = Long.parseLong(json.getString("birthday"));
					// birthday seconds are scaled to milliseconds for the Date: 86,400 becomes one
					// day after the epoch.
					user.setBirthday(new Date(ts * 1000));
				}
				if (!json.isNull("talk_time")) {
					user.setTalkTime(json.getString("talk_time"));
				}
				if (!json.isNull("dateline")) {
					// createTime is kept as milliseconds in a long: a dateline of 60 is stored as
					// 60,000.
					user.setCreateTime(Long.parseLong(json.getString("dateline")) * 1000);
				}
				if (!json.isNull("relation")) {
					user.setRelation(Integer.parseInt(json.getString("relation")));
				}
				if (!json.isNull("money")) {
					user.setMoney(json.getString("money"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setTalkTime(String talkTime) {
		this.talkTime = talkTime;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getUserId() {
		return userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}

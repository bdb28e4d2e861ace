/*
 * Builds a voter record from one JSON object text and then exposes it read-only through getters.
 * Missing keys take the defaults of optString, optInt and optLong rather than failing. Only text
 * that is not a JSON object makes fromJson return null. Because the class is Serializable, a
 * record can be put whole into an Intent or Bundle.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who voted in an activity, as the "voters" arrays list them.
 */
public class ActivityMedia implements Serializable {

	private String nickname;
	private String avatar;
	private int gender;
	private Date birthday;
	private String intro;
	private int voteCount;

	/**
	 * Returns null for null or unparsable text; birthday arrives in seconds.
	 */
	public static ActivityMedia fromJson(String json) {
		if (json == null) {
			return null;
		}
		ActivityMedia voter = new ActivityMedia();
		try {
			JSONObject obj = new JSONObject(json);
			voter.nickname = obj.optString("nickname");
			voter.avatar = obj.optString("avatar");
			voter.gender = obj.optInt("gender");
			// Seconds times 1000 gives milliseconds. A missing birthday reads as 0 and becomes the
			// epoch date, not null.
			voter.birthday = new Date(obj.optLong("birthday") * 1000);
			voter.intro = obj.optString("intro");
			voter.voteCount = obj.optInt("votenum");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return voter;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getIntro() {
		return intro;
	}

	public int getVoteCount() {
		return voteCount;
	}
}

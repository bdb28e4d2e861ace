/*
 * Holds one family join request that only fromJson fills, with getters and no setters, so a parsed
 * message cannot change afterwards.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to join a family ("applicant" entry). status 0 is pending, 1 accepted.
 */
public class FamilyMessage {

	private int id;
	private int uid;
	private String nickname;
	private String avatar;
	private String content;
	private long time; // seconds
	private int status;

	/**
	 * Returns null for null or unparsable text.
	 */
	public static FamilyMessage fromJson(String json) {
		if (json == null) {
			return null;
		}
		// Only the JSONObject constructor can throw here, since every read uses an opt method.
		// Absent keys give 0 or "", and unreadable text drops this object and returns null.
		FamilyMessage message = new FamilyMessage();
		try {
			JSONObject obj = new JSONObject(json);
			message.id = obj.optInt("id");
			message.uid = obj.optInt("uid");
			message.nickname = obj.optString("nickname");
			message.avatar = obj.optString("avatar");
			message.content = obj.optString("content");
			// dateline is stored unchanged, so time stays in seconds, unlike NotificationItem,
			// which multiplies it by 1000.
			message.time = obj.optLong("dateline");
			message.status = obj.optInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return message;
	}

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}

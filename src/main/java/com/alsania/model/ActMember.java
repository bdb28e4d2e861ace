/*
 * Holds one member record of an act and builds it from a JSON object string in fromJson. Every
 * field is read with the org.json opt accessors, so a missing key becomes zero or an empty string
 * instead of an error. Callers read the parsed values back through the getters.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMember {

	private int id;
	
	private int uid;

	private String avatar;
	
	private String nickname;
	
	private String note;
	
	private int joinFlag;
	
	private int actId;

	private Date dateline;

	/**
	 * Returns null only when json is null. Malformed JSON still yields a non-null member whose
	 * fields keep their defaults, because the exception is caught and printed.
	 */
	public static ActMember fromJson(String json) {
		ActMember member = null;
		if (json != null) {
			member = new ActMember();
			try {
				JSONObject root = new JSONObject(json);
				member.setId(root.optInt("id"));
				member.setActId(root.optInt("act_id"));
				member.setUid(root.optInt("uid"));
				member.setAvatar(root.optString("avatar"));
				member.setNickname(root.optString("nickname"));
				member.setNote(root.optString("note"));
				member.setJoinFlag(root.optInt("join_flag"));
				long dateline = root.optLong("dateline");
				// The dateline arrives in seconds and is scaled to milliseconds, so 1500 becomes
				// 1500000 ms. A missing key gives zero, which is the epoch.
				member.setDateline(new Date(dateline * 1000));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return member;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public int getUid() {
		return uid;
	}

	public void setActId(int actId) {
		this.actId = actId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setJoinFlag(int joinFlag) {
		this.joinFlag = joinFlag;
	}

	public int getJoinFlag() {
		return joinFlag;
	}

}

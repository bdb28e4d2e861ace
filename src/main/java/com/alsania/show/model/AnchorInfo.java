/*
 * Holds a host's profile read from one JSON object: parse maps fixed keys onto the fields through
 * setters, and the getters expose them. Missing keys fall back to the org.json defaults, an empty
 * string or 0. Only the leave note gets extra cleanup.
 */
package com.alsania.show.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorInfo {
	private int uid;
	private String nickname;
	private String avatar;
	private String greetings;
	private int score;
	private int scoreUp;
	private String grade;
	private String rank;
	private int hostValue;
	private String mediaUrl;
	private String leaveNote;
	private String stampUrl;
	private int stampTime;

	/**
	 * Returns null for null input or for text that is not a JSON object. The opt calls below do
	 * not throw, so once the JSONObject is built, a filled instance is always returned.
	 */
	public static AnchorInfo parse(String json) {
		AnchorInfo anchorInfo = null;
		if(json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				
				// Created only after the JSONObject constructor succeeds, so a parse error leaves
				// the result null rather than half filled.
				anchorInfo = new AnchorInfo();
				anchorInfo.setAvatar(jsonObject.optString("anchor_avatar"));
				anchorInfo.setGrade(jsonObject.optString("anchor_grade"));
				anchorInfo.setNickname(jsonObject.optString("anchor_nickname"));
				// A missing uid becomes 0.
				anchorInfo.setUid(jsonObject.optInt("anchor_uid"));
				anchorInfo.setGreetings(jsonObject.optString("greetings"));
				anchorInfo.setRank(jsonObject.optString("anchor_rank"));
				anchorInfo.setMediaUrl(jsonObject.optString("media_url"));
				anchorInfo.setLeaveNote(jsonObject.optString("leave_note"));
				anchorInfo.setScore(jsonObject.optInt("score"));
				anchorInfo.setScoreUp(jsonObject.optInt("score_up"));
				// The key "hostvalue" has no underscore, unlike "score_up" and the other
				// multi-word keys.
				anchorInfo.setHostValue(jsonObject.optInt("hostvalue"));
				anchorInfo.setStampUrl(jsonObject.optString("stamp_url"));// 图章url
				anchorInfo.setStampTime(jsonObject.optInt("stamp_time")); //图章保存时间
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return anchorInfo;
	}
	public String getStampUrl() {
		return stampUrl;
	}
	public void setStampTime(int time) {
		stampTime = time;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getStampTime() {
		return stampTime;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStampUrl(String stampUrl) {
		this.stampUrl = stampUrl;
	}
	
	public String getGrade() {
		return grade;
	}

	public void setScoreUp(int scoreUp) {
		this.scoreUp = scoreUp;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setHostValue(int hostValue) {
		this.hostValue = hostValue;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * uid
	 */
	public int getUid() {
		return uid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLeaveNote() {
		return leaveNote;
	}

	public void setGreetings(String greetings) {
		this.greetings = greetings;
	}

	public int getScore() {
		return score;
	}
	/**
	 * Normalises the note. optString turns a JSON null into the text "null", so both a Java null
	 * and that literal become "". After this setter runs, getLeaveNote never returns null.
	 */
	public void setLeaveNote(String note) {
		if(note == null ){
			leaveNote = "";
		} else {
			if(note.equals("null")) {
				leaveNote = "";
			} else {
				this.leaveNote = note;
			}
		}
	}

	public int getScoreUp() {
		return scoreUp;
	}

	public int getHostValue() {
		return hostValue;
	}
	
	

	public String getGreetings() {
		return greetings;
	}
}

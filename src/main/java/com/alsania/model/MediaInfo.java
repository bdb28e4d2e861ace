/*
 * Turns one media list entry of a server reply into a Serializable object. fromJson maps the short
 * server keys onto fields and formats the duration once, so getDuration returns display text
 * rather than seconds. Setters on counts, relation, note, urls and media id let an item be changed
 * in place after parsing.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video or audio item of a user's show list, as the media replies carry it.
 */
public class MediaInfo implements Serializable {

	private int mediaId;
	private int type; // 1 audio, 2 video
	private String note;
	private String thumbUrl;
	private String videoUrl;
	private String duration;
	private int praiseCount;
	private int commentCount;
	private int uid;
	private String nickname;
	private String avatar;
	private int gender;
	private int relation;
	private int actionId;

	/**
	 * Returns null for null or unparsable text; absent keys read as 0 or "".
	 */
	public static MediaInfo fromJson(String json) {
		if (json == null) {
			return null;
		}
		MediaInfo media = new MediaInfo();
		try {
			JSONObject obj = new JSONObject(json);
			media.mediaId = obj.optInt("pid");
			media.type = obj.optInt("type");
			media.note = obj.optString("note");
			// The "url" key fills the thumbnail and "media_url" the playable file.
			media.thumbUrl = obj.optString("url");
			media.videoUrl = obj.optString("media_url");
			// media_duration is read in seconds and turned into text here. A missing key gives 0,
			// which formats as "00:00".
			media.duration = formatDuration(obj.optInt("media_duration"));
			media.praiseCount = obj.optInt("praisenum");
			media.commentCount = obj.optInt("commentnum");
			media.uid = obj.optInt("uid");
			media.nickname = obj.optString("nickname");
			media.avatar = obj.optString("avatar");
			media.gender = obj.optInt("gender");
			media.relation = obj.optInt("relation");
			media.actionId = obj.optInt("actionid");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return media;
	}

	/**
	 * Seconds as "mm:ss", e.g. 75 gives "01:15".
	 */
	public static String formatDuration(int seconds) {
		// Negative values are clamped to zero. Minutes never roll into hours: 3725 seconds gives
		// 62 minutes and 5 seconds, "62:05", and from 6000 seconds the minute part grows past two
		// digits, as in "100:00".
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public int getType() {
		return type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getDuration() {
		return duration;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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

	public int getGender() {
		return gender;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}

/*
 * Parses one follow-feed entry from server JSON with fromJson and exposes it read-only through
 * getters, with no setters. Short server keys map to clearer fields: b_uid and b_avatar describe
 * the other user, rid the media, and owner_id and owner_nickname the user the media belongs to.
 * The time is stored already converted to milliseconds.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the follow feed: what a followed user did (uploaded, gave a gift, ...) with the
 * photo or video it concerns, its owner and the other user involved.
 */
public class NotificationItem {

	private int userId;
	private String nickname;
	private String avatar;
	private int gender;
	private long time; // milliseconds
	private int type; // 5 is a video
	private String content;
	private String subContent;
	private int targetUserId;
	private String targetAvatar;
	private int mediaId;
	private String imageUrl;
	private String bigImageUrl;
	private String audioUrl;
	/**
	 * Kept as the raw integer from the reply, not formatted into "mm:ss" as MediaInfo does.
	 */
	private int duration;
	private String note;
	private int ownerId;
	private String ownerNickname;
	private int praiseCount;
	private int commentCount;
	private int actionId;

	/**
	 * Returns null for null or unparsable text. dateline arrives in seconds.
	 */
	public static NotificationItem fromJson(String json) {
		if (json == null) {
			return null;
		}
		// Only the JSONObject constructor can throw, since every read below uses an opt method
		// with a default. Absent or unreadable keys give 0 or "" rather than failing, so a parsed
		// item is always fully populated.
		NotificationItem item = new NotificationItem();
		try {
			JSONObject obj = new JSONObject(json);
			item.userId = obj.optInt("uid");
			item.nickname = obj.optString("nickname");
			item.avatar = obj.optString("avatar");
			item.gender = obj.optInt("gender");
			// dateline is a long before the multiply, so a value such as 1500000000 seconds
			// becomes 1500000000000 milliseconds without int overflow. A missing dateline gives 0.
			item.time = obj.optLong("dateline") * 1000;
			item.type = obj.optInt("type");
			item.content = obj.optString("content");
			item.subContent = obj.optString("sub_content");
			item.targetUserId = obj.optInt("b_uid");
			item.targetAvatar = obj.optString("b_avatar");
			item.mediaId = obj.optInt("rid");
			item.imageUrl = obj.optString("url");
			item.bigImageUrl = obj.optString("big_url");
			item.audioUrl = obj.optString("audio_url");
			item.duration = obj.optInt("duration");
			item.note = obj.optString("note");
			item.ownerId = obj.optInt("owner_id");
			item.ownerNickname = obj.optString("owner_nickname");
			item.praiseCount = obj.optInt("praisenum");
			item.commentCount = obj.optInt("commentnum");
			item.actionId = obj.optInt("actionid");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	public int getUserId() {
		return userId;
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

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSubContent() {
		return subContent;
	}

	public int getTargetUserId() {
		return targetUserId;
	}

	public String getTargetAvatar() {
		return targetAvatar;
	}

	public int getMediaId() {
		return mediaId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public int getDuration() {
		return duration;
	}

	public String getNote() {
		return note;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public String getOwnerNickname() {
		return ownerNickname;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getActionId() {
		return actionId;
	}
}

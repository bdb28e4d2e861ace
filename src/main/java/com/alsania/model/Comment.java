/*
 * Builds a comment from one JSON object text and exposes it read-only. The keys differ from the
 * field names: uid fills userId, buid fills targetUserId, bnickname fills targetName and note
 * fills content. Missing keys take the defaults of optInt, optString and optLong. Only text that
 * is not a JSON object makes fromJson return null.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment under a photo, video or activity entry: who wrote it, to whom, and what.
 */
public class Comment implements java.io.Serializable {

	private int commentId;
	private int userId;
	private String nickname;
	private String avatar;
	private int targetUserId;
	private String targetName;
	private String content;
	private Date dateline;

	/**
	 * Returns null for null or unparsable text; dateline arrives in seconds.
	 */
	public static Comment fromJson(String json) {
		if (json == null) {
			return null;
		}
		Comment comment = new Comment();
		try {
			JSONObject obj = new JSONObject(json);
			comment.commentId = obj.optInt("comment_id");
			comment.userId = obj.optInt("uid");
			comment.nickname = obj.optString("nickname");
			comment.avatar = obj.optString("avatar");
			comment.targetUserId = obj.optInt("buid");
			comment.targetName = obj.optString("bnickname");
			comment.content = obj.optString("note");
			// Seconds times 1000 gives milliseconds, so a dateline of 60 gives a Date of 60000 ms.
			// A missing dateline becomes the epoch date, not null.
			comment.dateline = new Date(obj.optLong("dateline") * 1000);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return comment;
	}

	public int getCommentId() {
		return commentId;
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

	public int getTargetUserId() {
		return targetUserId;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getContent() {
		return content;
	}

	public Date getDateline() {
		return dateline;
	}
}

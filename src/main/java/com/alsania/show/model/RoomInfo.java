/*
 * Builds a room snapshot from the JSON text of the room-info reply's data object. parse hands each
 * anchor entry to AnchorInfo.parse and reads every other field with opt calls. Later changes to
 * money, notice, follow state, talk ban and audience count go through the setters. Any
 * JSONException aborts the whole parse and returns null, so one bad anchor entry discards the room
 * as well.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a show room as the room-info reply gives it: its anchors, the viewer's money and
 * follow state, the chat rules and the sync interval. The room screens update parts of it later.
 */
public class RoomInfo {

	private ArrayList<AnchorInfo> anchors;
	private int money;
	private String notice;
	private int followStatus;
	private int followerCount;
	private int forbidTalk;
	private int roomStatus;
	private String statusMessage;
	/**
	 * A value of 30 means a 30000 ms delay with millisecond APIs; a missing key gives 0.
	 */
	private int syncInterval; // seconds
	private int chatMode;
	private String chatUrl;
	private int privateChatState;
	private int speakState;
	private int anchorStatus;
	private int roomType;
	private long timestamp; // seconds
	private int trumpetMaxLength;
	private String trumpetLengthTip;
	/**
	 * The audience count is text, not a number, because "vnum_plus_guest" is read with optString.
	 */
	private String audienceCount;

	/**
	 * Reads the "data" object of the room-info reply. Returns null for null or unparsable text.
	 */
	public static RoomInfo parse(String json) {
		if (json == null) {
			return null;
		}
		RoomInfo info = new RoomInfo();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray("anchors");
			// The list is created before the null check, so a reply without anchors still yields
			// an empty, non-null list.
			info.anchors = new ArrayList<AnchorInfo>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Each entry is turned back into text for AnchorInfo.parse; a non-object entry
					// makes getJSONObject throw, which fails the whole parse.
					AnchorInfo anchor = AnchorInfo.parse(array.getJSONObject(i).toString());
					// Entries that AnchorInfo.parse rejects with null are dropped, so anchors can
					// be shorter than the array.
					if (anchor != null) {
						info.anchors.add(anchor);
					}
				}
			}
			info.money = obj.optInt("money");
			info.notice = obj.optString("notice");
			info.followStatus = obj.optInt("follow_status");
			info.followerCount = obj.optInt("follow_num");
			info.forbidTalk = obj.optInt("forbid_talk");
			info.roomStatus = obj.optInt("room_status");
			info.statusMessage = obj.optString("status_message");
			info.syncInterval = obj.optInt("sync_interval");
			info.chatMode = obj.optInt("chat_mode");
			info.chatUrl = obj.optString("chat_url");
			info.privateChatState = obj.optInt("private_chat_state");
			info.speakState = obj.optInt("speak_state");
			info.anchorStatus = obj.optInt("anchor_status");
			info.roomType = obj.optInt("room_type");
			// timestamp is a long in seconds; for example, 1500000000 s equals 1500000000000 ms.
			info.timestamp = obj.optLong("timestamp");
			info.trumpetMaxLength = obj.optInt("trumpet_max_length");
			info.trumpetLengthTip = obj.optString("trumpet_length_tip");
			info.audienceCount = obj.optString("vnum_plus_guest");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public ArrayList<AnchorInfo> getAnchors() {
		return anchors;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getForbidTalk() {
		return forbidTalk;
	}

	public void setForbidTalk(int forbidTalk) {
		this.forbidTalk = forbidTalk;
	}

	public int getRoomStatus() {
		return roomStatus;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public int getSyncInterval() {
		return syncInterval;
	}

	public int getChatMode() {
		return chatMode;
	}

	public String getChatUrl() {
		return chatUrl;
	}

	public int getPrivateChatState() {
		return privateChatState;
	}

	public int getSpeakState() {
		return speakState;
	}

	public int getAnchorStatus() {
		return anchorStatus;
	}

	public int getRoomType() {
		return roomType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getTrumpetMaxLength() {
		return trumpetMaxLength;
	}

	public String getTrumpetLengthTip() {
		return trumpetLengthTip;
	}

	public String getAudienceCount() {
		return audienceCount;
	}

	public void setAudienceCount(String audienceCount) {
		this.audienceCount = audienceCount;
	}
}

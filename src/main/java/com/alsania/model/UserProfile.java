/*
 * Extends RoomInfo with a user's profile fields and builds one from a JSON object string in
 * fromJson. Some values go into RoomInfo setters: uid becomes the room id, username the room name
 * and avatar the room cover. The photo-related keys of the same flat object are collected into a
 * nested AlbumPhoto kept as detail. Many values arrive as strings and are converted with
 * Integer.parseInt or Long.parseLong, and isNull checks let absent keys keep their defaults.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends RoomInfo {

	private String location;

	private int gender;

	private int relation;

	private String intro;

	private java.util.Date birthday;

	private int totalRank;

	private String luckNumber;

	private Date dateline;

	private String winnerImage;

	private String actTitle;

	private int totalPraiseNum;

	private int beautyChange;

	private int type;

	private String videoUrl;

	private String videoImage;

	private int roomId2;

	private AlbumPhoto detail;

	private int videoId;

	private String mediaUrlAndroid;

	/**
	 * Returns null only for a null argument. A JSONException, for example from a missing "uid" or
	 * "avatar", is printed and stops parsing at that step, so the returned profile keeps only the
	 * fields set before it. A non-numeric string in a converted field throws
	 * NumberFormatException, which is not caught here.
	 */
	public static UserProfile fromJson(String json) {
		UserProfile profile = null;
		if (json != null) {
			profile = new UserProfile();
			try {
				JSONObject root = new JSONObject(json);
				// "uid" is required: getString throws if it is absent, which ends parsing before
				// any other field is read. The separate "roomid" key goes into roomId2.
				profile.setRoomId(Integer.parseInt(root.getString("uid")));
				// The gender field is filled from "dance_relation", while the "gender" key below
				// fills the inherited online count.
				profile.setGender(root.optInt("dance_relation"));
				profile.setRoomId2(root.optInt("roomid"));
				// Only this key is guarded by has, so it is read whenever the key is present; the
				// isNull checks below also skip keys whose value is JSON null.
				if (root.has("media_url_android")) {
					profile.setMediaUrlAndroid(root.getString("media_url_android"));
				}
				if (!root.isNull("username")) {
					profile.setRoomName(root.getString("username"));
				}
				profile.setRoomCover(root.getString("avatar"));
				if (!root.isNull("totalrank")) {
					profile.setTotalRank(Integer.parseInt(root.getString("totalrank")));
				}
				profile.setLocation(root.optString("location"));
				if (!root.isNull("gender")) {
					profile.setOnlineCount(Integer.parseInt(root.getString("gender")));
				}
				if (!root.isNull("relation")) {
					profile.setRelation(Integer.parseInt(root.getString("relation")));
				}
				if (!root.isNull("intro")) {
					profile.setIntro(root.getString("intro"));
				}
				// Birthday and dateline are strings of seconds since the epoch, scaled by 1000, so
				// "86400" becomes 86400000 ms, one day after the epoch.
				if (!root.isNull("birthday")) {
					long birthday = Long.parseLong(root.getString("birthday"));
					profile.setBirthday(new Date(birthday * 1000));
				}
				if (!root.isNull("luck_number")) {
					profile.setLuckNumber(root.getString("luck_number"));
				}
				if (!root.isNull("intro")) {
					profile.setIntro(root.getString("intro"));
				}
				if (!root.isNull("dateline")) {
					long dateline = Long.parseLong(root.getString("dateline"));
					profile.setDateline(new Date(dateline * 1000));
				}
				if (!root.isNull("winner_image")) {
					profile.setWinnerImage(root.getString("winner_image"));
				}
				if (!root.isNull("acttitle")) {
					profile.setActTitle(root.getString("acttitle"));
				}
				if (!root.isNull("totalpraisenum")) {
					profile.setTotalPraiseNum(Integer.parseInt(root.getString("totalpraisenum")));
				}
				if (!root.isNull("beautychange")) {
					profile.setBeautyChange(Integer.parseInt(root.getString("beautychange")));
				}
				// The payload spells the video keys "vedio_url", "vedio_image" and "vedio_id". The
				// opt accessors default them to empty strings and zero.
				profile.setType(root.optInt("type"));
				profile.setVideoUrl(root.optString("vedio_url"));
				profile.setVideoImage(root.optString("vedio_image"));
				profile.setVideoId(root.optInt("vedio_id"));

				// The photo detail is read from the same top-level object, not a nested one. It is
				// attached even when none of its keys are present, but only if parsing reaches the
				// end without a JSONException.
				AlbumPhoto detail = new AlbumPhoto();
				if (!root.isNull("owner_id")) {
					detail.setUserId(Integer.parseInt(root.getString("owner_id")));
				}
				if (!root.isNull("rid")) {
					detail.setPhotoId(Integer.parseInt(root.getString("rid")));
				}
				if (!root.isNull("big_url")) {
					detail.setBigUrl(root.getString("big_url"));
				}
				if (!root.isNull("url")) {
					detail.setUrl(root.getString("url"));
				}
				if (!root.isNull("praisenum")) {
					detail.setPraiseCount(Integer.parseInt(root.getString("praisenum")));
				}
				if (!root.isNull("commentnum")) {
					detail.setCommentCount(Integer.parseInt(root.getString("commentnum")));
				}
				if (!root.isNull("actionid")) {
					detail.setActionId(Integer.parseInt(root.getString("actionid")));
				}
				if (!root.isNull("owner_gender")) {
					detail.setGender(Integer.parseInt(root.getString("owner_gender")));
				}
				if (!root.isNull("owner_nickname")) {
					detail.setNickname(root.getString("owner_nickname"));
				}
				if (!root.isNull("owner_avatar")) {
					detail.setAvatar(root.getString("owner_avatar"));
				}
				detail.setAudioUrl(root.optString("audio_url"));
				detail.setDuration(root.optInt("duration"));
				detail.setNote(root.optString("note"));
				detail.setTags(root.optString("tags"));

				profile.setDetail(detail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return profile;
	}

	public String getMediaUrlAndroid() {
		return mediaUrlAndroid;
	}

	public void setRoomId2(int roomId2) {
		this.roomId2 = roomId2;
	}

	public void setDetail(AlbumPhoto detail) {
		this.detail = detail;
	}

	public void setMediaUrlAndroid(String mediaUrlAndroid) {
		this.mediaUrlAndroid = mediaUrlAndroid;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public int getRoomId2() {
		return roomId2;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public void setLuckNumber(String luckNumber) {
		this.luckNumber = luckNumber;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getLuckNumber() {
		return luckNumber;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public int getType() {
		return type;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getLocation() {
		return location;
	}

	public void setActTitle(String actTitle) {
		this.actTitle = actTitle;
	}

	public void setTotalPraiseNum(int totalPraiseNum) {
		this.totalPraiseNum = totalPraiseNum;
	}

	public String getIntro() {
		return intro;
	}

	public void setWinnerImage(String winnerImage) {
		this.winnerImage = winnerImage;
	}

	public void setBeautyChange(int beautyChange) {
		this.beautyChange = beautyChange;
	}

	public int getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public int getRelation() {
		return relation;
	}

	public Date getDateline() {
		return dateline;
	}

	public String getActTitle() {
		return actTitle;
	}

	public String getWinnerImage() {
		return winnerImage;
	}

	public AlbumPhoto getDetail() {
		return detail;
	}

	public int getTotalPraiseNum() {
		return totalPraiseNum;
	}

	public int getBeautyChange() {
		return beautyChange;
	}

}

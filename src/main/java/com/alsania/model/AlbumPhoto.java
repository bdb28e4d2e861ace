/*
 * Builds an AlbumPhoto from one JSON media record in fromJson, mapping short keys such as pid,
 * praisenum and commentnum onto fields. Absent keys fall back to 0 or empty strings, the upload
 * time becomes a Date, and the caption is the text MediaInfo.formatDuration produces from
 * media_duration. getDisplayNote joins the parsed tags and note for display. Being Serializable
 * without a declared serialization ID, the class gets a Java-computed ID that shifts whenever its
 * fields change.
 */
package com.alsania.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhoto implements Serializable{
	
	private int photoId;
	private int userId;
	private int gender;
	private int commentCount;  //评论个数
	private int type;          //媒体类型
	private String nickname;
	private String url;
	private String bigUrl;
	private String caption;               //媒体的播放时间
	private String location;
	private String avatar;
	private String note;
	private String mediaUrl;
	private String audioUrl;
	private Date createdAt;
	private int praiseCount;
	private int actionId;
	private String tags;
	private int duration;

	public String getLocation() {
		return location;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public int getType() {
		return type;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getCaption() {
		return caption;         
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	public int getDuration() {
		return duration;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * Returns the note alone when tags is null or empty; otherwise it puts the tags between '#'
	 * marks in front of it, so tags "travel" with note "sunset" give "#travel#sunset". A null note
	 * shows up as "null" in the joined form.
	 */
	public String getDisplayNote() {
		return TextUtils.isEmpty(getTags()) ? note : "#"+getTags()+"#"+note;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public int getPhotoId() {
		return photoId;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
	public String getBigUrl() {
		return bigUrl;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public int getUserId() {
		return userId;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getActionId() {
		return actionId;
	}
	public int getGender() {
		return gender;
	}
	public String getNickname() {
		return nickname;
	}
	
	public static AlbumPhoto fromJson(String jsonStr) {
		AlbumPhoto photo = null;
		// Null text yields null. Any other text yields an object, even malformed text, because the
		// object is made before parsing and a JSONException only cuts the filling short.
		if (jsonStr != null) {
			photo = new AlbumPhoto();
			try {
				JSONObject json = new JSONObject(jsonStr);
				photo.setPhotoId(json.optInt("pid"));
				photo.setUrl(json.optString("url"));
				photo.setBigUrl(json.optString("bigurl"));
				photo.setPraiseCount(json.optInt("praisenum"));
				photo.setCommentCount(json.optInt("commentnum"));
				photo.setMediaUrl(json.optString("media_url"));
				// dateline is taken as seconds and multiplied by 1000 before the Date is built: a
				// dateline of 1,500 gives 1,500,000 ms, and a missing one gives 0, the epoch.
				long ts = json.optLong("dateline");
				
				photo.setType(json.optInt("type"));
				photo.setCreatedAt(new Date(ts * 1000));
				photo.setUserId(json.optInt("uid"));
				photo.setAvatar(json.optString("avatar"));
				photo.setLocation(json.optString("location"));
				photo.setActionId(json.optInt("actionid"));
				photo.setGender(json.optInt("gender"));
				photo.setNickname(json.optString("nickname"));
				photo.setAudioUrl(json.optString("audio_url"));
				photo.setNote(json.optString("note"));
				photo.setTags(json.optString("tags"));
				// duration and media_duration are separate keys: the first is stored as a raw int,
				// while the second survives only as the formatted caption string.
				photo.setDuration(json.optInt("duration"));
				int size = json.optInt("media_duration");
				photo.setCaption(MediaInfo.formatDuration(size));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return photo;
	}

	public String getNote() {
		return note;
	}
}

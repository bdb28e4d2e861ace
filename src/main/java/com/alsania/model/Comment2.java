/*
 * Decodes one comment record from JSON into a RoomInfo subclass and exposes its fields through
 * getters and setters. The comment part covers the author, the album being commented on and its
 * owner, the counts and a praise flag. A second group holds media data: audio, video, note, tags,
 * duration and type. parse reads every field from one JSON object. It uses two reading styles, and
 * the style decides whether an absent value ends up as null or as an empty string.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment2 extends RoomInfo {
	/**
	 * The video fields are filled from the keys "vedio_id", "vedio_image" and "vedio_url", spelled
	 * that way.
	 */
	private int videoId;
	private int type;
	private int duration;
	private String videoImage;
	private String note;
	private String videoUrl;
	private String audioUrl;
	private String tags;
	private int commentId;
	private int authorUid;// 评论用户id
	private int ownerUid;// 被评论相册拥有者id
	private int photoId;// 被评论的相册id
	private int commentNum;// 评论数
	private int praiseNum;// 赞数
	private int isPraise;// 是否已点赞
	private int ownerGender;// 相册主人性别
	private String content;// 评论内容
	private String photoUrl;// 相册图片url
	private String photoBigUrl;// 相册大图url
	private String authorAvatar;// 评论者头像
	private String ownerAvatar;// 相册拥有者头像
	private String authorNickname;// 评论者昵称
	private String targetNickname;// 回复对象昵称
	private String ownerNickname;// 相册拥有者昵称
	/**
	 * Read by the guarded block in parse, so it stays 0 when "relation" is absent or JSON null.
	 */
	private int relation;

	/**
	 * Returns null only when jString is null. Any other input returns an object, even text that is
	 * not valid JSON, because the JSONException is printed and swallowed. The object keeps
	 * whatever fields were set before the failure.
	 */
	public static Comment2 parse(String jString) {
		Comment2 comment = null;
		if (jString != null) {
			comment = new Comment2();
			try {
				JSONObject json_obj = new JSONObject(jString);
				// Each guarded key is skipped when it is absent or JSON null, so its field keeps
				// the default: 0 for ids and counts, null for text. Numbers are read as strings
				// and converted with Integer.parseInt, so "a_uid": "105" gives authorUid 105.
				if (!json_obj.isNull("a_uid"))
					comment.setAuthorUid(Integer.parseInt(json_obj.getString("a_uid")));
				if (!json_obj.isNull("a_avatar"))
					comment.setAuthorAvatar(json_obj.getString("a_avatar"));
				if (!json_obj.isNull("a_nickname"))
					comment.setAuthorNickname(json_obj.getString("a_nickname"));
				if (!json_obj.isNull("b_nickname"))
					comment.setTargetNickname(json_obj.getString("b_nickname"));
				if (!json_obj.isNull("comment")) {
					comment.setContent(json_obj.getString("comment"));
				}
				if (!json_obj.isNull("comment_id"))
					comment.setCommentId(Integer.parseInt(json_obj.getString("comment_id")));
				if (!json_obj.isNull("photo_id"))// 相册
					comment.setPhotoId(Integer.parseInt(json_obj.getString("photo_id")));
				if (!json_obj.isNull("photo_url"))
					comment.setPhotoUrl(json_obj.getString("photo_url"));
				if (!json_obj.isNull("photo_bigurl"))
					comment.setPhotoBigUrl(json_obj.getString("photo_bigurl"));
				if (!json_obj.isNull("praise_num"))
					comment.setPraiseNum(Integer.parseInt(json_obj.getString("praise_num")));
				if (!json_obj.isNull("comment_num"))
					comment.setCommentNum(Integer.parseInt(json_obj.getString("comment_num")));
				if (!json_obj.isNull("owner_uid"))
					comment.setOwnerUid(Integer.parseInt(json_obj.getString("owner_uid")));
				if (!json_obj.isNull("owner_avatar"))
					comment.setOwnerAvatar(json_obj.getString("owner_avatar"));
				if (!json_obj.isNull("owner_nickname"))
					comment.setOwnerNickname(json_obj.getString("owner_nickname"));
				if (!json_obj.isNull("owner_gender"))
					comment.setOwnerGender(Integer.parseInt(json_obj.getString("owner_gender")));
				if (!json_obj.isNull("is_praise"))
					comment.setIsPraise(Integer.parseInt(json_obj.getString("is_praise")));
				if (!json_obj.isNull("relation"))
					comment.setRelation(Integer.parseInt(json_obj.getString("relation")));
				// From here on, keys are read with opt methods, which substitute "" or 0 for an
				// absent key. Unlike the guarded block above, a missing "note" leaves note as ""
				// rather than null.
				comment.setAudioUrl(json_obj.optString("audio_url"));
				comment.setNote(json_obj.optString("note"));
				comment.setTags(json_obj.optString("tags"));
				// optInt also gives 0 when the value cannot be read as a number, so duration and
				// type are 0 in both cases.
				comment.setDuration(json_obj.optInt("duration"));
				comment.setType(json_obj.optInt("type"));
				comment.setVideoUrl(json_obj.optString("vedio_url"));
				comment.setVideoImage(json_obj.optString("vedio_image"));
				comment.setVideoId(json_obj.optInt("vedio_id"));
			} catch (JSONException e) {
				// Execution reaches this point on malformed JSON or on a getString that throws.
				// The partly filled comment is still returned to the caller.
				e.printStackTrace();
			}
		}
		return comment;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAuthorUid(int authorUid) {
		this.authorUid = authorUid;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getDuration() {
		return duration;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getNote() {
		return note;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public int getAuthorUid() {
		return authorUid;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setAuthorNickname(String authorNickname) {
		this.authorNickname = authorNickname;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setOwnerUid(int ownerUid) {
		this.ownerUid = ownerUid;
	}

	public void setTargetNickname(String targetNickname) {
		this.targetNickname = targetNickname;
	}

	public String getAuthorNickname() {
		return authorNickname;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetNickname() {
		return targetNickname;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getContent() {
		return content;
	}

	public void setOwnerGender(int ownerGender) {
		this.ownerGender = ownerGender;
	}

	public void setPhotoBigUrl(String photoBigUrl) {
		this.photoBigUrl = photoBigUrl;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public void setOwnerNickname(String ownerNickname) {
		this.ownerNickname = ownerNickname;
	}

	public int getPhotoId() {
		return photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoBigUrl() {
		return photoBigUrl;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getOwnerUid() {
		return ownerUid;
	}

	public String getOwnerNickname() {
		return ownerNickname;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public int getOwnerGender() {
		return ownerGender;
	}
}

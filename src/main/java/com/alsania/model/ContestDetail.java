/*
 * Parses one contest entry from JSON text into a ContestDetail. It reads scalar values such as
 * title, rank and vote totals, upload limits held in public fields, and four nested lists of
 * MediaInfo, AlbumPhoto, Comment and ActivityMedia. Each nested array element is turned back into
 * text and handed to that type's own fromJson, and only non-null results are kept. Once parsing
 * gets past the JSONObject constructor, every list setter receives a list, which is empty when the
 * key is missing.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestDetail {

	private int totalVoteNum;
	private int commentNum;
	private int rank;
	private int contestId;
	private int status;
	private int voteId;
	private int gender;

	/**
	 * These upload limits are public and are assigned directly from the JSON in fromJson, not
	 * through setters; missing keys leave them at 0.
	 */
	public int maxVideoDuration;
	public int maxVideoNum;
	public int minVideoNum;
	public int  maxPhotoNum;
	public int  minPhotoNum;
	public int hasPhoto ;                        //是否有照片
	public int hasVideo;                        //是否有视频
	
	private int voteUserNum;
	private Date birthday;
	private String title;
	private String avatar;
	private String nickname;
	private String voteNumDesc;
	private String intro;
	private List<Comment> comments;
	private List<AlbumPhoto> albumPhotos;
	private List<MediaInfo> media;
	private ArrayList<ActivityMedia> voters;

	public String getVoteNumDesc() {
		return voteNumDesc;
	}

	public void setContestId(int contestId) {
		this.contestId = contestId;
	}

	public void setVoters(ArrayList<ActivityMedia> voters) {
		this.voters = voters;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setAlbumPhotos(List<AlbumPhoto> albumPhotos) {
		this.albumPhotos = albumPhotos;
	}

	public int getStatus() {
		return status;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public void setVoteNumDesc(String voteNumDesc) {
		this.voteNumDesc = voteNumDesc;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setMedia(List<MediaInfo> media) {
		this.media = media;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getNickname() {
		return nickname;
	}

	public void setTotalVoteNum(int totalVoteNum) {
		this.totalVoteNum = totalVoteNum;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getGender() {
		return gender;
	}

	public void setVoteUserNum(int voteUserNum) {
		this.voteUserNum = voteUserNum;
	}

	public String getIntro() {
		return intro;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public int getRank() {
		return rank;
	}

	public List<AlbumPhoto> getAlbumPhotos() {
		return albumPhotos;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public ArrayList<ActivityMedia> getVoters() {
		return voters;
	}

	public List<MediaInfo> getMedia() {
		return media;
	}

	public static ContestDetail fromJson(String jsonStr) {
		ContestDetail detail = null;
		// Null text returns null. For malformed text, the JSONObject constructor throws before any
		// setter runs, so the returned object keeps zero fields and null lists.
		if (jsonStr != null) {
			detail = new ContestDetail();
			try {
				JSONObject json = new JSONObject(jsonStr);
				detail.setContestId(json.optInt("aid"));
				detail.setStatus(json.optInt("status"));
				detail.setTitle(json.optString("title"));
				detail.setAvatar(json.optString("avatar"));
				detail.setNickname(json.optString("nickname"));
				detail.setGender(json.optInt("gender"));
				
				detail.hasPhoto = json.optInt("has_photo");
				detail.hasVideo = json.optInt("has_video");
				detail.maxPhotoNum = json.optInt("max_photo_num");
				detail.maxVideoDuration = json.optInt("max_video_duration");
				detail.maxVideoNum = json.optInt("max_video_num");
				detail.minVideoNum = json.optInt("min_video_num");
				detail.minPhotoNum = json.optInt("min_photo_num");
				
				// birthday arrives in seconds and is scaled by 1000 to milliseconds: 86,400
				// becomes 86,400,000 ms, one day after the epoch, and a missing value gives the
				// epoch itself.
				long ts = json.optLong("birthday");
				detail.setBirthday(new Date(ts * 1000));
				detail.setIntro(json.optString("intro"));
				detail.setRank(json.optInt("rank"));
				detail.setTotalVoteNum(json.optInt("totalvotenum"));
				detail.setVoteNumDesc(json.optString("votenumdesc"));

				List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
				JSONArray mediaArray = json.optJSONArray("media");
				if (mediaArray != null && mediaArray.length() > 0) {
					for (int i = 0, len = mediaArray.length(); i < len; i++) {
						// Elements that are not JSON objects, such as numbers, strings or nulls,
						// make optJSONObject return null and are skipped. Positions in mediaList
						// can therefore differ from the source array.
						if (mediaArray.optJSONObject(i) == null) continue;
						// The element goes back to JSON text because every fromJson method called
						// here takes a String; a null result is dropped just below.
						MediaInfo media = MediaInfo.fromJson(mediaArray
								.optJSONObject(i).toString());
						if (media != null) {
							mediaList.add(media);
						}
					}
				}
				detail.setMedia(mediaList);

				List<AlbumPhoto> albumList = new ArrayList<AlbumPhoto>();
				JSONArray albumArray = json.optJSONArray("album");
				if (albumArray != null) {
					for (int i = 0, len = albumArray.length(); i < len; i++) {
						if (albumArray.optJSONObject(i) == null) continue;
						// AlbumPhoto.fromJson returns null only for null text, which cannot reach
						// it here, so each object element adds one AlbumPhoto.
						AlbumPhoto photo = AlbumPhoto.fromJson(albumArray.optJSONObject(i).toString());
						if(photo != null) {
							albumList.add(photo);
						}
					}
				}
				detail.setAlbumPhotos(albumList);

				// commentnum is stored apart from the comment list, and the two are not checked
				// against each other, so the count can differ from getComments().size().
				detail.setCommentNum(json.optInt("commentnum"));

				List<Comment> commentList = new ArrayList<Comment>();
				JSONArray commentArray = json.optJSONArray("comment");
				if (commentArray != null) {
					for (int i = 0, len = commentArray.length(); i < len; i++) {
						if (commentArray.optJSONObject(i) == null) continue;
						Comment comment = Comment.fromJson(commentArray.optJSONObject(i).toString());
						if(comment != null) {
							commentList.add(comment);
						}
					}
				}
				detail.setComments(commentList);

				detail.setVoteUserNum(json.optInt("voteusernum"));

				ArrayList<ActivityMedia> voters = new ArrayList<ActivityMedia>();
				JSONArray votersArray = json.optJSONArray("voters");
				if (votersArray != null) {
					for (int i = 0, len = votersArray.length(); i < len; i++) {
						if (votersArray.optJSONObject(i) == null) continue;
						// Null results from ActivityMedia.fromJson are left out, so the voters
						// list never holds null.
						ActivityMedia voter = ActivityMedia.fromJson(votersArray
								.optJSONObject(i).toString());
						if (voter != null) {
							voters.add(voter);
						}
					}
				}
				detail.setVoters(voters);

				detail.setVoteId(json.optInt("voteid"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

}

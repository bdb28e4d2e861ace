/*
 * Mutable Serializable bean with a setter for every stored value, so a record can be filled piece
 * by piece or changed as its upload moves on. It does no checking, so state, range and the sizes
 * hold whatever was last set. Writing through one alias changes what every other alias of that
 * field returns.
 */
package com.alsania.model;

import java.io.Serializable;

/**
 * A local video waiting for, in or done with its upload; one videoinfo row of MediaDatabase.
 * Several getters read the same field under the names their callers use (noted beside each).
 */
public class MediaRecord implements Serializable {
	/**
	 * Fixed at 1, so serialized records stay readable while the fields stay compatible. An
	 * incompatible field change needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private int userId;
	private String videoId;
	private String imagePath;
	private String tag;
	/** When the record was made, in milliseconds. */
	private long time;
	/** File size in KB. */
	private long size;
	/** Length of the video in seconds. */
	private int mediaTime;
	private String videoDescribe;
	private String mediaPath;
	/** The chunk the upload is at. */
	private long range;
	private long uploadSize;
	/** 1 done, 2 paused, 3 uploading, 4 waiting. */
	private int state;

	/**
	 * Leaves every field at zero or null. state stays 0, outside the 1 to 4 listed on the field,
	 * until setState or setUploadState is called.
	 */
	public MediaRecord() {
	}

	/**
	 * Sets everything except state, which likewise stays 0 until it is set.
	 */
	public MediaRecord(int userId, String videoId, String imagePath, String tag, long time, long size, int mediaTime, String videoDescribe,
			String mediaPath, long range, long uploadSize) {
		this.userId = userId;
		this.videoId = videoId;
		this.imagePath = imagePath;
		this.tag = tag;
		this.time = time;
		this.size = size;
		this.mediaTime = mediaTime;
		this.videoDescribe = videoDescribe;
		this.mediaPath = mediaPath;
		this.range = range;
		this.uploadSize = uploadSize;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/** Also read as getThumbnailPath and getPhotoPath. */
	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return imagePath;
	}

	public String getPhotoPath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** Also read as getTags. */
	public String getTag() {
		return tag;
	}

	public String getTags() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** Also read as getCreateTime. */
	public long getTime() {
		return time;
	}

	public long getCreateTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** Also read as getFileSize and getTotalSize. */
	public long getSize() {
		return size;
	}

	public long getFileSize() {
		return size;
	}

	public long getTotalSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** Also read as getDuration. */
	public int getMediaTime() {
		return mediaTime;
	}

	public int getDuration() {
		return mediaTime;
	}

	public void setMediaTime(int mediaTime) {
		this.mediaTime = mediaTime;
	}

	/** Also read as getNote. */
	public String getVideoDescribe() {
		return videoDescribe;
	}

	public String getNote() {
		return videoDescribe;
	}

	public void setVideoDescribe(String videoDescribe) {
		this.videoDescribe = videoDescribe;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public long getRange() {
		return range;
	}

	public void setRange(long range) {
		this.range = range;
	}

	/** Also read as getUploadedSize. */
	public long getUploadSize() {
		return uploadSize;
	}

	public long getUploadedSize() {
		return uploadSize;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

	/** Also read and set as getUploadState and setUploadState. */
	public int getState() {
		return state;
	}

	public int getUploadState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Writes the same state field as setState, so the two setters are interchangeable.
	 */
	public void setUploadState(int state) {
		this.state = state;
	}
}

// Stand-in for the CC video upload SDK (com.dreamwin.upload.VideoInfo): the description of one
// video upload that MediaDatabase stores and reads back.
package com.dreamwin.upload;

/**
 * Plain bean of eleven string fields, each with a getter and a setter. Nothing is checked or
 * converted, and a field that was never set reads as null.
 */
public class VideoInfo {

	private String videoId;
	private String startDate;
	private String servicetype;
	private String priority;
	private String encodetype;
	private String server;
	private String fileName;
	private String fileByteSize;
	private String md5;
	private String title;
	private String firstOrResume;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getEncodetype() {
		return encodetype;
	}

	public void setEncodetype(String encodetype) {
		this.encodetype = encodetype;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileByteSize() {
		return fileByteSize;
	}

	public void setFileByteSize(String fileByteSize) {
		this.fileByteSize = fileByteSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstOrResume() {
		return firstOrResume;
	}

	public void setFirstOrResume(String firstOrResume) {
		this.firstOrResume = firstOrResume;
	}
}

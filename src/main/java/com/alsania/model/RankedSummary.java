/*
 * Holds one ranking summary: numbers such as total, level, score, rank and a flag, plus title,
 * description, thumbnail and share text. Callers fill it through setters, since the class parses
 * nothing itself. With only int and String fields it works with default Java serialization, and
 * with no declared serialization ID, Java derives one that changes when the fields change.
 */
package com.alsania.model;

import java.io.Serializable;

public class RankedSummary implements Serializable{
	
	private int total;
	private int level;
	private int score;
	private int flag;
	private int rank;
	
	private String title;
	private String description;
	private String thumbUrl;
	private String shareUrl;
	private String linkText;

	public int getFlag() {
		return flag;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getLinkText() {
		return linkText;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}
	
	

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getTotal() {
		return total;
	}
}

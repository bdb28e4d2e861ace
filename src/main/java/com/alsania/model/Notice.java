/*
 * Builds a notice with an image, title, note and Date from a JSON string; fromJson returns null
 * only for null input.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	private String image;
	private String title;
	private String note;
	private Date date;
	public Notice(){
	}
	public static Notice fromJson(String responseString) {
		Notice notice = null;
		if (responseString != null) {
			notice = new Notice();
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				// getString throws when a key is missing. The notice then comes back with the
				// earlier fields set and date still null.
				notice.setImage(jsonObj.getString("image"));
				notice.setTitle(jsonObj.getString("title"));
				notice.setNote(jsonObj.getString("note"));
				long dateline = jsonObj.optLong("dateline");
				// dateline is read as seconds and scaled to milliseconds, so 1000 becomes
				// 1,000,000 ms; a missing value gives the epoch.
				notice.setDate(new Date(dateline*1000));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notice;
	}
	public String getImage() {
		return image;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getNote() {
		return note;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getDate() {
		return date;
	}
	public void setNote(String note) {
		this.note = note;
	}
}

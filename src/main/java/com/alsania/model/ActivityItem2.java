/*
 * Turns one activity record given as JSON text into an ActivityItem2 through the static fromJson.
 * The record's values are then exposed through plain getters and setters. Missing numeric keys
 * read as 0 through optInt and missing text keys as empty strings through optString, so a sparse
 * record still yields an object. The class is Serializable with no declared serialization ID, so
 * Java derives one from the fields, and that ID changes whenever the fields change.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItem2 implements Serializable {

	private int activityId;
	private int status;
	private String image;
	private int posterId;
	private int userId;
	private String refTitle;
	private String refHtml;
	private int type;
	private String avatar;

	public static ActivityItem2 fromJson(String jsonStr) {
		ActivityItem2 activity = null;

		try {
			if (jsonStr != null) {
				// The object exists before the text is parsed. Malformed JSON makes the JSONObject
				// constructor throw into the catch, so the method returns this object with every
				// field at its default rather than null; only null text returns null.
				activity = new ActivityItem2();
				JSONObject json = new JSONObject(jsonStr);
				activity.setActivityId(json.optInt("act_id"));
				activity.setStatus(json.optInt("status"));
				activity.setPosterId(json.optInt("poster_id"));
				activity.setUserId(json.optInt("uid"));
				activity.setImage(json.optString("image"));
				activity.setRefTitle(json.optString("ref_title"));
				// Keeps only the text before the first '#': "intro#top" is stored as "intro", and
				// a value with no '#' is kept whole.
				activity.setRefHtml(json.optString("ref_html").split("#")[0]);
				activity.setType(json.optInt("type"));
				activity.setAvatar(json.optString("avatar"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activity;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getImage() {
		return image;
	}

	public void setPosterId(int posterId) {
		this.posterId = posterId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setRefTitle(String refTitle) {
		this.refTitle = refTitle;
	}

	public String getRefTitle() {
		return refTitle;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRefHtml(String refHtml) {
		this.refHtml = refHtml;
	}

	public String getRefHtml() {
		return refHtml;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getStatus() {
		return status;
	}
}

/*
 * Parses an activity's detail JSON into a Serializable record. Ids, title, status and join fields
 * go through setters, and the photo and video limits go into public fields. An optional partner
 * array becomes a list of UserProfile entries. Callers read the result through the getters and the
 * public limit fields.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail implements Serializable {

	private int activityId;
	private String title;
	private int status;
	private int joinId;
	private String image;
	private String ruleUrl;
	private List<UserProfile> partners;
	private int joinFlag;
	private String noActDetail;
	private int joinType;
	public int hasVideo;
	public int hasPhoto;
	public int maxVideoDuration;
	public int maxVideoNum;
	public int maxPhotoNum;
	public int minVideoNum;
	public int minPhotoNum;

	/**
	 * Returns null only for null input. A parse failure stops filling at the failing step but
	 * still returns the object. Fields set before the failure are kept, and later ones stay at
	 * their defaults.
	 */
	public static ActivityDetail fromJson(String data){
		ActivityDetail detail = null;
		if(data != null){
			detail = new ActivityDetail();
			try{
				JSONObject jsonObj = new JSONObject(data);
				detail.setActivityId(jsonObj.optInt("aid"));
				detail.setStatus(jsonObj.optInt("status"));
				detail.setTitle(jsonObj.optString("title"));
				detail.setJoinId(jsonObj.optInt("joinid"));
				detail.setImage(jsonObj.optString("image"));
				detail.setRuleUrl(jsonObj.optString("ruleurl"));
				detail.setJoinFlag(jsonObj.optInt("joinflag"));
				detail.setJoinType(jsonObj.optInt("jointype"));
				
				detail.hasPhoto = jsonObj.optInt("has_photo");
				detail.hasVideo = jsonObj.optInt("has_video");
				detail.maxPhotoNum = jsonObj.optInt("max_photo_num");
				detail.maxVideoDuration = jsonObj.optInt("max_video_duration");
				detail.maxVideoNum = jsonObj.optInt("max_video_num");
				detail.minVideoNum = jsonObj.optInt("min_video_num");
				detail.minPhotoNum = jsonObj.optInt("min_photo_num");
				
				// isNull is true for an absent key or a JSON null, so noActDetail stays null in
				// both cases instead of taking optString's fallback text.
				if(!jsonObj.isNull("no_act_detail")){
					detail.setNoActDetail(jsonObj.optString("no_act_detail"));
				}
				// partners stays null unless the key holds a value. getJSONArray throws if that
				// value is not an array, which skips the whole list.
				if(!jsonObj.isNull("partner")){
					List<UserProfile> partners = new ArrayList<UserProfile>();
					JSONArray array = jsonObj.getJSONArray("partner");
					if(array != null){
						for(int i=0;i<array.length();i++){
							// getJSONObject throws on a non-object element, which ends the loop
							// before setPartners runs. One bad entry therefore leaves partners
							// null rather than partly filled.
							JSONObject partnerJson = array.getJSONObject(i);
							if(partnerJson.toString() != null){
								UserProfile partner = new UserProfile();
								// Partner fields go into the room-named setters: uid becomes the
								// room id, nickname the room name and avatar the room cover.
								partner.setRoomId(partnerJson.optInt("uid"));
								if(!partnerJson.isNull("nickname")){
									partner.setRoomName(partnerJson.optString("nickname"));
								}
								partner.setRoomCover(partnerJson.optString("avatar"));
								if(!partnerJson.isNull("winner_image")){
									partner.setWinnerImage(partnerJson.optString("winner_image"));
								}
								partners.add(partner);
							}
						}
					}
					detail.setPartners(partners);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return detail;
	}

	public int getJoinType() {
		return joinType;
	}

	public void setJoinType(int jt) {
		this.joinType = jt;
	}

	public void setPartners(List<UserProfile> partners){
		this.partners = partners;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int id){
		this.activityId = id;
	}

	public void setTitle(String val){
		this.title = val;
	}

	public String getTitle(){
		return title;
	}

	public void setStatus(int val){
		this.status = val;
	}

	public int getStatus(){
		return status;
	}

	public void setJoinId(int val){
		this.joinId = val;
	}

	public int getJoinId(){
		return joinId;
	}

	public String getImage(){
		return image;
	}

	public String getRuleUrl(){
		return ruleUrl;
	}

	public List<UserProfile> getPartners(){
		return partners;
	}

	public int getJoinFlag(){
		return joinFlag;
	}

	public void setImage(String val){
		this.image = val;
	}

	public void setRuleUrl(String val){
		this.ruleUrl = val;
	}

	public void setJoinFlag(int val){
		this.joinFlag = val;
	}

	public void setNoActDetail(String val){
		this.noActDetail = val;
	}
}

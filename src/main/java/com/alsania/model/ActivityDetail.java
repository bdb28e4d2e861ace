package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity detail plus its partner list, parsed from JSON.
 */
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
	 * Returns null only for null input. Malformed JSON gives an instance with defaults, and keys
	 * that are missing become "" or 0.
	 */
	public static ActivityDetail fromJson(String data){
		ActivityDetail ad = null;
		if(data != null){
			ad = new ActivityDetail();
			try{
				JSONObject jsonObj = new JSONObject(data);
				ad.setActivityId(jsonObj.optInt("aid"));
				ad.setStatus(jsonObj.optInt("status"));
				ad.setTitle(jsonObj.optString("title"));
				ad.setJoinId(jsonObj.optInt("joinid"));
				ad.setImage(jsonObj.optString("image"));
				ad.setRuleUrl(jsonObj.optString("ruleurl"));
				ad.setJoinFlag(jsonObj.optInt("joinflag"));
				ad.setJoinType(jsonObj.optInt("jointype"));
				
				ad.hasPhoto = jsonObj.optInt("has_photo");
				ad.hasVideo = jsonObj.optInt("has_video");
				ad.maxPhotoNum = jsonObj.optInt("max_photo_num");
				ad.maxVideoDuration = jsonObj.optInt("max_video_duration");
				ad.maxVideoNum = jsonObj.optInt("max_video_num");
				ad.minVideoNum = jsonObj.optInt("min_video_num");
				ad.minPhotoNum = jsonObj.optInt("min_photo_num");
				
				// noActDetail and partners stay null when their key is absent or JSON null.
				// getPartners can therefore return null, which is distinct from an empty list.
				if(!jsonObj.isNull("no_act_detail")){
					ad.setNoActDetail(jsonObj.optString("no_act_detail"));
				}
				if(!jsonObj.isNull("partner")){
					List<UserProfile> ups = new ArrayList<UserProfile>();
					// Throws if "partner" is not an array. The catch below keeps the fields
					// already parsed, and partners stays null.
					JSONArray array = jsonObj.getJSONArray("partner");
					if(array != null){
						for(int i=0;i<array.length();i++){
							// A non-object entry throws here, so setPartners is never reached and
							// the whole list is dropped.
							JSONObject tmp = array.getJSONObject(i);
							if(tmp.toString() != null){
								UserProfile up = new UserProfile();
								up.setRoomId(tmp.optInt("uid"));
								// nickname and winner_image are set only when present and
								// non-null, so UserProfile keeps its own defaults. avatar is
								// always set, as "" when missing.
								if(!tmp.isNull("nickname")){
									up.setRoomName(tmp.optString("nickname"));
								}
								up.setRoomCover(tmp.optString("avatar"));
								if(!tmp.isNull("winner_image")){
									up.setWinnerImage(tmp.optString("winner_image"));
								}
								ups.add(up);
							}
						}
					}
					ad.setPartners(ups);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return ad;
	}

	public int getJoinType() {
		return joinType;
	}

	public void setJoinType(int jt) {
		this.joinType = jt;
	}

	public void setPartners(List<UserProfile> up){
		this.partners = up;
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

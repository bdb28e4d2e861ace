/*
 * Maps one JSON object string into an activity banner record through fromJson, which fills every
 * field through its setter; only the image and ref HTML can be read back through getters. It is
 * Serializable, so a banner can be passed whole wherever Java serialization is used.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBanner implements Serializable {
	private int id;
	private String image;
	private String refHtml;
	private int displayOrder;
	private String title;
	private long startDate;
	private long endDate;
	private int status;
	private String appUrl;
	
	public ActivityBanner(){
		
	}
	
	/**
	 * Returns null only for null input. Malformed JSON is caught and yields a banner with every
	 * field at its default (0 or null). Missing keys fall back to 0 or an empty string through the
	 * opt readers.
	 */
	public static ActivityBanner fromJson(String data){
		ActivityBanner banner = null;
		if(data != null){
			banner = new ActivityBanner();
			try{
				JSONObject obj  = new JSONObject(data);
				banner.setId(obj.optInt("id"));
				banner.setImage(obj.optString("image"));
				banner.setRefHtml(obj.optString("ref_html"));
				banner.setDisplayOrder(obj.optInt("display_order"));
				banner.setTitle(obj.optString("title"));
				banner.setStartDate(obj.optLong("activity_start_date"));
				banner.setEndDate(obj.optLong("activity_end_date"));
				banner.setStatus(obj.optInt("activity_status"));
				banner.setAppUrl(obj.optString("app_url"));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return banner;
	}
	
	public String getImage(){
		return image;
	}
	
	public void setStatus(int val){
		this.status = val;
	}
	
	public void setStartDate(long val){
		this.startDate = val;
	}
	
	public void setAppUrl(String val){
		this.appUrl = val;
	}
	
	public String getRefHtml(){
		return refHtml;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setEndDate(long val){
		this.endDate = val;
	}
	
	public void setImage(String val){
		this.image = val;
	}
	
	public void setDisplayOrder(int order){
		this.displayOrder = order;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setRefHtml(String val){
		this.refHtml = val;
	}
}

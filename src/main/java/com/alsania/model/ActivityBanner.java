package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner entry; Serializable so it can be passed between components.
 */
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
	 * Returns null only for null input. Malformed JSON gives a banner with defaults, and keys that
	 * are missing become "" or 0.
	 */
	public static ActivityBanner fromJson(String data){
		ActivityBanner b = null;
		if(data != null){
			b = new ActivityBanner();
			try{
				JSONObject obj  = new JSONObject(data);
				b.setId(obj.optInt("id"));
				b.setImage(obj.optString("image"));
				b.setRefHtml(obj.optString("ref_html"));
				b.setDisplayOrder(obj.optInt("display_order"));
				b.setTitle(obj.optString("title"));
				// Start and end values are stored as the raw numbers received; no unit conversion
				// happens here.
				b.setStartDate(obj.optLong("activity_start_date"));
				b.setEndDate(obj.optLong("activity_end_date"));
				b.setStatus(obj.optInt("activity_status"));
				b.setAppUrl(obj.optString("app_url"));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return b;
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

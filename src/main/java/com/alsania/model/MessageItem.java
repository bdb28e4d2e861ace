/*
 * Holds one message with sender id, nickname, gender, avatar, content and send time, built from a
 * JSON object string by parseMessage.
 */
package com.alsania.model;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {
	
     private int    fuid;
	 private String nickname;
	 private int    gender ;
	 private String avatar ;
	 private String content ;
	 private Date   dateline;
	 
	 
	public static MessageItem parseMessage(String message){
        JSONObject obj = null;
        MessageItem item = null ;
        // TextUtils.isEmpty covers both null and an empty string, so either one returns null
        // before any parsing.
        if(TextUtils.isEmpty(message)){
        	return null;
        }
		try {
			obj = new JSONObject(message);
			
			// Created only after the JSON parses, so malformed input returns null here rather than
			// an empty item.
			item = new MessageItem();
			
		    //fuid;
			item.setFuid(obj.optInt("fuid"));
		   //nickname;
			item.setNickname(obj.optString("nickname"));
		    //gender ;
			item.setGender(obj.optInt("gender"));
		  //avatar ;
			item.setAvatar(obj.optString("avatar"));
		  //content ;
			item.setContent(obj.optString("content"));
		  //  dateline ;
			long time = obj.optLong("dateline");
			// dateline is in seconds and Date needs milliseconds; optLong gives 0 when the key is
			// missing, so the time falls back to the epoch, and 90 becomes Date(90000).
			Date date = new Date(time*1000);
			item.setDateline(date);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item ;
	}
    
	
	public int getFuid() {
		return fuid;
	}
	public void setFuid(int fuid) {
		this.fuid = fuid;
	}
	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}
	public String getNickname(){return nickname;}
	public void setNickname(String nickname){
        this.nickname=nickname;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getAvatar(){return avatar;}
	public void setAvatar(String avatar){
        this.avatar=avatar;
	}
	public int getGender() {
		return gender;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public Date getDateline() {
		return dateline;
	}
	 
	 
}

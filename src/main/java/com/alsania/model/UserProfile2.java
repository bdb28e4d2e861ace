/*
 * Holds a user profile with sender id, gender, birthday, avatar, beauty and wealth values,
 * nickname and intro, parsed from a JSON object string by parseUser.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile2 {

    private int     sender ;
	private int     gender ;
	private Date   birthday ;
	private String avatar ;
	private int     beautyValue ;
	private int     wealthValue ;
	private String nickname ;
	private String intro;
	
	

	
    public static UserProfile2 parseUser(String message){
    	UserProfile2 item = null ;
        JSONObject obj = null;
        
    	// Returns null only for a null message; otherwise an item comes back even when parsing
    	// stops early.
    	if(message!=null){
    		item = new UserProfile2();
    		
    		try {
				// Every key is required and read in order; a missing key throws JSONException, so
				// a missing birthday, for example, leaves avatar, nickname and intro null while
				// the earlier integers are already set. Non-numeric numbers throw
				// NumberFormatException, which the catch does not handle.
				obj = new JSONObject(message);
			
			// sender ;
               item.setSender(Integer.parseInt(obj.getString("sender")));
			 //gender ;
               item.setGender(Integer.parseInt(obj.getString("gender")));
			// beautyValue ;
               item.setBeautyValue(Integer.parseInt(obj.getString("beautyvalue")));
			// wealthValue ;
               item.setWealthValue(Integer.parseInt(obj.getString("wealthvalue")));
             // birthday ;
               long time = Long.parseLong(obj.getString("birthday"));
               // birthday arrives as seconds; multiplying by 1000 gives the milliseconds Date
               // expects, so "3600" becomes Date(3600000).
               item.setBirthday(new Date(time*1000));
               
			 // avatar ;
               item.setAvatar(obj.getString("avatar"));
			 //nickname ;
               item.setNickname(obj.getString("nickname"));
			 //intro;
               item.setIntro(obj.getString("intro"));
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    	}
    	
    	return item ;
    } 
	

	
	public int getSender(){return sender;}
	public void setSender(int sender){
        this.sender=sender;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getAvatar(){return avatar;}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setAvatar(String avatar){
        this.avatar=avatar;
	}


	public String getNickname(){return nickname;}
	public void setBeautyValue(int beautyValue){this.beautyValue=beautyValue;}
	public void setNickname(String nickname){
        this.nickname=nickname;
	}
	public int getGender(){return gender;}
	public void setWealthValue(int wealthValue){this.wealthValue=wealthValue;}
	public void setIntro(String intro){
        this.intro=intro;
	}

	public Date getBirthday() {
		return birthday;
	}
	public String getIntro(){return intro;}
	public int getBeautyValue(){return beautyValue;}
	
	
	
}

/*
 * Holds one product record with owner id, nickname, birthday, gender, image, quantity, unit, type
 * codes and a description, parsed from a JSON object string by parseProduct, which returns null
 * only for a null message.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem {
	
	private int    uid;
	private String nickname;
	private Date   birthday;
	private int    gender ;
	private String image ;
	private int    num ;
	private String unit ;
	private int    subtype ;
	private int    type;
	private String description ;
	
    public static ProductItem parseProduct(String message){
		
		JSONObject obj = null;
		ProductItem item = null;
		
		if(message!=null){
			// The item exists before parsing, so when a required key is missing the JSONException
			// leaves later fields at 0 or null and the item is still returned.
			item = new  ProductItem();
			
		
			try {
				// The keys image through unit are required and read with getString, numeric ones
				// via Integer.parseInt, whose NumberFormatException is not caught here; the descr
				// keys are optional and each present one overwrites the description, so descr3
				// takes precedence over descr2 and descr1.
				obj = new JSONObject(message);
				// image ;
				item.setImage(obj.getString("image"));
				// gender ;
				item.setGender(Integer.parseInt(obj.getString("gender")));
				//nickname;
				item.setNickname(obj.getString("nickname"));
				// num ;
				item.setNum(Integer.parseInt(obj.getString("num")));
				//subtype ;
				item.setSubtype(Integer.parseInt(obj.getString("subtype")));
				//type;
				item.setType(Integer.parseInt(obj.getString("type")));
				// uid;
				item.setUid(Integer.parseInt(obj.getString("uid")));
				// unit ;
				item.setUnit(obj.getString("unit"));
				
				
				// desc1 ;
			     if(!obj.isNull("descr1"))
				    item.setDescription(obj.getString("descr1"));
			        // desc2 ;
					if(!obj.isNull("descr2"))
						item.setDescription(obj.getString("descr2"));
					// desc3 ;
					if(!obj.isNull("descr3"))
						item.setDescription(obj.getString("descr3"));
				
			//birthday ;
			    long time = Long.parseLong(obj.getString("birthday"));
			    // birthday is seconds turned into milliseconds, so "86400" becomes Date(86400000),
			    // one day after the epoch.
			    Date birthday = new Date(time*1000);
			    item.setBirthday(birthday);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
		}
		
		
		return item ;
		
	}
	
	public int getUid(){return uid;}
		public void setUid(int uid){this.uid=uid;}


    public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getNickname(){return nickname;}
		public void setNickname(String nickname){
	        this.nickname=nickname;
		}
	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}
	
	public void setImage(String image){
        this.image=image;
	}
	public void setNum(int num) {
		this.num = num;
	}

    public String getImage(){return image;}
	public void setUnit(String unit){this.unit=unit;}
	public void setType(int type){this.type=type;}
	public int getNum(){return num;}
	public void setDescription(String description){
        this.description=description;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getUnit() {
		return unit;
	}
}

/*
 * Holds one gift record parsed from a JSON object string: ids, name, image, price, beauty and
 * wealth values, giver details, a give time, a status and a VIP level. parseGift mixes required
 * reads, optional reads guarded by isNull, and opt reads with defaults, and returns the item
 * filled as far as parsing got.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftItem {
	
	private int    giftId;
	private String category;
	private String name;
	private String image;
	private int     money ;
	private int     gender;
	private int     beautyValue ;
	private int     wealthValue ;
	private int     consumerNum ;
	private int     custGiftId ;
	private int     fuid;
	private String  username;
	private String  avatar;
	private Date    givetime;
	private int      status;
	private String     desc1;
	private int vipLevel;
	
	
	public static GiftItem parseGift(String message){
        JSONObject obj = null;
        GiftItem item = null ;
		if(message!=null){
			
			// Returns null only for a null message; the item is built before parsing, so a
			// JSONException still returns it, with fields after the failing key left at 0 or null.
			item = new GiftItem();
			
			try {
				// admingiftid is required: a missing key throws JSONException at the first read,
				// so every other field stays at its default.
				obj = new JSONObject(message);
		   // giftId;
				item.setGiftId(Integer.parseInt(obj.getString("admingiftid")));
				
				
		   // category;
				if(!obj.isNull("category"))
			        item.setCategory(obj.getString("category"));
		   // name;
			    item.setName(obj.optString("name"));
		      //image;
				item.setImage(obj.optString("image"));
		    // money ;
				item.setMoney(Integer.parseInt(obj.optString("money")));
				// Gender uses optInt and falls back to 0, while money, beautyvalue and weathvalue
				// pass optString into Integer.parseInt, so a missing one gives an empty string and
				// a NumberFormatException that the catch does not handle.
				item.setGender(obj.optInt("gender"));
		   // beautyValue ;
				item.setBeautyValue(Integer.parseInt(obj.optString("beautyvalue")));
		     // wealthValue ;
				item.setWealthValue(Integer.parseInt(obj.optString("weathvalue")));
				
		  //给礼物的人数
				if(!obj.isNull("consumernum"))
			        item.setConsumerNum(Integer.parseInt(obj.getString("consumernum")));
				
				
		     // custGiftId ;
				if(!obj.isNull("custgiftid"))
			        item.setCustGiftId(Integer.parseInt(obj.getString("custgiftid")));
		     // fuid;
				if(!obj.isNull("fuid"))
			        item.setFuid(Integer.parseInt(obj.getString("fuid")));
		    // username;
				if(!obj.isNull("username"))
			        item.setUsername(obj.getString("username"));
		    // avatar;
				if(!obj.isNull("avatar"))
			        item.setAvatar(obj.getString("avatar"));
		     // givetime;
		     //礼物的赠送时间
				if(!obj.isNull("givetime")){
					// givetime is a string of seconds; it is parsed as a long and multiplied by
					// 1000 because Date takes milliseconds, so "60" becomes Date(60000);
					// non-numeric text throws NumberFormatException.
					String time = obj.getString("givetime");
					long ltime = Long.parseLong(time);
					item.setGivetime(new Date(ltime*1000));
				}
				// status and desc1 are optional; when absent, status stays 0 and desc1 stays null.
				if(!obj.isNull("status"))
					item.setStatus(Integer.parseInt(obj.getString("status")));
				if(!obj.isNull("desc1"))
					item.setDesc1((obj.getString("desc1")));
				// vip_level falls back to 0 when missing.
				item.setVipLevel(obj.optInt("vip_level"));
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		
		
		return item ;
	}
   
 
	
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public void setGivetime(Date givetime) {
		this.givetime = givetime;
	}

	public String getDesc1(){return desc1;}


	 public void setGiftId(int giftId){this.giftId=giftId;}

	 public int getGiftId(){return giftId;}

	 public void setMoney(int money){this.money=money;}

	 public void setCategory(String category){this.category=category;}


	 public String getName() {return name;}

	 public void setName(String name){
         this.name=name;
	 }

	 public void setBeautyValue(int beautyValue){this.beautyValue=beautyValue;}
	 public String getImage(){return image;}
	 public void setImage(String image){
         this.image=image;
	 }

	 public void setWealthValue(int wealthValue){this.wealthValue=wealthValue;}

	 public int getMoney(){return money;}

	 public void setConsumerNum(int consumerNum){this.consumerNum=consumerNum;}

	 public void setUsername(String username){this.username=username;}

	 public int getBeautyValue(){return beautyValue;}

	 public void setCustGiftId(int custGiftId){this.custGiftId=custGiftId;}

	 public void setAvatar(String avatar){this.avatar=avatar;}

	 public int getWealthValue(){return wealthValue;}

	 public void setFuid(int fuid){this.fuid=fuid;}

	 public int getConsumerNum(){return consumerNum;}

	 public void setStatus(int status){this.status=status;}

	 public int getFuid(){return fuid;}

	 public void setVipLevel(int vipLevel){this.vipLevel=vipLevel;}

	 public String getUsername(){return username;}

	 public String getAvatar(){return avatar;}

	public Date getGivetime(){return givetime;}

	 public int getVipLevel(){return vipLevel;}
}

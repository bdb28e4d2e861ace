/*
 * Holds one banner's title, image and three integer codes, filled from a JSON object string by
 * parseBanner.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItem {
	
	private String  title;
	private String   image;
	private int         type;
	private int      subtype ;
	private int     template ;
	
	/**
	 * Returns null only for a null message; otherwise it returns an item even if parsing stops
	 * part way.
	 */
	public static BannerItem parseBanner(String message){
        JSONObject obj = null;
        BannerItem item = null ;
		if(message!=null){
			
			item = new BannerItem();
			
			try {
				// The strict getString reads below throw JSONException when a key is missing,
				// which jumps to the catch and skips every later setter, including the optString
				// and optInt reads; Integer.parseInt on non-numeric text throws
				// NumberFormatException, which that catch does not handle.
				obj = new JSONObject(message);
		  // title;
				item.setTitle(obj.getString("title"));
		  // image;
				item.setImage(obj.getString("image"));
		    // type;
				item.setType(Integer.parseInt(obj.getString("type")));
		     // subtype;
				item.setSubtype(Integer.parseInt(obj.getString("subtype")));
		    // template;
				item.setTemplate(Integer.parseInt(obj.getString("template")));
				
				item.setTitle(obj.optString("title"));
				item.setImage(obj.optString("image"));
				item.setType(obj.optInt("type"));
				item.setSubtype(obj.optInt("subtype"));
				item.setTemplate(obj.optInt("template"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		return item ;
	}
   
	

	public String getTitle(){return title;}
	public void setType(int type){this.type=type;}


	public String getImage(){return image;}
	public void setSubtype(int subtype){this.subtype=subtype;}


	public void setTitle(String title){this.title=title;}
	public int getType(){return type;}
	public void setTemplate(int template){this.template=template;}
	public void setImage(String image){
        this.image=image;
	}
	public int getSubtype(){return subtype;}


	public int getTemplate() {
		return template;
	}


}

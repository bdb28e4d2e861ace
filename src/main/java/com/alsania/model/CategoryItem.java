/*
 * Holds one category's id, name, display count and type, read from a JSON object string by
 * parseCategory.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
	
	private int  categoryId ;
	private String  categoryName ;
    private int  displayNum ;
    private int categoryType;
    
    /**
     * Returns null for a null message. Every key is read with optInt or optString, so a missing
     * key gives 0 or an empty string rather than an exception; only malformed JSON reaches the
     * catch, and the item is still returned with default fields.
     */
    public static CategoryItem parseCategory(String message){
        JSONObject obj = null;
        CategoryItem item = null ;
		if(message!=null){
			
			item = new CategoryItem();
			
			try {
				obj = new JSONObject(message);
				item.setCategoryId(obj.optInt("category_id"));
				item.setCategoryName(obj.optString("category_name"));
				// The JSON key category_displaynum fills displayNum.
				item.setDisplayNum(obj.optInt("category_displaynum"));
				item.setCategoryType(obj.optInt("category_type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item ;
	}
   
	
	public int getCategoryType() {
		return categoryType;
	}



	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}



	public int getCategoryId(){return categoryId;}


	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

 
	
	public void setCategoryName(String categoryName){
        this.categoryName=categoryName;
	}


	public String getCategoryName() {
		return categoryName;
	}


	public void setDisplayNum(int displayNum) {
		this.displayNum = displayNum;
	}


	public int getDisplayNum() {
		return displayNum;
	}
	
	
}

/*
 * Turns the "gifts" array of a JSON response into a list of gift records with public fields, one
 * per element in array order.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftItem {
	public int addValue;
	public int giftDiamond;
	public int giftId;
	public String name;
	public int num;
	public int price;
	public String picUrl;
	public int totalWealth;
	
	/**
	 * Returns an empty list, not null, when "gifts" is absent or empty. Keys missing from an
	 * element leave 0 or "" in the record.
	 */
	public static ArrayList<GiftItem> parseList(JSONObject jsonObject) {
		ArrayList<GiftItem> list = new ArrayList<GiftItem>();
		JSONArray gifts = jsonObject.optJSONArray("gifts");
		if(gifts != null) {
			if(gifts.length() > 0) {
				for(int index = 0; index < gifts.length(); index++) {
					GiftItem giftItem = new GiftItem();
					JSONObject item = gifts.optJSONObject(index);
					giftItem.addValue = item.optInt("add_value");
					giftItem.giftDiamond = item.optInt("gift_diamond");
					giftItem.giftId = item.optInt("giftid");
					giftItem.name = item.optString("name");
					giftItem.num = item.optInt("num");
					giftItem.price = item.optInt("price");
					giftItem.picUrl = item.optString("pic_url");
					giftItem.totalWealth = item.optInt("total_wealth");					
					list.add(giftItem);
				}
			}
		}
		return list;
	}
}

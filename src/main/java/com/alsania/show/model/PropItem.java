/*
 * Reads the "props" array of a JSON response into a list of prop records with public fields, one
 * per array element and in the same order.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropItem {
	public int adminPid;
	public int price;
	public String description;
	public int duration;
	public String name;
	public String picUrl;
	public String remain;
	public int type;
	public int subcategory;
	public int renewPid;
	public int renewPrice;
	public int discount;
	public String nickname;
	public String unit;
	public String remainOther;

	/**
	 * An absent or empty "props" array gives an empty list; keys missing from an element leave 0
	 * or "".
	 */
	public static ArrayList<PropItem> parseList(JSONObject jsonObject) {
		ArrayList<PropItem> list = new ArrayList<PropItem>();
		JSONArray props = jsonObject.optJSONArray("props");
		if (props != null) {
			if (props.length() > 0) {
				for (int index = 0; index < props.length(); index++) {
					JSONObject prop = props.optJSONObject(index);
					PropItem propItem = new PropItem();
					propItem.adminPid = prop.optInt("admin_pid");
					// The description comes from the key "descr".
					propItem.description = prop.optString("descr");
					propItem.duration = prop.optInt("duration");
					propItem.subcategory = prop.optInt("subcategory");
					propItem.name = prop.optString("name");
					propItem.picUrl = prop.optString("pic_url");
					propItem.price = prop.optInt("price");
					// remain and remainOther are kept as text, not numbers, so whatever format the
					// server sends passes through unchanged.
					propItem.remain = prop.optString("remain");
					propItem.type = prop.optInt("type");
					propItem.renewPid = prop.optInt("renew_pid");
					propItem.renewPrice = prop.optInt("renew_price");
					propItem.discount = prop.optInt("discount");
					propItem.nickname = prop.optString("nickname");
					propItem.unit = prop.optString("unit");
					propItem.remainOther = prop.optString("remain_other");
					list.add(propItem);
				}

			}
		}
		return list;
	}

}

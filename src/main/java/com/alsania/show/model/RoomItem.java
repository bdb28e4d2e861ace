/*
 * Builds room records from a JSON array whose key the caller names, reading room, host and visit
 * fields into public fields. A flag picks between two key spellings for four fields, so one parser
 * serves two response layouts.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomItem {

	public int category;
	public int globalPk;
	public int roomId;
	public String maxNum;
	public String memberNum;
	public String totalNum;
	public String mediaUrl;
	public String poster;
	public String title;
	public String greeting;
	public int maxOperator;
	public String levelUrl; // 等级
	public int isDancer;
	// user
	public String avatar;
	public String nickname;
	public int hotValue;
	public int liveStatus;
	public long visitTime;

	/**
	 * listName selects the array, so one object can hold several room lists; an absent or empty
	 * one gives an empty list.
	 */
	public static ArrayList<RoomItem> parseList(JSONObject obj, String listName, boolean isAnchor) {
		ArrayList<RoomItem> items = new ArrayList<RoomItem>();
		JSONArray rooms = obj.optJSONArray(listName);
		if (rooms != null && rooms.length() > 0) {
			for (int index = 0; index < rooms.length(); index++) {
				RoomItem item = new RoomItem();
				JSONObject room = rooms.optJSONObject(index);
				item.roomId = room.optInt("roomid");
				// Only the Android media link is read into mediaUrl.
				item.mediaUrl = room.optString("media_url_android");
				item.title = room.optString("title");
				item.category = room.optInt("category");
				// The counts maxNum, memberNum and totalNum stay strings exactly as sent.
				item.maxNum = room.optString("max_num");
				item.maxOperator = room.optInt("max_operator");
				item.poster = room.optString("poster");
				item.hotValue = room.optInt("hot_value");
				item.globalPk = room.optInt("global_pk");
				// camelCase keys in the anchor list, snake_case otherwise
				if(isAnchor){
					item.liveStatus = room.optInt("liveStatus");
					item.memberNum = room.optString("memberNum");
					item.levelUrl = room.optString("levelUrl");
					item.isDancer = room.optInt("isDancer");
				} else {
					item.liveStatus = room.optInt("live_status");
					item.memberNum = room.optString("member_num");
					item.levelUrl = room.optString("level_url");
					item.isDancer = room.optInt("is_dancer");
				}
				item.totalNum = room.optString("total_num");
				item.avatar = room.optString("avatar");
				item.nickname = room.optString("nickname");
				item.greeting = room.optString("greeting");

				// Scaled by 1000, so a visittime of 1700 becomes 1700000; if the server sends
				// seconds, the field holds milliseconds. A missing key gives 0.
				item.visitTime = room.optLong("visittime") * 1000;
				items.add(item);
			}
		}
		return items;
	}
}

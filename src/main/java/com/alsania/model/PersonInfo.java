/*
 * Reads one member record into a RoomInfo subclass using the inherited fields: "uid" becomes the
 * room id, "username" the name, "avatar" the cover, "gender" the online count, "vip" the seat
 * count and "role" the level.
 */
package com.alsania.model;

import org.json.JSONObject;

public class PersonInfo extends RoomInfo {
	private String calValue;

	public static PersonInfo parse(String response) {
		PersonInfo personInfo = null;
		if (response != null) {
			personInfo = new PersonInfo();
			try {
				JSONObject json_obj_person = new JSONObject(response);
				// A missing or non-numeric "uid" makes parseInt throw. The catch-all swallows it,
				// so non-null text never yields null.
				personInfo.setRoomId(Integer.parseInt(json_obj_person.optString("uid")));
				personInfo.setRoomName(json_obj_person.optString("username"));
				personInfo.setRoomCover(json_obj_person.optString("avatar"));
				personInfo.setOnlineCount(json_obj_person.optInt("gender"));
				personInfo.setCalValue(json_obj_person.optString("cal_value"));
				personInfo.setSeatCount(json_obj_person.optInt("vip"));
				personInfo.setLevel(json_obj_person.optInt("role"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return personInfo;
	}

	public String getCalValue() {
		return calValue;
	}

	public void setCalValue(String calValue) {
		this.calValue = calValue;
	}

}

/*
 * Parses the list of rooms the user manages into a HashMap, giving RoomStatus objects under
 * "manage_rooms" and a count under "manage_room_num". The connection flag and status fields come
 * first, and the data object is read only for status 0.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取管理房间列表请求
 *
 */
public class ManageRoomsResponse extends ResponseParser {

	public ManageRoomsResponse() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? parseResponse(json) : null;
	}

	public static HashMap<Object, Object> parseResponse(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);// 连接失败
		} else {
			map.put("connect", 0);// 连接成功
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
				if (status == null)
					return null;
				int statusCode = Integer.parseInt(status
						.getString("statuscode"));
				String sMessage = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, sMessage);
				if (statusCode == 0) {
					// getJSONObject throws when the data object is missing; the catch then returns
					// the map with neither "manage_rooms" nor "manage_room_num".
					JSONObject data = jsonObject.getJSONObject(DATA_KEY);
					JSONArray manage_rooms = data.optJSONArray("manage_rooms");
                    if (manage_rooms != null && manage_rooms.length() > 0) {
                        ArrayList<RoomStatus> items = new ArrayList<>();
                        for (int index = 0; index < manage_rooms.length(); index++) {
                            JSONObject itemObject = manage_rooms.optJSONObject(index);
                            // Non-object elements and entries RoomStatus.fromJson cannot build are
                            // skipped, so the list may hold fewer rooms than the array.
                            if (itemObject != null) {
                                RoomStatus item = RoomStatus.fromJson(itemObject.toString());
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                        map.put("manage_rooms", items);
                    }

					// The count is taken from its own field, not from the list size, and a missing
					// field reads as 0.
					map.put("manage_room_num", data.optInt("manage_room_num"));


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}

/*
 * Parses the hot activity reply into a HashMap holding a rotation time, a recommendation flag and
 * title, and a list of ActivityBanner objects under "posters". Unlike its sibling parsers,
 * parseResponse here is a private instance method, reachable only through parseMap.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActResponse extends ResponseParser {

	public HotActResponse() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if(json != null){
			return parseResponse(json);
		}else{
			return null;
		}
	}

	private HashMap<Object, Object> parseResponse(String json) {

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
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String sMessage = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, sMessage);
				if (statusCode == 0) {
					JSONObject data = jsonObject.optJSONObject(DATA_KEY);
					if (data != null) {
						// These three values are stored before the posters array is read, so they
						// stay in the map even if that read fails.
						map.put("take_turn_time", data.optInt("take_turn_time"));
						map.put("has_recommend", data.optInt("has_recommend"));
						map.put("recommend_hotact_title", data.optString("recommend_hotact_title"));
						// getJSONArray throws JSONException when "posters" is absent or not an
						// array; the catch below then returns the map without a "posters" entry.
						JSONArray dataArrayJSONArray = data.getJSONArray("posters");
						if (dataArrayJSONArray != null && dataArrayJSONArray.length() > 0) {
							List<ActivityBanner> list = new ArrayList<>();
							 int len = dataArrayJSONArray.length();
							 for (int i = 0; i < len; i++)
							 {
								 // Each element is turned back into text and parsed by
								 // ActivityBanner.fromJson; null results are dropped, so the list
								 // can be shorter than the array.
								 ActivityBanner act = ActivityBanner.fromJson(dataArrayJSONArray.get(i).toString());
								 if (act != null)
									 list.add(act);
							 }
							 map.put("posters", list);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}

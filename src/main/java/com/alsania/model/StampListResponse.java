/*
 * Parses the stamp list reply into a HashMap, keeping the stamp array as raw JSON text under
 * "stamp_list" rather than as parsed objects.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.utils.DebugLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampListResponse extends ResponseParser {

	public StampListResponse() {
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
					// The data object is found by the literal key "data" and read with
					// getJSONObject, so a missing one throws and the map returns with only the
					// connection flag and status entries.
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray stamp_List = data.optJSONArray("stamp_list");

					// The whole data object's text goes to DebugLog.logMessage on every reply with
					// status 0.
					DebugLog.logMessage(data.toString());

					if(stamp_List!= null && stamp_List.length() > 0){

						// Readers get a string and must parse it themselves; an absent or empty
						// array leaves the key out.
						map.put("stamp_list",stamp_List.toString());
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}

/*
 * Parses a reward-list response into a map with the "connect" flag, the status code and the
 * message. When the status code is zero it also adds a "rewardlist" of GiftInfo built by
 * GiftInfo.parseList. It handles "fail" and exceptions the same way as the other map parsers.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.GiftInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardListParser extends ResponseParser {

	public RewardListParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if (json != null) {
			return parseRewards(json);
		}

		return null;
	}

	public static HashMap<Object, Object> parseRewards(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// "fail" sets connect to 1 and skips all JSON parsing.
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject mainObject = new JSONObject(json);
				JSONObject jsonObject = mainObject.getJSONObject(STATUS_KEY);
				if (jsonObject == null) {
					return null;
				}
				int code = Integer.parseInt(jsonObject.getString("statuscode"));
				String msg = jsonObject.getString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, msg);
				if (code == 0) {
					// getJSONObject throws when the data object is absent. The exception is caught
					// below, leaving the map with only the connect and status entries.
					JSONObject dataObject = mainObject.getJSONObject(DATA_KEY);
					JSONArray myArmyArray = dataObject.optJSONArray("CustArmyGroupRewardlist");
					if(myArmyArray !=null && myArmyArray.length() >0){
						ArrayList<GiftInfo> list = new ArrayList<GiftInfo>();
						list = GiftInfo.parseList(myArmyArray);
						map.put("rewardlist", list);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}

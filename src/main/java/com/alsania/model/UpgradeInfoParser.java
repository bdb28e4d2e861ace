/*
 * Parses an upgrade-check response into a map with the "connect" flag, the status code and the
 * message. When the status code is zero it adds the list that UpdateInfo.parseList builds from the
 * "upgradeInfo" entry of the data object.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfoParser extends ResponseParser {

	public UpgradeInfoParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if (json != null) {
			return parseUpgradeInfo(json);
		}

		return null;
	}

	public static HashMap<Object, Object> parseUpgradeInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				// This parser uses opt accessors, so a missing status object makes it return null
				// instead of throwing. The "upgradeInfo" key is added only when the data object
				// holds that entry.
				JSONObject jsonObject = object.optJSONObject(STATUS_KEY);
				if (jsonObject == null) {
					return null;
				}
				int code = Integer.parseInt(jsonObject.optString("statuscode"));
				String msg = jsonObject.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, msg);
				if (code == 0) {
					JSONObject dataObject = object.optJSONObject(DATA_KEY);
					if(dataObject != null && dataObject.has("upgradeInfo")){
						ArrayList<UpdateInfo> list = UpdateInfo.parseList(dataObject, "upgradeInfo");
						map.put("upgradeInfo", list);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}

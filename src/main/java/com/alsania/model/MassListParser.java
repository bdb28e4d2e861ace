/*
 * Turns a server response string into a result map holding a "connect" flag, the status code and
 * message, and, when the status code is zero, a list of ArmyMassInfo under "masslist". parseMap is
 * the ResponseParser hook that parse calls after storing json. parseMassList can also be called
 * directly with a string.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ArmyMassInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassListParser extends ResponseParser {

	/**
	 * Response type 2 makes the base parse route to parseMap and return a map.
	 */
	public MassListParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if (json != null) {
			return parseMassList(json);
		}

		return null;
	}

	/**
	 * The literal "fail" marks a failed connection and sets connect to 1; anything else sets
	 * connect to 0 and is then parsed. A JSON error after that point is printed, and the map is
	 * still returned with whatever keys were added so far. json must not be null here.
	 */
	public static HashMap<Object, Object> parseMassList(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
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
					JSONObject dataObject = mainObject.optJSONObject(DATA_KEY);
					if (dataObject != null) {
						JSONArray myArmyArray = dataObject.optJSONArray("massDynamicList");
						// The list key is put only when the array has at least one element, so
						// callers find no "masslist" key rather than an empty list.
						if(myArmyArray !=null && myArmyArray.length() >0){
							ArrayList<ArmyMassInfo> list = new ArrayList<ArmyMassInfo>();
							for(int i =0;i<myArmyArray.length();i++){
								JSONObject object = myArmyArray.optJSONObject(i);
								// Entries that are not objects are skipped, so the list can be
								// shorter than the array.
								if (object == null) {
									continue;
								}
								ArmyMassInfo armyMassInfo = new ArmyMassInfo();
								armyMassInfo.setRoomId(object.optInt("roomId"));
								armyMassInfo.setArmyGroupId(object.optInt("armyGroupId"));
								armyMassInfo.setSubType(object.optInt("subType"));
								armyMassInfo.setType(object.optInt("type"));
								armyMassInfo.setMassDate(object.optLong("massDate"));
								armyMassInfo.setNickName(object.optString("nickName"));
								armyMassInfo.setTitle(object.optString("title"));
								armyMassInfo.setManagerNickName(object.optString("managerNickName"));
								armyMassInfo.setMessage(object.optString("message"));
								armyMassInfo.setAvatar(object.optString("avatar"));
								armyMassInfo.setArmyName(object.optString("armyName"));
								list.add(armyMassInfo);
							}
							map.put("masslist", list);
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

/*
 * Parses a response into lists of UserProfile. On status 0, each vehicle_props entry becomes a
 * UserProfile stored under "tag", and an optional ward_props array becomes another list under
 * "wardPropsBean". Fields go through UserProfile setters whose names differ from the JSON keys, so
 * the setter calls below are the only record of which key each one carries. A "fail" body sets
 * connect to 1 and skips everything else.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.UserProfile;

public class VehiclePropsParser extends ResponseParser {

	public VehiclePropsParser() {
		super(2);
	}

	public static HashMap<Object, Object> parseVehicleProps(String dataJson) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (dataJson.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject root = new JSONObject(dataJson);
				JSONObject status = root.getJSONObject(STATUS_KEY);
				if (status == null) {
					return null;
				}
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, message);
				if (statusCode == 0) {
					JSONObject data = root.getJSONObject(DATA_KEY);
					// getJSONArray throws when vehicle_props is absent or not an array. The
					// JSONException is caught, so the map then holds only connect and status, and
					// ward_props is never read.
					JSONArray jsVehicleProps = data.getJSONArray("vehicle_props");
					ArrayList<UserProfile> vehiclePropsBeans = new ArrayList<UserProfile>();
					if (jsVehicleProps != null && jsVehicleProps.length() > 0) {
						for (int i = 0; i < jsVehicleProps.length(); i++) {
							// getJSONObject throws on an entry that is not an object, which
							// likewise ends parsing for the whole response.
							JSONObject obj = jsVehicleProps.getJSONObject(i);
							UserProfile bean = new UserProfile();
							// For example, an entry with renew_price 30 and remain 5 yields coins
							// 30 and age 5; keys missing from the entry give 0 or an empty string.
							bean.setFans(obj.optInt("admin_pid"));
							bean.setScore(obj.optInt("renew_pid"));
							bean.setHobby(obj.optString("descr"));
							bean.setBirthday(obj.optString("duration"));
							bean.setSignature(obj.optString("pic_url"));
							bean.setCity(obj.optString("name"));
							bean.setCoins(obj.optInt("renew_price"));
							bean.setAge(obj.optInt("remain"));
							bean.setIntro(obj.optString("small_url"));
							bean.setVisits(obj.optInt("status"));
							bean.setVip(obj.optInt("discount"));

							if (bean != null)
								vehiclePropsBeans.add(bean);

						}
						// tag is set only when vehicle_props has at least one entry.
						map.put("tag", vehiclePropsBeans);
					}
					// has() makes ward_props optional, but when present it must be an array or
					// getJSONArray throws.
					if (data.has("ward_props")) {
						JSONArray jsWardProps = data.getJSONArray("ward_props");
						ArrayList<UserProfile> wardPropsBeans = new ArrayList<UserProfile>();
						if (jsWardProps != null && jsWardProps.length() > 0) {
							ArrayList<UserProfile> wardProps = new ArrayList<UserProfile>();
							for (int j = 0; j < jsWardProps.length(); j++) {
								JSONObject ward = jsWardProps.optJSONObject(j);
								UserProfile wardBean = new UserProfile();
								wardBean.setFans(ward.optInt("admin_pid"));
								wardBean.setFollow(ward.optInt("price"));
								wardBean.setCity(ward.optString("name"));
								wardBean.setSignature(ward.optString("pic_url"));
								wardBean.setJob(ward.optString("anchor_avatar"));
								wardBean.setBirthday(ward.optString("duration"));
								wardBean.setHobby(ward.optString("desc"));
								wardBean.setAge(ward.optInt("remain"));
								wardBean.setGender(ward.optInt("roomid"));
								wardBean.setScore(ward.optInt("renew_pid"));
								wardBean.setCoins(ward.optInt("renew_price"));
								wardBean.setVisits(ward.optInt("status"));
								wardBean.setSchool(ward.optString("anchor_nickname"));
								wardBean.setIntro(ward.optString("small_url"));

								wardProps.add(wardBean);

								if (wardBean != null)
									wardPropsBeans.add(wardBean);
							}
						}
						// wardPropsBean is stored only when at least one ward entry was parsed.
						if (wardPropsBeans != null && wardPropsBeans.size() > 0) {
							map.put("wardPropsBean", wardPropsBeans);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? parseVehicleProps(json) : null;
	}
}

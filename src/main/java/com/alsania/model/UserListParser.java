/*
 * Parses a user-list response whose data object may carry four arrays: user, userM, userW and
 * userA. Each is turned into a list of UserInfo4 via UserInfo4.parse and stored under the same
 * key. A "fail" body sets connect to 1; otherwise connect is 0 and the status code and message are
 * stored before any list.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;

public class UserListParser extends ResponseParser {

	public UserListParser() {
		super(2);
	}

	public static HashMap<Object, Object> parseUsers(String dataJson) {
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
				// Lists are read only for status 0; any other code leaves just connect and status
				// in the map.
				if (statusCode == 0) {
					// getJSONObject throws on a missing data object, and the catch then returns
					// the map with status entries only.
					JSONObject data = root.getJSONObject(DATA_KEY);
					JSONArray array = data.optJSONArray("user");
					// A missing or empty array leaves its key out of the map, so callers must
					// check for each key.
					if (array != null && array.length() > 0) {
						ArrayList<UserInfo4> usersList = new ArrayList<UserInfo4>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.optJSONObject(i);
							// Entries that are not JSON objects, and users for which
							// UserInfo4.parse returns null, are skipped, so a list can be shorter
							// than its array.
							if (user != null) {
								UserInfo4 userInfo = UserInfo4.parse(user.toString());
								if (userInfo != null) {
									usersList.add(userInfo);
								}
							}
						}
						map.put("user", usersList);
					}

					// The same array variable is reused for each remaining key, and each is
					// handled exactly like user.
					array = data.optJSONArray("userM");
					if (array != null && array.length() > 0) {
						ArrayList<UserInfo4> usersMList = new ArrayList<UserInfo4>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.optJSONObject(i);
							if (user != null) {
								UserInfo4 userInfo = UserInfo4.parse(user.toString());
								if (userInfo != null) {
									usersMList.add(userInfo);
								}
							}
						}
						map.put("userM", usersMList);
					}

					array = data.optJSONArray("userW");
					if (array != null && array.length() > 0) {
						ArrayList<UserInfo4> usersWList = new ArrayList<UserInfo4>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.optJSONObject(i);
							if (user != null) {
								UserInfo4 userInfo = UserInfo4.parse(user.toString());
								if (userInfo != null) {
									usersWList.add(userInfo);
								}

							}
						}
						map.put("userW", usersWList);
					}
					array = data.optJSONArray("userA");
					if (array != null && array.length() > 0) {
						ArrayList<UserInfo4> usersAList = new ArrayList<UserInfo4>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.optJSONObject(i);
							if (user != null) {
								UserInfo4 userInfo = UserInfo4.parse(user.toString());
								if (userInfo != null) {
									usersAList.add(userInfo);
								}
							}
						}
						map.put("userA", usersAList);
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
		return json != null ? parseUsers(json) : null;
	}
}

/*
 * Parses a ward-props response into two levels. Each ward_props entry becomes a PagedList
 * describing an anchor (avatar, nickname, fuid, room id), and its inner ward array becomes
 * UserProfile items on that PagedList. On status 0, the list of PagedList objects goes under
 * "wardPropsBean". A "fail" body sets connect to 1; otherwise connect is 0, and the status code
 * and message are stored before the lists.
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

public class WardPropsParser extends ResponseParser {

	public WardPropsParser() {
		super(2);
	}

	public static HashMap<Object, Object> parseWardProps(String dataJson) {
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
					// getJSONObject throws on a missing data object, so the catch returns the map
					// with status entries only.
					JSONObject data = root.getJSONObject(DATA_KEY);
					if (data.has("ward_props")) {
						JSONArray content = data.optJSONArray("ward_props");
						if (content != null && content.length() > 0) {
							ArrayList<PagedList> wardProps = new ArrayList<PagedList>();
							for (int i = 0; i < content.length(); i++) {
								JSONObject wardProp = content.optJSONObject(i);
								PagedList language = new PagedList();
								language.setUrl(wardProp.optString("anchor_avatar"));
								language.setTitle(wardProp.optString("anchor_nickname"));
								// fuid and roomid are carried through the page and total setters,
								// and more is always false here.
								language.setPage(wardProp.optInt("fuid"));
								language.setTotal(wardProp.optInt("roomid"));
								language.setMore(false);

								JSONArray wardProps_inner_array = wardProp.optJSONArray("ward");
								ArrayList<UserProfile> wardInfos = new ArrayList<UserProfile>();
								// setItems is called only when the inner ward array has entries,
								// so an anchor with no wards keeps whatever items a new PagedList
								// starts with.
								if (wardProps_inner_array != null && wardProps_inner_array.length() > 0) {
									for (int k = 0; k < wardProps_inner_array.length(); k++) {
										JSONObject ward = wardProps_inner_array.optJSONObject(k);
										UserProfile wardBean = new UserProfile();
										// Each ward maps its keys to the same UserProfile setters
										// as the ward_props handling in VehiclePropsParser, e.g.
										// renew_price 30 becomes coins 30.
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
										wardInfos.add(wardBean);
									}
									language.setItems(wardInfos);
								}

								wardProps.add(language);
							}
							// The key is set only for a non-empty ward_props array.
							if (wardProps != null && wardProps.size() > 0) {
								map.put("wardPropsBean", wardProps);
							}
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
		return json != null ? parseWardProps(json) : null;
	}
}

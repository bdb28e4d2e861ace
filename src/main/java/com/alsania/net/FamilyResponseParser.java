/*
 * Turns JSON response bodies into loosely typed maps for family, wealth, sign-in, banner, auction
 * and share screens. Every public method is static and builds its own map, so calls share no state
 * and can run in any order. Each one checks for "fail", parses the root object, and reads the
 * status object's statuscode and message into the ApiEndpoints keys. Only when that code is 0 does
 * it read the data object, either copying scalar fields or turning arrays into model lists through
 * the models' own fromJson or parse methods. Two patterns exist. Most methods skip parsing after
 * "fail" and catch only JSONException. parseSignInRewards, parseHobbies and parseHomeBanners
 * always parse and catch every Exception.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alsania.model.ShopItem;
import com.alsania.model.ActivityItem2;
import com.alsania.model.FamilyInfo;
import com.alsania.model.HomeBanner;
import com.alsania.model.MoneyRecord;
import com.alsania.model.WeekDay;
import com.alsania.model.PersonInfo;
import com.alsania.model.FamilyMessage;
import com.alsania.model.PersonInfo;
import com.alsania.model.PersonInfo;

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Each parser takes a raw response body, or the string "fail", and returns a map. The map always
 * holds "connect" (1 for "fail", otherwise 0). It also holds the status code and message once the
 * status object is read, and payload keys only when statuscode is 0. If parsing throws partway,
 * the map keeps whatever was put before the exception.
 */
@SuppressWarnings("unchecked")
public class FamilyResponseParser {
	/**
	 * Reads a prop object and a list of person records from one response. The prop becomes a
	 * ShopItem, and each person becomes a MoneyRecord built from fuid, nickname, valid, unit and
	 * avatar, in that positional order.
	 */
	public static HashMap<Object, Object> parsePersonsWithProp(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// json must not be null, since equals is called on it directly. On "fail" nothing but
		// "connect" is put.
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				// A body that is not a JSON object makes the constructor throw JSONException,
				// which the catch prints. The map then holds only "connect" = 0 and no status
				// code.
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				// A missing or non-numeric statuscode makes parseInt throw NumberFormatException.
				// The catch here covers only JSONException, so that exception reaches the caller.
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				// Payload is read only for code 0, so any other code leaves connect, code and
				// message, which is how callers see an error the server reported. Example: a
				// statuscode of 0 given as a number or as the string "0" reaches optString as "0"
				// and parses to 0.
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// The prop is stored before persons is read. If "persons" is absent,
					// getJSONArray throws and the map keeps "prop" without "persons".
					ShopItem shopItem = ShopItem.fromJson(data.getJSONObject(
							"prop").toString());
					map.put("prop", shopItem);
					JSONArray persons = data.getJSONArray("persons");
					// "persons" is put only for a non-empty array, so callers must check for the
					// key rather than expect an empty list.
					if (persons != null && persons.length() > 0) {
						List<MoneyRecord> result = new ArrayList<MoneyRecord>();
						int length = persons.length();
						// Each element must be a JSON object, because getJSONObject throws on
						// anything else. "persons" is put only after the loop, so one bad element
						// loses the whole list. Missing per-person fields fall back to 0 or "".
						for (int i = 0; i < length; i++) {
							JSONObject object = persons.getJSONObject(i);
							MoneyRecord mr = new MoneyRecord(object
									.optInt("fuid"), object
									.optString("nickname"), object
									.optInt("valid"), object
									.optString("unit"), object
									.optString("avatar"));
							result.add(mr);
						}
						map.put("persons", result);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Builds a ranking list in which each user becomes a MoneyRecord from uid and wealthvalue
	 * alone, through the two-argument constructor. Like parsePersonsWithProp, it skips parsing
	 * after "fail" and catches only JSONException, so a non-numeric statuscode reaches the caller
	 * as NumberFormatException.
	 */
	public static HashMap<Object, Object> parseWealthUsers(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// The server array is "users", but the result is stored under "persons", the
					// same key parsePersonsWithProp uses.
					JSONArray users = data.getJSONArray("users");
					if (users != null && users.length() > 0) {
						List<MoneyRecord> result = new ArrayList<MoneyRecord>();
						int length = users.length();
						for (int i = 0; i < length; i++) {
							JSONObject object = users.getJSONObject(i);
							MoneyRecord mr = new MoneyRecord(object
									.optInt("uid"), object
									.optInt("wealthvalue"));
							result.add(mr);
						}
						map.put("persons", result);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Reads a sign-in count and two reward lists. Unlike the parsers above, the try block sits
	 * outside the "fail" check and catches every Exception, so no failure escapes to the caller.
	 */
	public static HashMap<Object, Object> parseSignInRewards(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
		}
		// Parsing runs even after "fail". new JSONObject("fail") throws, and the broad catch
		// leaves a map holding only "connect" = 1.
		try {
			JSONObject object = new JSONObject(json);
			JSONObject status = object.getJSONObject(statusKey);
			if (status == null) {
				return null;
			}
			// Because the catch takes any Exception, a bad statuscode here is swallowed rather
			// than thrown to the caller.
			int code = Integer.parseInt(status.optString("statuscode"));
			String message = status.optString("message");
			map.put(ApiEndpoints.statusCodeKey, code);
			map.put(ApiEndpoints.messageKey, message);
			if (code == 0) {
				JSONObject data = object.getJSONObject(dataKey);
				// The server field "days" is stored under "day".
				map.put("day", data.optInt("days"));
				JSONArray rewards = data.optJSONArray("rewards");
				if (rewards != null && rewards.length() > 0) {
					List<WeekDay>  result   = new ArrayList<>(rewards.length());
					// Fields are copied by name: rewardid to id, category to dayType, icon to name
					// and value to count. A non-object element makes getJSONObject throw. The
					// catch then skips the rest, so neither "rewards" nor "extra_rewards" is put.
					for (int i = 0; i < rewards.length(); i++) {
						JSONObject object2 = rewards.getJSONObject(i);
						WeekDay weekDay = new WeekDay();
						weekDay.id = object2.optInt("rewardid");
						weekDay.dayType = object2.optInt("category");
						weekDay.name = object2.optString("icon");
						weekDay.count = object2.optInt("value");
						result.add(weekDay);
					}
					map.put("rewards", result);
				}
				// extra_rewards is mapped field for field like rewards. Both are read with
				// optJSONArray, so either may be absent without affecting the other.
				JSONArray extraRewards = data.optJSONArray("extra_rewards");
				if (extraRewards != null && extraRewards.length() > 0) {
					List<WeekDay>  result   = new ArrayList<>(extraRewards.length());
					for (int i = 0; i < extraRewards.length(); i++) {
						JSONObject object2 = extraRewards.getJSONObject(i);
						WeekDay weekDay = new WeekDay();
						weekDay.id = object2.optInt("rewardid");
						weekDay.dayType = object2.optInt("category");
						weekDay.name = object2.optString("icon");
						weekDay.count = object2.optInt("value");
						result.add(weekDay);
					}
					map.put("extra_rewards", result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}


	/**
	 * Like parseSignInRewards, this also parses after "fail", and any exception is caught and
	 * printed.
	 */
	public static HashMap<Object, Object> parseHobbies(String json) {
		// Collects the "title" of each tag object into a list of strings stored under "hobby".
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
		}
		try {
			JSONObject jsonParent = new JSONObject(json);
			JSONObject status = jsonParent.getJSONObject(statusKey);
			if (status == null)
				return null;
			int code = Integer.parseInt(status.optString("statuscode"));
			String message = status.optString("message");
			map.put(ApiEndpoints.statusCodeKey, code);
			map.put(ApiEndpoints.messageKey, message);
			if (code == 0) {
				JSONObject data = jsonParent.getJSONObject(dataKey);
				JSONArray tags = data.optJSONArray("tags");
				// The list is built even when empty, but "hobby" is put only when tags has at
				// least one entry.
				List<String> resultList = new ArrayList<String>();
				if (tags != null && tags.length() > 0) {
					// Each tag must be a JSON object. Otherwise getJSONObject throws, and because
					// "hobby" is put after the loop, the catch leaves no hobby list at all. A tag
					// without "title" adds "".
					for (int i = 0; i < tags.length(); i++) {
						JSONObject object = tags.getJSONObject(i);
						resultList.add(object.optString("title"));
					}
					map.put("hobby", resultList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads two lists from one response: poster activities under "posters" and filtered ad banners
	 * under "walls". It is the only parser here that looks up the status object with optJSONObject
	 * rather than getJSONObject.
	 */
	public static HashMap<Object, Object> parseHomeBanners(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
		}
		// Runs after "fail" as well. The JSONObject constructor throws, and only "connect" remains
		// in the map.
		try {
			JSONObject objectRoot = new JSONObject(json);
			// optJSONObject yields null when "status" is absent, and the method then returns null
			// instead of a map, so callers must handle null.
			JSONObject status = objectRoot.optJSONObject(statusKey);
			if (status == null)
				return null;
			int code = Integer.parseInt(status.optString("statuscode"));
			String message = status.optString("message");
			map.put(ApiEndpoints.statusCodeKey, code);
			map.put(ApiEndpoints.messageKey, message);
			if (code == 0) {
				// getJSONObject throws when the data object is missing. The catch then leaves the
				// map with only connect, code and message.
				JSONObject object = objectRoot.getJSONObject(dataKey);
				JSONArray activitiesArray = object.optJSONArray("posters");
				if (activitiesArray != null && activitiesArray.length() > 0) {
					List<ActivityItem2> activities = new ArrayList<ActivityItem2>();
					int length = activitiesArray.length();
					for (int i = 0; i < length; i++) {
						// optJSONObject(i) returns null for a non-object element, and toString
						// then throws NullPointerException. The catch takes it, so "posters" is
						// not put and "ads" is never read.
						ActivityItem2 activity = ActivityItem2
								.fromJson(activitiesArray.optJSONObject(i)
										.toString());
						// Null results from ActivityItem2.fromJson are skipped. The posters list
						// can therefore be shorter than the array, and it is stored as an empty
						// list when every entry yields null.
						if (activity != null)
							activities.add(activity);
					}
					map.put("posters", activities);
				}
				JSONArray ads = object.optJSONArray("ads");
				List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
				if (ads != null && ads.length() > 0) {
					for (int i = 0; i < ads.length(); i++) {
						// A non-object element in ads throws here. The catch then leaves "posters"
						// in the map but never puts "walls".
						JSONObject ad = ads.getJSONObject(i);
						// Arguments are passed by position as descr, status, code, icon, title and
						// product_id, so they must keep the constructor's parameter order.
						// Example: three ads whose banners report getType() values of 101, 105 and
						// 122 leave the first and third in bannerList, in server order.
						HomeBanner banner = new HomeBanner(
								ad.optString("descr"), ad.optInt("status"),
								ad.optInt("code"), ad.optString("icon"),
								ad.optString("title"), ad.optInt("product_id"));
						// Only banners whose getType() is 101, 106 or 122 are kept; all others are
						// dropped.
						if (banner.getType() == 101 || banner.getType() == 106
								|| banner.getType() == 122) {
							bannerList.add(banner);
						}
					}
					// "walls" is put whenever ads is non-empty, even if the filter kept none, so
					// it can be an empty list.
					map.put("walls", bannerList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Copies the auction's scalar fields into the map and the rate texts into a String array. Only
	 * JSONException is caught, so a non-numeric statuscode reaches the caller as
	 * NumberFormatException.
	 */
	public static HashMap<Object, Object> parseAuctionInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// Absent numbers become 0 and absent strings become "", so all these keys are
					// present once the data object has been read.
					map.put("cost", data.optInt("cost"));
					// duration and the two timestamps are stored as Long while cost and auctor are
					// Integer, so callers must cast each key to its own boxed type.
					map.put("duration", data.optLong("duration"));
					map.put("start_dt", data.optLong("start_dt"));
					map.put("end_dt", data.optLong("end_dt"));
					map.put("auctor", data.optInt("auctor"));
					map.put("auctor_avatar", data.optString("auctor_avatar"));
					map.put("auctor_nickname",
							data.optString("auctor_nickname"));
					// A missing "rate" array throws here, after the auction fields above are
					// already in the map.
					JSONArray rate = data.getJSONArray("rate");
					if (rate != null && rate.length() > 0) {
						// times keeps the server order, one entry per rate object. An object
						// without "rate" gives "".
						String[] times = new String[rate.length()];
						int length = rate.length();
						for (int i = 0; i < length; i++) {
							JSONObject object = rate.getJSONObject(i);
							times[i] = object.optString("rate");
						}
						// Example: rate [{"rate":"1.5"},{}] gives times {"1.5", ""}. An empty rate
						// array leaves "rate" out of the map, so callers must check for the key.
						map.put("rate", times);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Reads the caller's family membership fields, then the activities of the first poster group,
	 * and stores them under "posters".
	 */
	public static HashMap<Object, Object> parseFamilyDetail(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					map.put("family_name", data.optString("family_name"));
					// is_family_member, family_id, family_status and my_class are stored as
					// Integer and default to 0 when absent. family_name defaults to "".
					map.put("is_family_member",data.optInt("is_family_member"));
					map.put("family_id", data.optInt("family_id"));
					map.put("family_status", data.optInt("family_status"));
					map.put("my_class", data.optInt("my_class"));
					
					// A missing "familyposters" throws, but the family fields above stay in the
					// map.
					JSONArray familyPosters = data
							.getJSONArray("familyposters");
					if (familyPosters != null && familyPosters.length() > 0) {
						// Only the first poster group's "content" is read, and any further groups
						// are ignored.
						JSONArray contents = familyPosters.getJSONObject(0)
								.getJSONArray("content");
						// Reaching this line means the first group held a content array, because a
						// missing one made the previous statement throw and left "posters" unset.
						// An empty content array still stores an empty list.
						List<ActivityItem2> activities = new ArrayList<ActivityItem2>();
						int length = contents.length();
						for (int i = 0; i < length; i++) {
							ActivityItem2 activity = ActivityItem2
									.fromJson(contents.getJSONObject(i)
											.toString());
							if (activity != null)
								activities.add(activity);
						}
						map.put("posters", activities);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Stores the result of FamilyInfo.parse under "familyinfo" without the null check the list
	 * parsers apply. The key can therefore map to null when parse returns null.
	 */
	public static HashMap<Object, Object> parseFamilyInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// FamilyInfo.parse receives the whole data object, not a nested field.
					FamilyInfo familyInfo = FamilyInfo.parse(data.toString());
					map.put("familyinfo", familyInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Stores two fields from the data object: family_class as an Integer and upgrade_desc as a
	 * String, which default to 0 and "" when absent.
	 */
	public static HashMap<Object, Object> parseFamilyUpgrade(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					map.put("family_class", data.optInt("family_class"));
					map.put("upgrade_desc", data.optString("upgrade_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Builds a list of PersonInfo from the "persons" array and stores it under "members", along
	 * with the Integer my_class.
	 */
	public static HashMap<Object, Object> parseFamilyMembers(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// my_class is stored before persons is read, so it survives a missing
					// "persons" array.
					map.put("my_class", data.optInt("my_class"));
					JSONArray persons = data.getJSONArray("persons");
					if (persons != null && persons.length() > 0) {
						List<PersonInfo> result = new ArrayList<PersonInfo>();
						int length = persons.length();
						for (int i = 0; i < length; i++) {
							// get(i) accepts an element of any JSON type. Its text goes to
							// fromJson, and entries for which fromJson returns null are skipped.
							PersonInfo member = PersonInfo
									.parse(persons.get(i).toString());
							// Because the null check drops entries, members can be shorter than
							// persons. An array whose every entry parses to null still stores an
							// empty list under "members".
							if (member != null)
								result.add(member);
						}
						map.put("members", result);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Builds a list of FamilyInfo from the "family" array and stores it under "familys". Only
	 * JSONException is caught, as in the other list parsers that skip "fail".
	 */
	public static HashMap<Object, Object> parseFamilyList(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// getJSONArray throws when "family" is absent, so a code-0 response without it
					// holds only connect, code and message.
					JSONArray familys = data.getJSONArray("family");
					if (familys != null && familys.length() > 0) {
						List<FamilyInfo> result = new ArrayList<FamilyInfo>();
						// A non-object element makes getJSONObject throw. Since "familys" is put
						// only after the loop, that loses the whole list.
						int length = familys.length();
						for (int i = 0; i < length; i++) {
							// Entries that FamilyInfo.parse returns as null are left out, so the
							// list can be shorter than the array.
							FamilyInfo familyInfo = FamilyInfo.parse(familys
									.getJSONObject(i).toString());
							if (familyInfo != null)
								result.add(familyInfo);
						}
						map.put("familys", result);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Follows the same flow as parseFamilyList, but reads the families from the first entry of
	 * "board" and stores them under the same "familys" key.
	 */
	public static HashMap<Object, Object> parseFamilyBoardList(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// Only the families of the first board entry are read. An empty or missing
					// "board" throws, and "familys" is then not put.
					JSONArray familys = data.getJSONArray("board")
							.getJSONObject(0).getJSONArray("families");
					if (familys != null && familys.length() > 0) {
						List<FamilyInfo> result = new ArrayList<FamilyInfo>();
						int length = familys.length();
						for (int i = 0; i < length; i++) {
							// As in parseFamilyList, a non-object element throws and no "familys"
							// list is stored.
							FamilyInfo familyInfo = FamilyInfo.parse(familys
									.getJSONObject(i).toString());
							if (familyInfo != null)
								result.add(familyInfo);
						}
						map.put("familys", result);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Copies the family profile into flat keys. The URLs, names and introduction are stored as
	 * Strings, and family_id, status, family_owner_id and family_verify_result as Integers.
	 */
	public static HashMap<Object, Object> parseFamilyProfile(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// Every profile field uses opt*, so absent fields become "" or 0 rather than
					// raising an exception.
					map.put("url", data.optString("url"));
					map.put("family_name", data.optString("family_name"));
					map.put("family_owner_name",
							data.optString("family_owner_name"));
					map.put("family_image_url",
							data.optString("family_image_url"));
					map.put("family_medal_imgurl",data.optString("family_medal_imgurl"));
					map.put("family_introduction", data.optString("family_introduction"));
					map.put("family_id", data.optInt("family_id"));
					// The data object's own "status" field goes under the literal key "status",
					// kept apart from the statuscode stored earlier under
					// ApiEndpoints.statusCodeKey.
					map.put("status", data.optInt("status"));
					map.put("family_owner_id", data.optInt("family_owner_id"));
					map.put("family_verify_result", data.optInt("family_verify_result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Turns each applicant entry into a FamilyMessage through FamilyMessage.fromJson and skips
	 * null results.
	 */
	public static HashMap<Object, Object> parseApplicants(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// The JSON field is "applicant", but the result is stored under "messages".
					JSONArray application = data.getJSONArray("applicant");
					if (application != null && application.length() > 0) {
						List<FamilyMessage> result = new ArrayList<FamilyMessage>();
						int length = application.length();
						for (int i = 0; i < length; i++) {
							// The local is named message2 because Java does not allow a nested
							// block to redeclare message, which already holds the status text in
							// this scope.
							FamilyMessage message2 = FamilyMessage
									.fromJson(application.getJSONObject(i).toString());
							if (message2 != null)
								result.add(message2);
						}
						map.put("messages", result);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	
	/**
	 * Stores the share link field and the raw persons array.
	 */
	public static HashMap<Object, Object> parseShareInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsonParent = new JSONObject(json);
				JSONObject status = jsonParent.getJSONObject(statusKey);
				if (status == null)
					return null;
				int code = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, message);
				if (code == 0) {
					JSONObject data = jsonParent.getJSONObject(dataKey);
					// The server field "share_2dcode_url" is stored under the shorter key
					// "2dcode_url".
					map.put("2dcode_url", data.optString("share_2dcode_url"));
					// optJSONArray returns null when "persons" is absent. Unlike
					// parsePersonsWithProp, a missing array therefore throws nothing and leaves
					// "2dcode_url" as the only payload key.
					JSONArray persons = data.optJSONArray("persons");
					if (persons != null && persons.length() > 0) {
						// persons is stored as the raw JSONArray, not converted to model objects,
						// so callers read its elements with the org.json API.
						map.put("persons", persons);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}

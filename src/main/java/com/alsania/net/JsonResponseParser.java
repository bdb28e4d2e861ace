/*
 * Turns raw server reply strings into HashMaps that callers read by string key. Most parsers
 * follow one path: the literal reply "fail" yields only connect=1. Any other reply sets connect=0,
 * parses the JSON and copies statuscode and message from the object under statusKey. Only when
 * statuscode is 0 do they read the object under dataKey into model objects or plain values. The
 * model classes' own fromJson or parse methods build each object from the re-serialised text of
 * one JSON object. A JSONException is printed and swallowed, so the caller gets whatever the map
 * held when parsing stopped; parseContestDetail instead delegates to
 * HomeResponseParser.parseDataResponse.
 */
package com.alsania.net;
import com.alsania.model.ActMember;
import com.alsania.model.ActivityDetail;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alsania.model.MediaInfo;
import com.alsania.model.Medal;


/**
 * The class holds only static parsers and the two shared key fields, so callers use it without
 * creating an instance.
 */
@SuppressWarnings("unchecked")
public class JsonResponseParser {
	/**
	 * These keys are public, static and not final, so changing either one changes how every parser
	 * in this class, and in the other ResponseParser classes that import them, reads replies.
	 */
	public static String statusKey = "status";
	public static String dataKey = "data";

	/**
	 * Reads a reply whose data object describes one member. On success the map holds connect, the
	 * status code and message under the ApiEndpoints keys, and an ActMember under "user".
	 */
	public static HashMap<Object, Object> parseUser(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// The exact string "fail" marks a request that never produced a reply, so connect=1 is the
		// only entry and no JSON is parsed.
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				// In org.json, getJSONObject throws JSONException when the key is absent or not an
				// object. A reply without a status object therefore ends in the catch below, and
				// the map comes back holding only connect=0.
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					// optString returns "" for a missing statuscode, and parseInt("") throws
					// NumberFormatException, which the JSONException handler below does not catch,
					// so it reaches the caller.
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					// Any non-zero code leaves the map with just connect, statuscode and message,
					// so callers can show the message without looking for payload keys.
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if (data != null) {
							// The data object is turned back into text and handed to
							// ActMember.fromJson, which does the field-level parsing.
							ActMember user = com.alsania.model.ActMember.fromJson(data.toString());
							map.put("user", user);
						}
					}
				}

			} catch (JSONException e) {
				// Entries put before the exception stay in the map, so for example a status of 0
				// with no data object still returns connect, statuscode and message.
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads one media item together with its message count and first comments, all taken from the
	 * same data object.
	 */
	public static HashMap<Object, Object> parseMediaAndMessages(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if(data != null){
							// MediaInfo is built from the whole data object, so the msgnum and
							// comment fields below are read from that object a second time.
							com.alsania.model.MediaInfo media = com.alsania.model.MediaInfo.fromJson(data.toString());
							map.put("mediainfo", media);
						}
						// isNull is true for a missing key or a JSON null, so "number" is only
						// stored when msgnum is present; a value of "12" becomes the Integer 12.
						if (!data.isNull("msgnum")) {
							map.put("number", Integer.parseInt(data.optString("msgnum")));
						}
						// A data object without a "comment" array throws here, after "mediainfo"
						// and "number" are already stored, so the caller gets those two entries
						// without "messages".
						JSONArray array = data.getJSONArray("comment");
						if(array  != null && array.length() >0){
							List<com.alsania.model.Comment> list = new ArrayList<com.alsania.model.Comment>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Comment comment = com.alsania.model.Comment.fromJson(array.getJSONObject(i).toString());
								if(comment != null){
									list.add(comment);
								}
							}
							// The list is stored even if every element's fromJson returned null,
							// so callers may see an empty "messages" list; when the array itself
							// is empty the key is absent.
							map.put("messages", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads one activity's details into an ActivityDetail under "activity".
	 */
	public static HashMap<Object, Object> parseActivity(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if (data != null) {
							com.alsania.model.ActivityDetail detail = ActivityDetail.fromJson(data.toString());
							map.put("activity", detail);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/** A participant's entry in an activity: the ContestDetail built from "data" under "user". */
	public static HashMap<Object, Object> parseContestDetail(String json) {
		// The cast assumes parseDataResponse stores a JSONObject under dataKey. remove takes that
		// raw object out, so the returned map carries the built ContestDetail in its place, or no
		// "user" entry when nothing was stored.
		HashMap<Object, Object> map = HomeResponseParser.parseDataResponse(json);
		JSONObject data = (JSONObject) map.remove(dataKey);
		if (data != null) {
			map.put("user", com.alsania.model.ContestDetail.fromJson(data.toString()));
		}
		return map;
	}

	/**
	 * Reads the voter list. Each entry of data.voters becomes an ActivityMedia, and entries whose
	 * fromJson returns null are skipped.
	 */
	public static HashMap<Object, Object> parseVoters(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						// A missing "voters" array throws JSONException, so a successful status
						// with no voters field returns without a "voters" key, the same as an
						// empty array.
						JSONArray array = data.getJSONArray("voters");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.ActivityMedia> list = new ArrayList<com.alsania.model.ActivityMedia>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.ActivityMedia media = com.alsania.model.ActivityMedia.fromJson(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("voters", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Same pattern as parseVoters, using data.comment, Comment and the key "comment".
	 */
	public static HashMap<Object, Object> parseCommentList(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						JSONArray array = data.getJSONArray("comment");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.Comment> list = new ArrayList<com.alsania.model.Comment>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Comment media = com.alsania.model.Comment.fromJson(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							// The list is stored under "comment", the same name as the JSON array,
							// unlike parseMediaAndMessages, which stores the same kind of list
							// under "messages".
							map.put("comment", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads a join result: a flag, an id and a time. Each of the three fields is parsed from its
	 * string form, so a missing or non-numeric value throws NumberFormatException.
	 */
	public static HashMap<Object, Object> parseJoinInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if (data != null) {
							int join_flog = Integer.parseInt(data.optString("join_flog"));
							int id = Integer.parseInt(data.optString("id"));
							long dateline = Long.parseLong(data.optString("dateline"));
							// The JSON key "join_flog" is stored under "join_flag", and "id" below
							// is stored under "mid", so callers must use the map's names, not the
							// reply's.
							map.put("join_flag", join_flog);
							map.put("mid", id);
							// dateline is in seconds
							map.put("dateline",new Date(dateline*1000L));
							
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads the blocked-user list, built with UserInfo3.parse from the "users" array and stored
	 * under "blockusers".
	 */
	public static HashMap<Object, Object> parseBlockUsers(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if(data != null){
							// The same JSON key "users" is read by parseUsers into
							// NotificationItem objects, so the two parsers must not be swapped for
							// each other's replies.
							JSONArray array = data.getJSONArray("users");
							if(array  != null && array.length() > 0){
								List<com.alsania.model.UserInfo3> list = new ArrayList<com.alsania.model.UserInfo3>();
								int len = array.length();
								for(int i = 0;i<len;i++){
									com.alsania.model.UserInfo3 media = com.alsania.model.UserInfo3.parse(array.getJSONObject(i).toString());
									if(media != null){
										list.add(media);
									}
								}
								map.put("blockusers", list);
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
	/**
	 * Reads the function list in data.funcs as BannerItem objects via parseBanner and stores it
	 * under "funcs".
	 */
	public static HashMap<Object, Object> parseFuncs(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						JSONArray array = data.getJSONArray("funcs");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.BannerItem> list = new ArrayList<com.alsania.model.BannerItem>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.BannerItem media = com.alsania.model.BannerItem.parseBanner(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("funcs", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads data.glory as ProductItem objects via parseProduct and stores them under "glory".
	 */
	public static HashMap<Object, Object> parseGlory(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						JSONArray array = data.getJSONArray("glory");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.ProductItem> list = new ArrayList<com.alsania.model.ProductItem>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.ProductItem media = com.alsania.model.ProductItem.parseProduct(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("glory", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads data.users as NotificationItem objects under "users"; compare parseBlockUsers, which
	 * reads the same key into a different type.
	 */
	public static HashMap<Object, Object> parseUsers(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						
						JSONArray array = data.getJSONArray("users");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.NotificationItem> list = new ArrayList<com.alsania.model.NotificationItem>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.NotificationItem media = com.alsania.model.NotificationItem.fromJson(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("users", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads data.comments, plural, as Comment2 objects via Comment2.parse. This is a different key
	 * and model from parseCommentList, which reads the singular "comment" into Comment.
	 */
	public static HashMap<Object, Object> parseComments(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						
						JSONArray array = data.getJSONArray("comments");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.Comment2> list = new ArrayList<com.alsania.model.Comment2>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Comment2 media = com.alsania.model.Comment2.parse(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("comments", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Reads two medal arrays. "rcv_medals" ends up holding the received medals followed by the
	 * wanted ones, while "wanted_medals" holds only the wanted ones.
	 */
	public static HashMap<Object, Object> parseMedals(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						JSONArray array = data.getJSONArray("rcv_medals");
						// This list is created before the received array is checked, so it exists
						// even when the received array is empty, and the wanted medals are
						// appended to it below.
						List<com.alsania.model.Medal> list = new ArrayList<com.alsania.model.Medal>();
						if(array  != null && array.length() > 0){
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Medal medal = com.alsania.model.Medal.fromJson(array.getJSONObject(i).toString());
								if(medal != null){
									list.add(medal);
								}
							}
						}
						// A missing "wanted_medals" array throws here, before the put of
						// "rcv_medals" below, so that reply returns no medal keys at all even if
						// received medals were parsed.
						array = data.getJSONArray("wanted_medals");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.Medal> wantedMedals = new ArrayList<com.alsania.model.Medal>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Medal medal = com.alsania.model.Medal.fromJson(array.getJSONObject(i).toString());
								if(medal != null){
									wantedMedals.add(medal);
									// Each wanted medal goes into both lists; for example, 2
									// received and 1 wanted give 3 entries in "rcv_medals" and 1
									// in "wanted_medals".
									list.add(medal);
								}
							}
							// "wanted_medals" is stored only when it is non-empty.
							map.put("wanted_medals", wantedMedals);
						}
						// This is reached whenever both arrays exist, so "rcv_medals" is stored
						// even when it is empty.
						map.put("rcv_medals", list);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads the user's current level id and image plus the list of all levels as ImageCard
	 * objects.
	 */
	public static HashMap<Object, Object> parseUserLevels(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						// A missing or null user_level_id becomes 0 rather than being left out, so
						// callers can always read this key once the status is 0.
						map.put("user_level_id",!data.isNull("user_level_id")?Integer.parseInt(data.optString("user_level_id")):0);
						// In the same way, a missing or null image becomes the empty string.
						map.put("user_level_image",!data.isNull("user_level_image")?data.optString("user_level_image"):"");
						// A missing "levels" array throws after both level entries above are
						// stored, so those two remain in the returned map.
						JSONArray array = data.getJSONArray("levels");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.ImageCard> list = new ArrayList<com.alsania.model.ImageCard>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.ImageCard media = com.alsania.model.ImageCard.fromJson(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("levels", list);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads price, max_time and notice, keeping each as a string and leaving a key out of the map
	 * when the field is missing or null.
	 */
	public static HashMap<Object, Object> parsePriceInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if(!data.isNull("price")){
							map.put("price", data.optString("price"));
						}
						if(!data.isNull("max_time")){
							map.put("max_time", data.optString("max_time"));
						}
						if(!data.isNull("notice")){
							map.put("notice", data.optString("notice"));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Reads several optional account fields; each is stored only when present and not null, so
	 * callers must check for each key.
	 */
	public static HashMap<Object, Object> parseStatusInfo(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						
						// This "status" lies inside the data object and is separate from the
						// top-level status object read through statusKey.
						if(!data.isNull("status")){
							map.put("status", Integer.parseInt(data.optString("status")));
						}
						if(!data.isNull("status_msg")){
							map.put("status_msg", data.optString("status_msg"));
						}
						if(!data.isNull("mobile")){
							map.put("mobile", data.optString("mobile"));
						}
						if(!data.isNull("myrate")){
							map.put("myrate", data.optString("myrate"));
						}
						if(!data.isNull("myrateid")){
							// myrate stays a string while myrateid is parsed to an Integer; a
							// non-numeric myrateid throws NumberFormatException.
							map.put("myrateid", Integer.parseInt(data.optString("myrateid")));
						}
						if(!data.isNull("sys_message")){
							map.put("sys_message", data.optString("sys_message"));
						}
						// Unlike the array reads in the other parsers, this one is guarded by
						// isNull, so a reply without "rate" still keeps every field read above.
						if(!data.isNull("rate")){
							JSONArray array = data.getJSONArray("rate");
							if(array  != null && array.length() >0){
								List<com.alsania.model.ExchangeRate> list = new ArrayList<com.alsania.model.ExchangeRate>();
								int len = array.length();
								for(int i = 0;i<len;i++){
									com.alsania.model.ExchangeRate media = com.alsania.model.ExchangeRate.fromJson(array.getJSONObject(i).toString());
									if(media != null){
										list.add(media);
									}
								}
								map.put("rate", list);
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
	/**
	 * Reads data.record as UserProfile3 objects and stores them under "record"; a missing array
	 * leaves only connect, statuscode and message.
	 */
	public static HashMap<Object, Object> parseRecords(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						
						JSONArray array = data.getJSONArray("record");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.UserProfile3> list = new ArrayList<com.alsania.model.UserProfile3>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.UserProfile3 media = com.alsania.model.UserProfile3.fromJson(array.getJSONObject(i).toString());
								if(media != null){
									list.add(media);
								}
							}
							map.put("record", list);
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

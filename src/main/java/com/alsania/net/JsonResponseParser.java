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
import android.content.Context;
import com.alsania.model.UserInfo;
import com.alsania.model.Md5Info;
import com.alsania.model.VipOwnItem;
import com.alsania.model.ShopItem;
import com.alsania.model.RechargeProduct;
import com.alsania.model.OrderConfirm;
import com.alsania.model.RewardItem;
import com.alsania.model.RoomInfo;
import com.alsania.model.VipInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.alsania.database.ChatDao;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ActivityItem;
import com.alsania.model.ActivityGroup;
import com.alsania.model.BadgeCounter;
import com.alsania.model.GroupInfo;
import com.alsania.model.UserRank;
import com.alsania.model.OrderDetail;
import com.alsania.model.ContentInfo;
import com.alsania.model.ActivityInfo;
import com.alsania.model.PermissionLeft;
import com.alsania.model.Permission;
import com.alsania.model.ShareInfo;
import com.alsania.model.Link;
import com.alsania.show.model.RoomItem;
import com.alsania.show.model.RoomList;
import java.util.LinkedList;
import com.alsania.model.ArmyInfo;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.RankedSummary;
import com.alsania.model.UserStats;
import com.alsania.show.model.MassHint;
import com.alsania.show.model.ArmyBrief;
import com.alsania.show.model.ArmyContribution;
import com.alsania.show.model.ArmyDetail;
import com.alsania.show.model.ArmySummary;
import com.alsania.model.ActivityItem2;
import com.alsania.model.FamilyInfo;
import com.alsania.model.HomeBanner;
import com.alsania.model.MoneyRecord;
import com.alsania.model.WeekDay;
import com.alsania.model.PersonInfo;
import com.alsania.model.FamilyMessage;
import com.alsania.model.ActivityBanner;
import com.alsania.model.Trend;
import com.alsania.model.UserSummary;
import com.alsania.show.model.PropItem;
import com.alsania.show.model.ResItem;
import com.alsania.show.model.ChatMessage;
import com.alsania.show.model.SyncStatus;
import com.alsania.show.model.GiftItem2;
import com.alsania.show.model.GiftTemplate;
import com.alsania.show.database.ShowResStore;
import com.alsania.utils.DebugLog;
import java.util.LinkedHashMap;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.alsania.model.CategoryInfo;
import com.alsania.model.ChannelInfo;
import com.alsania.model.PersonInfo;
import com.alsania.model.UserProfile;
import com.alsania.model.MediaInfo;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.UserInfo2;
import com.alsania.model.RapidLoginInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.model.Medal;
import com.alsania.show.model.ContributionUser;
import com.alsania.ui.ShowSelfApp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import com.alsania.model.GiftItem;
import com.alsania.model.UserProfile2;
import com.alsania.model.MessageItem;
import com.alsania.model.CategoryItem;
import com.alsania.model.PersonInfo;
import com.alsania.model.ShopProduct;
import com.alsania.model.ScoreSummary;
import com.alsania.model.PointSong;
import com.alsania.model.Notice;
import com.alsania.model.Song;


/**
 * Static parsers for server replies of the form {"status":{...},"data":{...}}. Each returns a map
 * with "connect" (1 for the "fail" input, otherwise 0). Once the status object is read, the map
 * also holds the status code and message under the ApiEndpoints keys. Payload keys are added only
 * when statuscode is 0.
 */
@SuppressWarnings("unchecked")
public class JsonResponseParser {
	/**
	 * These keys are public, static and not final, so changing either one changes how every parser
	 * in this class reads replies.
	 */
	public static String statusKey = "status";
	public static String dataKey = "data";

	/**
	 * Puts the ActMember built from "data" under "user".
	 */
	public static HashMap<Object, Object> parseUser(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// The literal "fail" yields a map holding only connect=1, with no status code or message,
		// so callers must check "connect" first. A null json throws NullPointerException here.
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				// getJSONObject throws JSONException when the key is missing or is not an object.
				// That exception is caught below, so the caller gets a map holding only connect=0.
				JSONObject statuObject = object.getJSONObject(statusKey);
				if (statuObject == null) {
					map = null;
				} else {
					// optString returns "" for a missing statuscode, and Integer.parseInt("")
					// throws NumberFormatException. The JSONException handler does not catch it,
					// so it reaches the caller.
					int statuscode = Integer.parseInt(statuObject.optString("statuscode"));
					String message = statuObject.optString("message");
					map.put(ApiEndpoints.statusCodeKey, statuscode);
					map.put(ApiEndpoints.messageKey, message);
					if (statuscode == 0) {
						JSONObject data = object.getJSONObject(dataKey);
						if (data != null) {
							ActMember user = com.alsania.model.ActMember.fromJson(data.toString());
							map.put("user", user);
						}
					}
				}

			} catch (JSONException e) {
				// The map is returned with whatever keys were added before the failure, for
				// example a status code and message with no payload.
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * Order matters. "mediainfo" and "number" are stored before the "comment" array is read, so
	 * they stay in the map if that read throws.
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
							com.alsania.model.MediaInfo media = com.alsania.model.MediaInfo.fromJson(data.toString());
							map.put("mediainfo", media);
						}
						// isNull is true both for a missing key and for JSON null, so "number" is
						// only set when msgnum is present. A present but non-numeric value throws
						// NumberFormatException.
						if (!data.isNull("msgnum")) {
							map.put("number", Integer.parseInt(data.optString("msgnum")));
						}
						// A missing "comment" array throws JSONException. It is caught, so the map
						// keeps "mediainfo" and "number" but gets no "messages".
						JSONArray array = data.getJSONArray("comment");
						// An empty array leaves "messages" out of the map rather than storing an
						// empty list.
						if(array  != null && array.length() >0){
							List<com.alsania.model.Comment> list = new ArrayList<com.alsania.model.Comment>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								// Entries whose fromJson returns null are dropped, so the list can
								// be shorter than the array.
								com.alsania.model.Comment comment = com.alsania.model.Comment.fromJson(array.getJSONObject(i).toString());
								if(comment != null){
									list.add(comment);
								}
							}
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
		HashMap<Object, Object> map = parseDataResponse(json);
		JSONObject data = (JSONObject) map.remove(dataKey);
		if (data != null) {
			map.put("user", com.alsania.model.ContestDetail.fromJson(data.toString()));
		}
		return map;
	}

	/**
	 * Puts ActivityMedia entries from data.voters under "voters". The key is absent when the array
	 * is empty or every entry is dropped as null.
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
	 * Puts the join flag, id and join time from "data".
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
							// The server field "join_flog" is stored under "join_flag", and "id"
							// under "mid". Callers must read the stored names. Any of the three
							// fields missing makes parseInt or parseLong throw
							// NumberFormatException.
							int join_flog = Integer.parseInt(data.optString("join_flog"));
							int id = Integer.parseInt(data.optString("id"));
							long dateline = Long.parseLong(data.optString("dateline"));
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
	 * Unlike most parsers here, the "users" array is read inside the data null check. Entries are
	 * built with UserInfo3.parse.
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
	 * Entries from data.funcs are built with BannerItem.parseBanner.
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
	 * Entries from data.glory are built with ProductItem.parseProduct.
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
	 * The server key "users" yields NotificationItem entries, stored under the same key.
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
	 * Both medal arrays must be present, because a missing one throws and is caught, leaving only
	 * the status keys in the map.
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
						// Declared outside the first if so that wanted medals can be added to it
						// further down.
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
						array = data.getJSONArray("wanted_medals");
						if(array  != null && array.length() > 0){
							List<com.alsania.model.Medal> wantedMedals = new ArrayList<com.alsania.model.Medal>();
							int len = array.length();
							for(int i = 0;i<len;i++){
								com.alsania.model.Medal medal = com.alsania.model.Medal.fromJson(array.getJSONObject(i).toString());
								if(medal != null){
									wantedMedals.add(medal);
									// Each wanted medal goes into both lists. With 3 received and
									// 2 wanted, "rcv_medals" holds 5 entries and "wanted_medals"
									// holds 2.
									list.add(medal);
								}
							}
							// "wanted_medals" is stored only when it is non-empty.
							map.put("wanted_medals", wantedMedals);
						}
						map.put("rcv_medals", list);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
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
						// A missing or null level id becomes 0 and a missing image becomes "", so
						// these two keys are always present on success. A non-numeric id throws
						// NumberFormatException.
						map.put("user_level_id",!data.isNull("user_level_id")?Integer.parseInt(data.optString("user_level_id")):0);
						map.put("user_level_image",!data.isNull("user_level_image")?data.optString("user_level_image"):"");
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
	 * Every field is optional and stored as a raw string. Callers must convert price and max_time
	 * themselves and handle the keys being absent.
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
						
						// Each field is stored only when present and non-null, so any of these
						// keys may be missing on success. Only "status" and "myrateid" are stored
						// as Integer; the rest are strings.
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
							map.put("myrateid", Integer.parseInt(data.optString("myrateid")));
						}
						if(!data.isNull("sys_message")){
							map.put("sys_message", data.optString("sys_message"));
						}
						// The isNull guard keeps a missing "rate" from throwing, so the fields
						// above are kept. A "rate" that is present but not an array still throws
						// and is caught.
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
	 * Entries from data.record are built with UserProfile3, stored under "record".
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
	

/**
 * Turns server JSON replies into string-keyed HashMaps. Every parser here except parseStatus
 * follows one shape. "connect" is 1 when the raw text is the literal "fail" and 0 otherwise. The
 * status code (as an int) and the message go under the ApiEndpoints keys. Payload fields are read
 * from "data" only when the status code is 0. On a JSONException the map built so far is returned,
 * so callers must treat every key after "connect" as possibly absent.
 */

	public static HashMap<Object, Object> parseSmsPayResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		// jsonStr must not be null. "fail" is the transport-failure marker and returns before any
		// JSON parsing.
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				// statuscode arrives as a string and must be numeric. Integer.parseInt throws
				// NumberFormatException, and the JSONException handler below does not catch it.
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					if (data != null) {
						// The order details are stored under "sms_pay_info" only when
						// OrderConfirm.fromJson returns an object. Otherwise the success map holds
						// just connect and status.
						OrderConfirm smsPayInfo = OrderConfirm.fromJson(data.toString());
						if (smsPayInfo != null) {
							resultMap.put("sms_pay_info", smsPayInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	public static HashMap<Object, Object> parseOrderIdResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject jobj = new JSONObject(jsonStr);			
			JSONObject status = jobj.getJSONObject(statusKey);
			
			if (status == null) 
				return null;
			else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
				
				if (Integer.parseInt(statusCode) == 0) {
					JSONObject jdata = jobj.getJSONObject(dataKey);
					
					if (jdata.isNull("orderid") == false) {
						final String loid = jdata.optString("orderid"); 
						// istest is read with getInt and stored before url_params and orderid. A
						// non-numeric istest therefore throws, and the map ends up with no orderid
						// even when the server sent one.
						if (jdata.has("istest")) {
							resultMap.put("istest", jdata.getInt("istest"));
						}
						String urlpara = jdata.optString("url_params");
						resultMap.put("url_params", urlpara);
						resultMap.put("orderid", loid);
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
		
	public static HashMap<Object, Object> parseWechatPayResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// Each field is copied only when present and non-null, so absent fields leave
					// no key rather than an empty string.
					if (!data.isNull("orderid")) {
						resultMap.put("orderid", data.optString("orderid"));
					}
					if (!data.isNull("ret")) {
						// ret is sent as text and parsed, so "7" becomes 7. A non-numeric ret
						// throws NumberFormatException out of this method.
						resultMap.put("ret",
							Integer.parseInt(data.optString("ret")));
					}
					if (!data.isNull("retmsg")) {
						resultMap.put("retmsg", data.optString("retmsg"));
					}
					if (!data.isNull("actiontime")) {
						resultMap.put("actiontime", data.optString("actiontime"));
					}
					if (!data.isNull("appid")) {
						resultMap.put("appid", data.optString("appid"));
					}
					if (!data.isNull("mch_id")) {
						resultMap.put("mch_id", data.optString("mch_id"));
					}
					if (!data.isNull("nonce_str")) {
						resultMap.put("nonce_str", data.optString("nonce_str"));
					}
					if (!data.isNull("prepay_id")) {
						resultMap.put("prepay_id", data.optString("prepay_id"));
					}
					if (!data.isNull("sign")) {
						resultMap.put("sign", data.optString("sign"));
					}
					if (!data.isNull("timeStamp")) {
						resultMap.put("timeStamp", data.optString("timeStamp"));
					}
					
					// Unlike the fields above, token_id is always put, and optString gives "" when
					// it is missing or null.
					resultMap.put("token_id", data.optString("token_id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public static HashMap<Object, Object> parseRetMsgResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					if (!data.isNull("retmsg")) {
						resultMap.put("retmsg", data.optString("retmsg"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public static HashMap<Object, Object> parseOwnsAndVipsResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);

					// These three are always put on success. Missing strings become "" and a
					// missing btn_show becomes 0.
					resultMap.put("curr_desc", data.optString("curr_desc"));
					resultMap.put("info", data.optString("info"));
					resultMap.put("btn_show", data.optInt("btn_show"));

					if (!data.isNull("owns")) {
						JSONArray owns = data.getJSONArray("owns");
						if (owns != null && owns.length() > 0) {
							
							List<VipOwnItem> vip_owns = new ArrayList<VipOwnItem>();
	
							int size = owns.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = owns.getJSONObject(i);
								// vip and left are required. A missing or non-numeric value
								// throws, which drops the whole owns list and also skips the vips
								// section read after it.
								int vip = jobj.getInt("vip");
								int left = jobj.getInt("left");
								String image_url = jobj.optString("vimage");
								String detail_url = jobj.optString("vdes");
								String detail_txt = jobj.optString("btn_des");
								String stars = jobj.optString("alert_des");
																 
								vip_owns.add(new VipOwnItem(vip, 
												left, 
												image_url, 
												detail_url, 
												detail_txt,
												stars));
							}
							// Only non-empty lists are stored. An empty or null "owns" leaves the
							// key absent, and the same holds for vips, tasks, props and the
							// recharge lists.
							resultMap.put("owns", vip_owns);
						}
					}
					
					if (!data.isNull("vips")) {
						JSONArray vips = data.getJSONArray("vips");
						if (vips != null && vips.length() > 0) {
							List<VipInfo> vip_infos = new ArrayList<VipInfo>();
							int size = vips.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = vips.getJSONObject(i);
								VipInfo pitem = VipInfo.parse(jobj
										.toString());
								// Entries VipInfo.parse cannot read are skipped, so the list can
								// be shorter than the array.
								if (pitem != null) {
									vip_infos.add(pitem);
								}
							}
							resultMap.put("vips", vip_infos);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}	

	public static HashMap<Object, Object> parseTypeResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// A missing type becomes 0 and a missing retmsg becomes "". Both keys are
					// always present on success.
					int type = data.optInt("type");
					String retmsg = data.optString("retmsg");
					
					resultMap.put("type", type);
					resultMap.put("retmsg", retmsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}

	public static HashMap<Object, Object> parseTasksResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
	    		
				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
				   	// "tasks" is required on success. Without it the JSONException ends parsing,
				   	// and only connect and the status entries are returned.
				   	JSONArray tlists = data.getJSONArray("tasks");
				   	List<RewardItem> tasks = new ArrayList<RewardItem>();
				   	
				   	if (tlists != null && tlists.length() > 0) {
				   		for (int i=0; i<tlists.length(); i++) {
				   			RewardItem task = new RewardItem();
				   			
					    	JSONObject ltask = tlists.optJSONObject(i);
					    	
					    	task.rewardName = ltask.optString("reward");
					    	task.rewardDesc = ltask.optString("descr");
					    	task.iconUrl = ltask.optString("help");
					    	task.linkUrl = ltask.optString("task_type");
					    	task.status = ltask.optInt("status");  
					    	task.subtitle = ltask.optString("title");
					    	task.title = ltask.optString("icon");
					    	task.id = ltask.optInt("task_id");
					    	
					    	tasks.add(task);
					    }			   		
					    resultMap.put("tasks", tasks);
				   	}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	public static HashMap<Object, Object> parseStatusDetailResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// All five detail fields are always put on success, with 0 or "" for any that
					// are absent.
					int status_code = data.optInt("status_code");
					String icon = data.optString("icon");
					String title = data.optString("title");
					String detail = data.optString("detail");
					String detail_icon = data.optString("detail_icon");
					
					resultMap.put("status_code", status_code);
					resultMap.put("icon", icon);
					resultMap.put("title", title);
					resultMap.put("detail", detail);
					resultMap.put("detail_icon", detail_icon);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	public static HashMap<Object, Object> parseMoneyPropsResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					Integer money = data.optInt("money");
					int current_pid = data.optInt("current_pid");

					// money and current_pid are put before props is read, so they stay in the map
					// when "props" is missing and the exception is caught.
					resultMap.put("money", money);
					resultMap.put("current_pid", current_pid);

					JSONArray props = data.getJSONArray("props");
					if (props != null && props.length() > 0) {
						List<ShopItem> prop_items = new ArrayList<ShopItem>();

						int size = props.length();
						for (int i = 0; i < size; i++) {
							// Each element is turned back into text for ShopItem.fromJson. Any
							// JSON value type is accepted here, whereas the other lists use
							// getJSONObject. Null results are skipped.
							Object pobj = props.get(i);
							ShopItem pitem = ShopItem.fromJson(pobj.toString());
							if (pitem != null) {
								prop_items.add(pitem);
							}
						}
						resultMap.put("props", prop_items);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}

	public static HashMap<Object, Object> parseLocationResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// Coordinates stay strings as sent and are not parsed as numbers. Missing ones
					// become "".
					String longitude = data.optString("longitude");
					String latitude = data.optString("latitude");

					resultMap.put("longitude", longitude);
					resultMap.put("latitude", latitude);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Reads only the status block. There is no "fail" check, so "fail" or any other non-JSON text
	 * yields an empty map with no connect key.
	 */
	public static HashMap<Object, Object> parseStatus(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	/*****
	 * 充值 recharge
	 *****/
	public static HashMap<Object, Object> parseRechargeList(String jsonStr, int type) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					
					// Type 1 expects two lists, recharge_list1 and recharge_list2. Any other type
					// expects a single recharge_list.
					if (type == 1) {
						JSONArray recharge_list1 = data.getJSONArray("recharge_list1");
						// Both arrays are fetched before either is parsed. If recharge_list2 is
						// missing, the JSONException leaves neither list in the map.
						JSONArray recharge_list2 = data.getJSONArray("recharge_list2");
						
						if (recharge_list1 != null && recharge_list1.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
							int size = recharge_list1.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = recharge_list1.getJSONObject(i);
								RechargeProduct pitem = RechargeProduct.fromJson(jobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list1", recharge_infos);
						}
						
						if (recharge_list2 != null && recharge_list2.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
							int size = recharge_list2.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = recharge_list2.getJSONObject(i);
								RechargeProduct pitem = RechargeProduct.fromJson(jobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list2", recharge_infos);
						}						
					} else {
						JSONArray recharge_list = data.getJSONArray("recharge_list");
						if (recharge_list != null && recharge_list.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
			
							int size = recharge_list.length();
							for (int i = 0; i < size; i++) {
								JSONObject pobj = recharge_list.getJSONObject(i);
								RechargeProduct pitem = RechargeProduct.fromJson(pobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list", recharge_infos);
						}						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Parses the login reply and, on status 0, persists session data through AppPrefs and
	 * LoginInfoStore as a side effect. The context is used only for those writes.
	 */
	public static HashMap<Object, Object> parseLoginResult(String jsonStr,
			Context context) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {// 0登录成功
					JSONObject data = response.getJSONObject(dataKey);
					// userinfo may be null. The alter-password flag and the stored user are
					// updated, and "loginresult" is put, only when parsing succeeds.
					UserInfo userinfo = UserInfo.fromJson(data.toString());
 
					// Md5Info, the feature switches and the hide-game flag are saved even when
					// UserInfo.fromJson returns null. Stored settings can change without a stored
					// user.
					Md5Info minfo = Md5Info.fromJson(data.toString());
					if (minfo != null) {
						AppPrefs.saveMd5Info(context, minfo);
					}
					// Absent switch fields are saved as "" and an absent global_game_status as 0,
					// replacing whatever was stored before.
					AppPrefs.saveStoreSwitches(context, data.optString("shall_shop_switch"));
					AppPrefs.saveOtherSwitches(context, data.optString("shall_other_switch")); 
					AppPrefs.saveFindSwitches(context, data.optString("shall_discovery_switch")); 
					AppPrefs.saveAchieveSwitches(context, data.optString("shall_achievement_switch")); 
					AppPrefs.saveHideGame(data.optInt("global_game_status"), context);
					
					if (userinfo != null) {
						LoginInfoStore.getInstance().setAlterPwd(
								userinfo.getAlterPwd());
						AppPrefs.saveUserInfo(context, userinfo);
						resultMap.put("loginresult", userinfo);
					}
					LoginInfoStore instance = LoginInfoStore.getInstance();
					// Missing interval fields set both notification intervals to 0.
					instance.setResourceNotifInterval(data
							.optInt("resource_notifinterval"));
					instance.setAndroidNotifInterval(data
							.optInt("android_notifinterval"));
					String title = data.optString("title");
					String mail_title = data.optString("mail_title");
					String mail_content = data.optString("mail_content");
					String gift_title = data.optString("gift_title");
					String gift_image = data.optString("gift_image");
					String descr = data.optString("descr");
					int gift_id = data.optInt("gift_id");
					
					resultMap.put("title", title);
					resultMap.put("mail_title", mail_title);
					resultMap.put("mail_content", mail_content);
					resultMap.put("gift_title", gift_title);
					resultMap.put("gift_image", gift_image);
					resultMap.put("descr", descr);
					resultMap.put("gift_id", gift_id);
					
					// third-party login data
					resultMap.put("access_token", data.optString("access_token"));
					resultMap.put("refresh_token", data.optString("refresh_token"));
					resultMap.put("union_id", data.optString("union_id"));
					resultMap.put("open_id", data.optString("open_id"));
			
					// recommended users
					JSONArray uArrRec = data.optJSONArray("recommend_users");

					if (uArrRec != null && uArrRec.length() > 0) {
						ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
		
						int size = uArrRec.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = uArrRec.optJSONObject(i);
							
							RoomInfo rinfo = new RoomInfo();
							// Each recommended user is carried in a RoomInfo: uid as room id,
							// avatar as cover, nickname as name, and the gender value in the
							// online-count field.
							rinfo.setRoomId(obj.optInt("uid"));
							rinfo.setRoomCover(obj.optString("avatar"));
							rinfo.setRoomName(obj.optString("nickname"));
							rinfo.setOnlineCount(obj.optInt("gender"));
							
							rooms.add(rinfo);
						}
						
						resultMap.put("recommend_users", rooms);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

/**
 * Static parsers for server responses. Each returns a HashMap keyed by ApiEndpoints.statusCodeKey
 * and messageKey plus keys specific to the method. Most also set "connect" to 1 when the raw
 * result is the literal "fail", and to 0 otherwise.
 */



    /**
     * Parses the user-info response and applies it as side effects. These go to the LoginInfoStore
     * and BadgeCounter singletons, the FoxMessageDao tables, possibly the API base URL, and
     * messages on handler, which are skipped when handler is null. The returned map holds only the
     * status code and message, and is null when the status object cannot be read.
     */
    public static HashMap<Object, Object> parseUserInfo(String result,
                                                        Context context, Handler handler, boolean isRank) {
        FoxMessageDao dbDao = FoxMessageDao.getInstance();
        HashMap<Object, Object> resultMap = null;
        try {
            // getJSONObject throws rather than returning null, so a missing status object ends in
            // the catch with a null result.
            JSONObject root = new JSONObject(result);
            JSONObject statusJsonObj = root.getJSONObject(statusKey);
            LoginInfoStore loginInfo = LoginInfoStore.getInstance();
            if (statusJsonObj != null) {
                resultMap = new HashMap<>();
                // statuscode is read as a string and then parsed, so a missing or non-numeric
                // value throws NumberFormatException. Only JSONException is caught below, so that
                // exception reaches the caller and no map is returned.
                int statuscode = Integer.parseInt(statusJsonObj
                        .optString("statuscode"));
                String message = statusJsonObj.optString("message");
                resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                resultMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    // A missing data object throws here, so the caller still gets the status code
                    // and message but none of the side effects below.
                    JSONObject data = root.getJSONObject(dataKey);
                    loginInfo.setIsShowHot(data.optInt("activity"));
                    loginInfo.setMaxVideo(data.optInt("max_video"));
                    String ipaddr = data.optString("serv_ipaddr");
                    // matches() must cover the whole string, so an address followed by a port or
                    // other text is rejected and the API URL stays as it was.
                    boolean is = ipaddr.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
                    // the server may hand out an IP address to use as the API host
                    if (!TextUtils.isEmpty(ipaddr) && is) {
                        ServerUrls.setApiUrl("https://" + ipaddr + "/inf");
                    }

                    // isNull is true for a missing key as well as for JSON null, so these fields
                    // then keep their previous values. A present but non-numeric value still
                    // throws.
                    if (!data.isNull("global_pp_status")) {
                        loginInfo.setGlobalPpStatus(Integer.parseInt(data
                                .optString("global_pp_status")));
                    }
                    if (!data.isNull("vip")) {
                        loginInfo.setVip(Integer.parseInt(data
                                .optString("vip")));
                    }
                    if (!data.isNull("sysresource_version")) {
                        loginInfo.setSysreplyVersion(Integer.parseInt(data .optString("sysresource_version")));
                    }
                    // Only a non-empty list is saved. A "num" that is not an integer throws
                    // NumberFormatException out of the method.
                    if (!data.isNull("perms")) {
                        List<Permission> list = new ArrayList<Permission>();
                        JSONArray sysArray = data.getJSONArray("perms");
                        for (int i = 0; i < sysArray.length(); i++) {
                            JSONObject jsonObject = sysArray.getJSONObject(i);
                            String type = jsonObject.optString("type");
                            String num = jsonObject.optString("num");
                            Permission permission = new Permission(type , Integer.parseInt(num));
                            list.add(permission);
                        }
                        if (list.size() > 0) {
                            dbDao.saveVipInfo(list);
                        }
                    }

                    if (!data.isNull("sync_time")) {
                        loginInfo.setSyncTime(Long.parseLong(data
                                .optString("sync_time")));
                    }

                    // An empty perms_left array clears the stored limits, while an empty perms
                    // array above leaves stored VIP info untouched. A missing or null key changes
                    // neither.
                    if (!data.isNull("perms_left")) {
                        List<PermissionLeft> permissionNumList = new ArrayList<PermissionLeft>();
                        JSONArray sysArray = data.getJSONArray("perms_left");
                        if (sysArray.length() == 0) {
                            dbDao.clearVipLimitInfo();
                        } else {
                            for (int i = 0; i < sysArray.length(); i++) {
                                JSONObject jsonObject = sysArray.getJSONObject(i);
                                String type = jsonObject.optString("type");
                                String num = jsonObject.optString("num");
                                String auid = jsonObject.optString("auid");
                                String buid = jsonObject.optString("buid");
                                // Every remaining-count row is created with "0" as its last
                                // argument.
                                PermissionLeft permissionLeft = new PermissionLeft(auid, buid,type,Integer.parseInt(num),"0");
                                permissionNumList.add(permissionLeft);
                            }
                            if (permissionNumList.size() > 0) {
                                dbDao.saveVipNumInfo(permissionNumList);
                            }
                        }
                    }

                    if (!data.isNull("sys_resource")) {
                        JSONArray sysArray = data.getJSONArray("sys_resource");
                        List<UserRank> quickReplayArrays = new ArrayList<UserRank>();
                        int Len = sysArray.length();
                        for (int i = 0; i < Len; i++) {
                            JSONObject jsonObject = sysArray.getJSONObject(i);
                            int id = jsonObject.optInt("id");
                            int type = jsonObject.optInt("type");
                            int subType = jsonObject.optInt("subtype");
                            int gender = jsonObject.optInt("gender");
                            String key = jsonObject.optString("key");
                            String content = jsonObject.optString("content");

                            UserRank bean = new UserRank(id, type, subType, gender, key, content);
                            quickReplayArrays.add(bean);
                        }
                        if (quickReplayArrays.size() > 0) {
                            dbDao.insertQuickReplayContent2(quickReplayArrays);
                        }
                    }


                    UserInfo profile = AppPrefs.getUserInfo(context);
                    if (data != null) {
                        BadgeCounter counter = BadgeCounter.getInstance();
                        if (isRank) {
                            // Runs after the sys_resource rows above are inserted. An empty stored
                            // value saves 0, and a non-numeric one throws.
                            String numStr = dbDao.getChatReplayByKey(137, "find_friend_num");
                            AppPrefs.saveLuckNum(profile.getUserId(), TextUtils.isEmpty(numStr) ? 0 : Integer.parseInt(numStr));
                        }
                        // JSON keys and setter names do not pair by name (for example "act" feeds
                        // setOrderCount). Each setter reads exactly the key written beside it.
                        counter.setOrderCount(data.optInt("act"));
                        counter.setRefundCount(data.optInt("hello"));
                        // From here on, each count goes through Integer.parseInt on optString. A
                        // missing key yields "" and throws NumberFormatException out of the
                        // method, and whatever was already written to LoginInfoStore, BadgeCounter
                        // and the database stays written. The two optInt reads above fall back to
                        // 0 instead.
                        counter.setChatCount(Integer.parseInt(data
                                .optString("praise")));
                        counter.setFriendCount(Integer.parseInt(data
                                .optString("visit")));
                        counter.setFansCount(Integer.parseInt(data
                                .optString("fans")));
                        counter.setVisitCount(Integer.parseInt(data
                                .optString("gift")));
                        counter.setNoticeCount(Integer.parseInt(data
                                .optString("support")));
                        counter.setLikeCount(Integer.parseInt(data
                                .optString("showoff")));
                        counter.setMentionCount(Integer.parseInt(data
                                .optString("sys")));
                        int following = Integer.parseInt(data
                                .optString("actions_following"));
                        counter.getCounts().setFollows(following);
                        int upload = Integer.parseInt(data
                                .optString("actions_upload"));
                        counter.getCounts().setMessages(upload);
                        int gift = Integer.parseInt(data
                                .optString("actions_gift"));
                        counter.getCounts().setPraises(gift);
                        int glory = Integer.parseInt(data
                                .optString("actions_glory"));
                        counter.getCounts().setComments(glory);
                        counter.setReplyCount(Integer.parseInt(data
                                .optString("glory")));
                        counter.setFollowCount(Integer.parseInt(data
                                .optString("comment")));
                        long dateLong = Long.parseLong(data
                                .optString("dateline"));
                        // dateline is in seconds and Date takes milliseconds, so 1700000000
                        // becomes 1700000000000. The multiplication is done on a long, so it does
                        // not overflow. LoginInfoStore keeps the raw seconds.
                        Date date = new Date(dateLong * 1000);

                        loginInfo.setDateline(dateLong);
                        if (!data.isNull("display_num")) {
                            counter.setHint(data.optString("display_num"));
                        }
                        if (!data.isNull("cache_num")) {
                            counter.setSummary(data.optString("cache_num"));
                        }
                        if (!data.isNull("foxmessage")) {
                            // Groups are inserted only after the whole array is parsed, so one
                            // failing group discards all of them. The Exception catch below also
                            // takes ClassCastException and NumberFormatException, so parsing
                            // carries on with pushmessage.
                            try {
                                JSONArray array = data
                                        .getJSONArray("foxmessage");
                                if (array != null && array.length() > 0) {
                                    List<ActivityGroup> activityGroupList = new ArrayList<ActivityGroup>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject group = (JSONObject) array
                                                .get(i);
                                        ActivityGroup activityGroup = new ActivityGroup();
                                        activityGroup.setTitle(group
                                                .optString("foxid"));
                                        activityGroup.setSubtitle(group
                                                .optString("foximage"));
                                        // getJSONArray throws when "action" is absent. A group
                                        // whose action array is empty is dropped without error.
                                        JSONArray arrayAction = group
                                                .getJSONArray("action");
                                        if (arrayAction != null
                                                && arrayAction.length() > 0) {
                                            List<ActivityItem> lactivityItems = new ArrayList<ActivityItem>();
                                            for (int k = 0; k < arrayAction
                                                    .length(); k++) {
                                                JSONObject action = (JSONObject) arrayAction
                                                        .get(k);
                                                ActivityItem item = ActivityItem
                                                        .parseActivity(action
                                                                .toString());
                                                if (item != null) {
                                                    lactivityItems.add(item);
                                                }
                                            }
                                            activityGroup.setItems(lactivityItems);
                                            activityGroupList.add(activityGroup);
                                        }
                                    }

                                    if (activityGroupList.size() > 0) {
                                        for (int i = 0; i < activityGroupList.size(); i++) {
                                            // Every group is stored with the same count, parsed
                                            // from the counter's hint. If display_num was absent
                                            // in this response, the hint is whatever the counter
                                            // already held. A non-numeric hint throws into the
                                            // catch below, and groups inserted before it stay
                                            // stored.
                                            dbDao.insertFoxMessage(
                                                    profile.getUserId(),
                                                    activityGroupList.get(i),
                                                    Integer.parseInt(counter
                                                            .getHint()));
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // optJSONObject returns null when pushmessage is not an object, and then
                        // nothing is set. An object without an action array throws into the catch
                        // below, so the config is neither set nor sent.
                        if (!data.isNull("pushmessage")) {
                            try {
                                JSONObject jsonObject = data
                                        .optJSONObject("pushmessage");
                                if (jsonObject != null) {
                                    GroupInfo groupInfo = new GroupInfo();
                                    groupInfo.setTitle(jsonObject
                                            .optString("pushid"));

                                    JSONArray arrayAction = jsonObject
                                            .getJSONArray("action");
                                    if (arrayAction != null
                                            && arrayAction.length() > 0) {
                                        List<ActivityItem> lactivityItems = new ArrayList<ActivityItem>();
                                        for (int i = 0; i < arrayAction
                                                .length(); i++) {
                                            JSONObject action = (JSONObject) arrayAction
                                                    .get(i);
                                            ActivityItem item = ActivityItem
                                                    .parseActivity(action
                                                            .toString());
                                            if (item != null) {
                                                lactivityItems.add(item);
                                            }
                                        }
                                        groupInfo.setItems(lactivityItems);
                                    }
                                    // The config is set and sent even when the action array is
                                    // empty; in that case setItems is never called.
                                    counter.setConfig(groupInfo);

                                    // Messages are handled on the handler's own thread. What 3
                                    // carries the GroupInfo, while 4, 7 and 2 carry no object.
                                    if (handler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 3;
                                        msg.obj = groupInfo;
                                        handler.sendMessage(msg);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A missing flag reads as 0, so no message is sent.
                        if (data.optInt("play_flag") == 1) {
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        }
                        if (data.optInt("get_friend") == 1) {
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                        counter.setUpdateTime(date);
                        ChatDao dao = new ChatDao();
                        // The gift count comes from unread totals in the local chat database, not
                        // from this response.
                        counter.setGiftCount(dao.getUnreadTotal(profile.getUserId()));
                    }
                    int id = profile.getUserId();
                    // Sends 2 whenever any fox message is stored for this user, including ones
                    // kept from earlier calls, not only ones inserted now.
                    if (dbDao.getFoxMessageCount(id) > 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSONException the method returns what it has built so far: null if the status
            // could not be read, otherwise at least the status code and message.
            e.printStackTrace();
        }
        return resultMap;
    }


    /**
     * result must not be null, since equals is called on it. "have_content" is present only when
     * the status is 0 and data is an object.
     */
    public static HashMap<Object, Object> parseThemeList(String result,
                                                         String logPath) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {

                            // Posters are kept as the raw JSONArray, and only when the array is
                            // non-empty.
                            JSONArray array_posters = data.optJSONArray("posters");
                            if (array_posters != null && array_posters.length() > 0) {
                                resultMap.put("poster", array_posters);
                            }

                            JSONArray theme_room_array = data.optJSONArray("room_theme");
                            List<RoomList> themelist = new LinkedList<RoomList>();
                            if (theme_room_array != null
                                    && theme_room_array.length() > 0) {
                                for (int i = 0; i < theme_room_array.length(); i++) {
                                    // Entries that are not JSON objects are skipped.
                                    if (theme_room_array.optJSONObject(i) != null
                                            && !"".equals(theme_room_array
                                            .optJSONObject(i))) {
                                        RoomList list = new RoomList();
                                        JSONObject roomTheme = theme_room_array
                                                .optJSONObject(i);
                                        // status holds the 1-based index in the source array, so
                                        // skipped entries leave gaps: objects at indexes 0 and 2
                                        // get positions 1 and 3.
                                        list.status = i + 1;
                                        list.typeId = roomTheme.optInt("theme_id");
                                        list.title = roomTheme.optString("theme_title");
                                        list.desc = roomTheme
                                                .optString("title_color");
                                        list.rooms = RoomItem.parseList(roomTheme,
                                                logPath, false);
                                        themelist.add(list);
                                    }

                                }
                            }
                            // themelist is put even when empty, so with status 0 and a data object
                            // this key is always present.
                            resultMap.put("themelist", themelist);
                            resultMap.put("msg", data.optString("msg"));
                            resultMap.put("have_content", true);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * "discovers" is present only for a non-empty array. A non-object entry throws JSONException,
     * and because the list is put only after the loop, the key is then missing entirely.
     */
    public static HashMap<Object, Object> parseDiscovers(String result) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);

                        if (data != null) {
                            JSONArray discover_array = data.optJSONArray("discovers");
                            if (discover_array != null && discover_array.length() > 0) {
                                List<Link> discovers = new ArrayList<Link>();
                                for (int i = 0, len = discover_array.length(); i < len; i++) {
                                    JSONObject discover_object = discover_array.getJSONObject(i);
                                    Link discover = new Link();
                                    discover.text = discover_object.optString("discover_icon");
                                    discover.title = discover_object.optString("discover_title");
                                    discover.url = discover_object.optString("discover_action");
                                    discovers.add(discover);
                                }
                                resultMap.put("discovers", discovers);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * Same shape as parseDiscovers, with "boutique" holding ShareInfo entries built from
     * "posters".
     */
    public static HashMap<Object, Object> parseBoutiques(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj
                            .optString("message");
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray poster_array = data.optJSONArray("posters");
                            if (poster_array != null && poster_array.length() >= 1) {
                                List<ShareInfo> boutiques = new ArrayList<ShareInfo>();
                                for (int i = 0, len = poster_array.length(); i < len; i++) {
                                    JSONObject poster_object = poster_array.getJSONObject(i);
                                    ShareInfo boutique = new ShareInfo();
                                    boutique.title = poster_object.optString("actName");
                                    boutique.url = poster_object.optString("actUrl");
                                    boutique.content = poster_object.optString("image");
                                    boutiques.add(boutique);
                                }
                                map.put("boutique", boutiques);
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


    public static HashMap<Object, Object> parseGameConfig(String result) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {
                            // getJSONObject throws when gameConf is missing, and the catch turns
                            // that into a map without "gameConf". All values are kept as strings,
                            // and a missing one becomes "".
                            JSONObject jsonObject = data.getJSONObject("gameConf");
                            if(jsonObject != null){
                                ContentInfo info = new ContentInfo();
                                info.setSubtitle(jsonObject.optString("margin_cust_share"));
                                info.setType(jsonObject.optString("display_seconds"));//显示时间
                                info.setTime(jsonObject.optString("invalid_seconds"));//过期时间
                                info.setIcon(jsonObject.optString("max_share"));
                                info.setColor(jsonObject.optString("public_chat_display_seconds"));
                                info.setTag(jsonObject.optString("currentMoney"));//钱包余额
                                info.setContent(jsonObject.optString("min_cust_share"));
                                info.setTitle(jsonObject.optString("system_share"));
                                info.setLink(jsonObject.optString("max_cust_share"));
                                info.setDate(jsonObject.optString("max_packet"));
                                info.setPhone(jsonObject.optString("min_althletic_track_packet"));
                                info.setEmail(jsonObject.optString("open_seconds"));
                                info.setAddress(jsonObject.optString("min_packet"));
                                info.setExtra(jsonObject.optString("athletic_track_display_seconds"));
                                info.setImage(jsonObject.optString("red_packet_copies"));
                                info.setRemark(jsonObject.optString("min_share"));
                                resultMap.put("gameConf",info);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * Reads only the status code and message. Data is ignored even on status 0.
     */
    public static HashMap<Object, Object> parseStatus2(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj
                            .optString("message");
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * "packetGames" is present only for a non-empty array. Here "dateline" is read with optInt,
     * while parsePackets reads it with optLong.
     */
    public static HashMap<Object, Object> parsePacketGames(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj
                            .optString("message");
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray poster_array = data.optJSONArray("packetGames");
                            if (poster_array != null && poster_array.length() >= 1) {
                                List<ActivityInfo> boutiques = new ArrayList<ActivityInfo>();
                                for (int i = 0, len = poster_array.length(); i < len; i++) {
                                    JSONObject poster_object = poster_array.getJSONObject(i);
                                    ActivityInfo info = new ActivityInfo();
                                    info.setIndex(poster_object.optInt("id"));
                                    info.setLevel(poster_object.optInt("uid"));
                                    info.setAmount(poster_object.optInt("coinAmount"));
                                    info.setCount(poster_object.optInt("copies"));
                                    info.setState(poster_object.optInt("status"));
                                    info.setUrl(poster_object.optString("avatar"));
                                    info.setName(poster_object.optString("nickName"));
                                    info.setTotal(poster_object.optInt("dateline"));
                                    info.setType(poster_object.optInt("gameId"));
                                    info.setDescription(poster_object.optString("datelineStr"));
                                    boutiques.add(info);
                                }
                                map.put("packetGames", boutiques);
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
     * "packets" is present only for a non-empty array. A non-object entry throws JSONException and
     * leaves the key out.
     */
    public static HashMap<Object, Object> parsePackets(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj
                            .optString("message");
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray poster_array = data.optJSONArray("packets");
                            if (poster_array != null && poster_array.length() >= 1) {
                                List<OrderDetail> boutiques = new ArrayList<OrderDetail>();
                                for (int i = 0, len = poster_array.length(); i < len; i++) {
                                    JSONObject poster_object = poster_array.getJSONObject(i);
                                    OrderDetail info = new OrderDetail();
                                    info.setType(poster_object.optInt("type"));
                                    info.setLevel(poster_object.optInt("uid"));
                                    info.setRank(poster_object.optInt("gameId"));
                                    info.setQuantity(poster_object.optInt("roomId"));
                                    info.setRemark(poster_object.optString("roomNickName"));
                                    info.setAmount(poster_object.optInt("amount"));
                                    info.setStatus(poster_object.optInt("sendUid"));
                                    info.setImageUrl(poster_object.optString("avatar"));
                                    info.setName(poster_object.optString("nickName"));
                                    info.setTimeMillis(poster_object.optLong("dateline"));
                                    info.setIconUrl(poster_object.optString("sendAvatar"));
                                    info.setExtra(poster_object.optString("sendNickName"));
                                    info.setDesc(poster_object.optString("datelineStr"));
                                    boutiques.add(info);
                                }
                                map.put("packets", boutiques);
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
 * JSON response parsing. Each method takes a raw API response and returns a
 * HashMap<Object, Object> with "connect" (0/1), the status code, the message
 * and the parsed data objects.
 */

    /**
     * Both keys are public and non-final. Assigning either one changes how every parser in this
     * class finds the status and data objects.
     */
    public static String STATUS_KEY = "status";
    public static String DATA_KEY = "data";

    /**
     * 解析游戏中的packets列表
     */
    public static HashMap<Object, Object> parseGamePackets(String result) {
        JSONObject resultJson = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        // result must not be null, because equals is called on it first. Only the exact,
        // case-sensitive text "fail" gives "connect" 1, and that map carries no status code or
        // message.
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                // Malformed JSON throws JSONException here, which is caught below. The caller then
                // gets "connect" 0 with no status code, so a usable reply is shown by the status
                // code key, not by "connect".
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                // optString yields "" when statuscode is missing, and parseInt("") throws
                // NumberFormatException. The JSONException catch below does not take it, so it
                // reaches the caller instead of a map being returned. A numeric 0 is coerced to
                // "0" and parses; " 0" or "0.0" throw.
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                // Status code and message are stored before any data is read. An exception later
                // leaves them in place, next to whatever data keys were already put.
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    JSONObject gameJson = dataJson.optJSONObject("game");
                    // When status is 0 and data exists, data must hold a "game" object. Otherwise
                    // optJSONObject returns null, and the call on gameJson throws
                    // NullPointerException, which the catch here does not take.
                    JSONArray packetsJsonArray = gameJson.optJSONArray("packets");
                    // A missing or empty packets array returns with status only, and no "packets"
                    // key is set.
                    if (packetsJsonArray == null || packetsJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<RankedSummary> packets = new ArrayList<RankedSummary>();
                    int size = packetsJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = packetsJsonArray.getJSONObject(i);
                        RankedSummary packet = new RankedSummary();
                        packet.setLevel(packetJson.optInt("id"));
                        packet.setScore(packetJson.optInt("uid"));
                        packet.setRank(packetJson.optInt("gameId"));
                        packet.setTotal(packetJson.optInt("amount"));
                        packet.setFlag(packetJson.optInt("status"));
                        packet.setThumbUrl(packetJson.optString("avatar"));
                        packet.setShareUrl(packetJson.optString("nickName"));
                        packet.setDescription(packetJson.optString("sendAvatar"));
                        packet.setTitle(packetJson.optString("sendNickName"));
                        packet.setLinkText(packetJson.optString("datelineStr"));
                        packets.add(packet);
                    }
                    responseMap.put("packets", packets);
                    // This is reached only when packets is non-empty, because the empty case
                    // returned above. isNull is true both for a missing key and for JSON null. So
                    // {"remainCount":null} leaves the key out, and {"remainCount":3} stores 3.
                    if (!dataJson.isNull("remainCount")) {
                        responseMap.put("remainCount", dataJson.optInt("remainCount"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * pk数据解析
     */
    public static HashMap<Object, Object> parsePkInfo(String result) {
        JSONObject resultJson = null;
        UserStats pkInfo = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();

        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                // Data is read only for status code 0. Any other code returns just connect, status
                // code and message.
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    } else {
                        JSONObject j_pk = dataJson.optJSONObject("pk");
                        // An empty {} is treated the same as a missing pk.
                        if (j_pk != null && j_pk.length() > 0) {

                            pkInfo = new UserStats();
                            pkInfo.setFlag(j_pk.optInt("id"));
                            pkInfo.setName(j_pk.optString("nickname"));
                            pkInfo.setCity(j_pk.optString("avatar"));
                            pkInfo.setSignature(j_pk.optString("levelDef"));
                            pkInfo.setRank(j_pk.optInt("dateline"));
                            pkInfo.setAge(j_pk.optInt("roomid"));

                            pkInfo.setHeight(j_pk.optInt("pkType"));
                            pkInfo.setWeight(j_pk.optInt("globalPk"));
                            pkInfo.setIncome(j_pk.optInt("quota"));
                            pkInfo.setLevel(j_pk.optInt("time"));
                            pkInfo.setFans(j_pk.optInt("selfMoney"));
                            pkInfo.setFollows(j_pk.optInt("toMoney"));
                            pkInfo.setVisits(j_pk.optInt("tubeMoney"));

                            pkInfo.setCoins(j_pk.optInt("win"));
                            pkInfo.setPoints(j_pk.optInt("toWin"));
                            pkInfo.setCredit(j_pk.optInt("dangerousLine"));
                        }

                        // On this path "pk" is put whether or not a pk object was parsed, and it
                        // holds null when the object is missing or empty. Callers must test the
                        // value, not containsKey.
                        responseMap.put("pk", pkInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;

    }

    /**
     * 解析packets列表
     */
    public static HashMap<Object, Object> parseRedPackets(String result) {
        JSONObject resultJson = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    // getJSONArray throws when "packets" is missing, which leaves a map with
                    // status and message but no "packets". A present but empty array returns here,
                    // also without "packets".
                    JSONArray packetsJsonArray = dataJson.getJSONArray("packets");
                    if (packetsJsonArray == null || packetsJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<ArmyInfo> packets = new ArrayList<ArmyInfo>();
                    int size = packetsJsonArray.length();
                    // Items keep server order. A non-object element makes getJSONObject throw, and
                    // the whole list is dropped.
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = packetsJsonArray.getJSONObject(i);
                        ArmyInfo packet = new ArmyInfo();
                        packet.setRank(packetJson.optInt("id"));
                        packet.setLevel(packetJson.optInt("uid"));
                        packet.setArmyId(packetJson.optInt("sendUid"));
                        packet.setMemberCount(packetJson.optInt("gameId"));
                        packet.setApplyNum(packetJson.optInt("status"));
                        packet.setBadge(packetJson.optString("sendAvatar"));
                        packet.setAnnouncement(packetJson.optString("nickName"));
                        packet.setBadge(packetJson.optString("sendAvatar"));
                        packet.setArmyIcon(packetJson.optString("sendNickName"));
                        packet.setArmyName(packetJson.optString("datelineStr"));
                        packet.setStatus(packetJson.optInt("packetType"));
                        packets.add(packet);
                    }
                    responseMap.put("packets", packets);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }


    /**
     * 解析pk信息
     */
    public static HashMap<Object, Object> parseRoomPkList(String result) {
        JSONObject resultJson = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    // A missing or empty "pks" returns without "roomPkList". A non-array value is
                    // treated as missing too, because optJSONArray returns null for it.
                    JSONArray pksJsonArray = dataJson.optJSONArray("pks");
                    if (pksJsonArray == null || pksJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<ArmySummary> packets = new ArrayList<ArmySummary>();
                    int size = pksJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = pksJsonArray.getJSONObject(i);
                        ArmySummary roomPkList = new ArmySummary();
                        roomPkList.setArmyName(packetJson.optString("nickname"));
                        roomPkList.setLeaderName(packetJson.optString("avatar"));
                        roomPkList.setNotice(packetJson.optString("levelDef"));
                        roomPkList.setBadge(packetJson.optString("datelineStr"));
                        roomPkList.setArmyId(packetJson.optInt("id"));
                        roomPkList.setMemberCount(packetJson.optInt("uid"));
                        roomPkList.setMaxMembers(packetJson.optInt("pkType"));
                        roomPkList.setLevel(packetJson.optInt("globalPk"));
                        roomPkList.setRank(packetJson.optInt("quota"));
                        roomPkList.setWeekScore(packetJson.optInt("time"));
                        roomPkList.setTotalScore(packetJson.optInt("win"));
                        // getJSONArray throws when any one item lacks "contributes". The catch
                        // then drops the whole list, so "roomPkList" is absent even if earlier
                        // items parsed. statuscode and message stay in the map.
                        JSONArray contributordatasJsonArray = packetJson.getJSONArray("contributes");
                        roomPkList.setContributors(ArmyContribution
                                .parseContributions(contributordatasJsonArray));
                        packets.add(roomPkList);
                    }
                    responseMap.put("roomPkList", packets);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }


    /**
     * 解析pk信息
     */
    public static HashMap<Object, Object> parseArmyRoomPkList(String result) {
        JSONObject resultJson = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    // Same rule as the room list. No "pks" entries means no "roomPkList" key, and
                    // the status code alone tells success.
                    JSONArray pksJsonArray = dataJson.optJSONArray("pks");
                    if (pksJsonArray == null || pksJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<ArmyDetail> packets = new ArrayList<ArmyDetail>();
                    int size = pksJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = pksJsonArray.getJSONObject(i);
                        ArmyDetail roomPkList = new ArmyDetail();
                        roomPkList.setNickname(packetJson.optString("nickname"));
                        roomPkList.setAvatar(packetJson.optString("avatar"));
                        roomPkList.setArmyName(packetJson.optString("levelDef"));
                        roomPkList.setNotice(packetJson.optString("datelineStr"));
                        roomPkList.setRank(packetJson.optInt("id"));
                        roomPkList.setArmyId(packetJson.optInt("uid"));
                        roomPkList.setLevel(packetJson.optInt("pkType"));
                        roomPkList.setMemberCount(packetJson.optInt("quota"));
                        roomPkList.setMaxMembers(packetJson.optInt("time"));
                        roomPkList.setScore(packetJson.optInt("win"));
                        roomPkList.setStatus(packetJson.optInt("fromArmyLevel"));
                        roomPkList.setType(packetJson.optInt("toArmyLevel"));
                        roomPkList.setLeader(packetJson.optString("fromArmyBadge"));
                        roomPkList.setCover(packetJson.optString("toArmyBadge"));
                        roomPkList.setIntro(packetJson.optString("fromArmyName"));
                        roomPkList.setSlogan(packetJson.optString("toArmyName"));
                        // If any item lacks "armyContributeDatas", getJSONArray throws. No
                        // "roomPkList" is stored, even for items that parsed before it.
                        JSONArray armydatasJsonArray = packetJson.getJSONArray("armyContributeDatas");
                        roomPkList.setMembers(ArmyBrief.parseArmies(armydatasJsonArray));
                        packets.add(roomPkList);
                    }
                    responseMap.put("roomPkList", packets);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 军团首页数据接口解析
     */
    public static HashMap<Object, Object> parseArmyHome(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                // getString throws JSONException when statuscode or message is missing. That
                // exception is caught below, and the map keeps only "connect". A numeric code such
                // as 0 is coerced to "0" first. A non-numeric code makes parseInt throw
                // NumberFormatException, which is not caught here and reaches the caller.
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    com.alsania.show.model.ArmyHomeInfo armyhomeinfo = new com.alsania.show.model.ArmyHomeInfo();
                    armyhomeinfo = com.alsania.show.model.ArmyHomeInfo.parse(dataJson);
                    List armylist = new ArrayList();
                    // "armylist" and "armyhomeinfo" are put before the hint list is checked. They
                    // survive the early return when massHintList is missing or empty.
                    armylist.addAll(com.alsania.show.model.ArmyBrief.parseArmies(dataJson.optJSONArray("armyList")));
                    responseMap.put("armylist", armylist);
                    responseMap.put("armyhomeinfo", armyhomeinfo);
                    //上周捍击军团解析
                    if (dataJson.optJSONObject("custArmyGuardAnchor") != null) {
                        // This is stored as the raw JSONObject. The key is absent when the field
                        // is missing, null or not an object.
                        responseMap.put("lastweekarmy", dataJson.optJSONObject("custArmyGuardAnchor"));
                    }
                    JSONArray massHintListJsonArray = dataJson.optJSONArray("massHintList");
                    if (massHintListJsonArray == null || massHintListJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<MassHint> hintlist = new ArrayList<MassHint>();
                    int size = massHintListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = massHintListJsonArray.getJSONObject(i);
                        MassHint hintinfo = new MassHint();
                        hintinfo.setText(packetJson.optString("text"));
                        hintinfo.setColor(packetJson.optString("color"));
                        hintinfo.setId(packetJson.optInt("id"));
                        hintlist.add(hintinfo);
                    }
                    // "massHint" appears only when there is at least one hint. Hints keep server
                    // order. A non-object element throws at getJSONObject, and the catch then
                    // leaves "massHint" out.
                    responseMap.put("massHint", hintlist);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 创建军团解析
     */
    public static HashMap<Object, Object> parseArmyCreateInfo(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                // getString makes a missing message fail the parse. The optString methods instead
                // store "" for it.
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    new com.alsania.show.model.ArmyCreateInfo();
                    // parse runs twice here, once for the test and once for the stored value.
                    // "armycreate" is put only when the first call returns non-null, and what is
                    // stored is the second call's result.
                    if (com.alsania.show.model.ArmyCreateInfo.parse(dataJson) != null) {
                        responseMap.put("armycreate", com.alsania.show.model.ArmyCreateInfo.parse(dataJson));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 只验证接口是否成功
     */
    public static HashMap<Object, Object> parseStatusOnly(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                // The map holds only connect, status code and message. The data object is fetched,
                // but nothing from it is stored, so the two returns give the same map.
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 军团创建信息解析
     */
    public static HashMap<Object, Object> parseArmyCreateStatus(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    new com.alsania.show.model.ArmyCreateInfo();
                    // As in the create parser, parse runs twice. The key "armycreate" is set only
                    // when the first call gives non-null.
                    if (com.alsania.show.model.ArmyCreateInfo.parse(dataJson) != null) {
                        responseMap.put("armycreate", com.alsania.show.model.ArmyCreateInfo.parse(dataJson));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 同意加入军团接口解析
     */
    public static HashMap<Object, Object> parseArmyApproveAdd(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    new ArrayList();
                    // parseList runs twice. The null test and the stored list come from separate
                    // calls, and "armyapproveadd" is put only when the first returns non-null.
                    if (com.alsania.show.model.ArmyApplication.parseList(dataJson) != null) {
                        responseMap.put("armyapproveadd", com.alsania.show.model.ArmyApplication.parseList(dataJson));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 军团贡献值接口解析
     */
    public static HashMap<Object, Object> parseArmyContribution(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;

        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    // dataJson is not checked for null here. Any exception parseList throws, for a
                    // null or malformed data object, is caught below, and "armyContribution" is
                    // then left out.
                    List armycontributionList = new ArrayList();
                    armycontributionList
                            .addAll(com.alsania.show.model.ArmyContributionParser.parseList(dataJson));
                    responseMap.put("armyContribution", armycontributionList);
                }
            } catch (Exception e) {
                // This catch takes every Exception, including NumberFormatException from a
                // non-numeric statuscode. Such a reply returns a map with "connect" 0 and nothing
                // else, instead of throwing.
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 海报解析
     */
    public static HashMap<Object, Object> parsePosters(String result) {
        JSONObject resultJson = null;
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    // optJSONArray returns null for a missing field or a non-array value. Both
                    // cases return with status only.
                    JSONArray posterJsonArray = dataJson.optJSONArray("posters");
                    if (posterJsonArray == null || posterJsonArray.length() < 1) {
                        return responseMap;
                    }
                    // The raw JSONArray is stored under "poster", not under the "posters" field
                    // name. It is stored only when it has at least one element, so callers read it
                    // as a JSONArray and may find the key absent.
                    responseMap.put("poster", posterJsonArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 军团加入状态接口解析
     * 
     */
    public static HashMap<Object, Object> parseJoinStatus(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;

        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    // A missing data object makes this line throw NullPointerException. The broad
                    // catch takes it, so the map then holds only connect, status code and message.
                    // optInt returns 0 for absent fields and converts numeric strings, so
                    // "isJoin":"1" gives 1.
                    responseMap.put("isJoin", dataJson.optInt("isJoin"));
                    responseMap.put("armyGroupId", dataJson.optInt("armyGroupId"));
                    responseMap.put("role", dataJson.optInt("role"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 用户状态接口
     */
    public static HashMap<Object, Object> parseUserStatus(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;

        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    // With no data object this throws, and the broad catch leaves "userStatus"
                    // out. A missing userStatus field gives 0, which cannot be told apart from a
                    // real 0.
                    responseMap.put("userStatus", dataJson.optInt("userStatus"));
                    // This value is stored under the literal key "message". If
                    // ApiEndpoints.messageKey equals "message", it replaces the status message put
                    // above.
                    responseMap.put("message", dataJson.optString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

    /**
     * 我的消息页
     */
    public static HashMap<Object, Object> parseMsgGroups(String result) {
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        JSONObject resultJson = null;

        if (result.equals("fail")) {
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            responseMap.put("connect", 0);
            try {
                resultJson = new JSONObject(result);
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                String message = statusJson.optString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    JSONArray messageGroupJsonArray = dataJson
                            .optJSONArray("msgroups");
                    // This test is equivalent to the length() < 1 checks used by the other
                    // parsers. An empty msgroups returns without "showselfMsg".
                    if (messageGroupJsonArray == null
                            || messageGroupJsonArray.length() <= 0) {
                        return responseMap;
                    }
                    List<ChatMessageRecord> msgroups = new ArrayList<ChatMessageRecord>();
                    // length() is read on every pass. The array is not changed inside the loop, so
                    // the count stays fixed.
                    for (int i = 0; i < messageGroupJsonArray.length(); i++) {
                        ChatMessageRecord msgrecord = new ChatMessageRecord();
                        // optJSONObject returns null for an element that is not an object. The
                        // next call then throws, the broad catch drops the whole list, and
                        // "showselfMsg" is missing.
                        JSONObject j_msgroup = messageGroupJsonArray.optJSONObject(i);
                        msgrecord.setFuid(j_msgroup.optInt("fuid"));
                        msgrecord.setContent(j_msgroup.optString("messages"));
                        // optLong gives 0 when lastupdatedate is absent or not numeric.
                        msgrecord.setTime(j_msgroup.optLong("lastupdatedate"));
                        msgrecord.setAvatar(j_msgroup.optString("avatar"));
                        msgrecord.setNickname(j_msgroup.optString("name"));
                        msgrecord.setUnreadCount(j_msgroup.optInt("hasNewMessage"));
                        msgrecord.setAttestation(j_msgroup.optInt("is_vip"));
                        msgroups.add(msgrecord);
                    }
                    responseMap.put("showselfMsg", msgroups);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }

/**
 * Each parser takes a raw response body, or the string "fail", and returns a map. The map always
 * holds "connect" (1 for "fail", otherwise 0). It also holds the status code and message once the
 * status object is read, and payload keys only when statuscode is 0. If parsing throws partway,
 * the map keeps whatever was put before the exception.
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
						if (activity != null)
							activities.add(activity);
					}
					map.put("posters", activities);
				}
				JSONArray ads = object.optJSONArray("ads");
				List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
				if (ads != null && ads.length() > 0) {
					for (int i = 0; i < ads.length(); i++) {
						JSONObject ad = ads.getJSONObject(i);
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
						map.put("rate", times);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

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
					JSONArray familys = data.getJSONArray("family");
					if (familys != null && familys.length() > 0) {
						List<FamilyInfo> result = new ArrayList<FamilyInfo>();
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

	

/**
 * Turns server JSON replies into loosely typed maps for callers. Every parser puts "connect" 1
 * when the reply is the literal string "fail" and 0 otherwise. For a reply that parses, it adds
 * the status code and message, and fills payload keys only when the status code is 0. A
 * JSONException is printed and swallowed, so the caller gets whatever keys were put before the
 * failure. jsonString must not be null, since equals is called on it.
 */

    public static HashMap<Object, Object> parsePersonList(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                // getJSONObject throws when "status" is absent or not an object. The handler below
                // then leaves only "connect" in the map.
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                // A missing or non-numeric statuscode gives parseInt a string it rejects. The
                // resulting NumberFormatException is not a JSONException, so it propagates to the
                // caller. The same holds for the statuscode read in every parser here.
                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    args.put("dp_count", jdatas.optInt("dp_count"));
                    args.put("avatar", jdatas.optString("avatar"));
                    args.put("is_myself", jdatas.optInt("is_myself"));
                    args.put("follow_relation_status", jdatas.optInt("follow_relation_status"));
                    args.put("dp_relation_status", jdatas.optInt("dp_relation_status"));
                    // Defaults to the string "0" rather than the empty string the other optString
                    // reads give.
                    args.put("intimate", jdatas.optString("intimate", "0"));
                    args.put("category_desc", jdatas.optString("category_desc"));
                    JSONArray jpersons = jdatas.optJSONArray("persons");
                    List<UserSummary> list = null;
                    if (jpersons != null && jpersons.length() > 0) {
                        list = new ArrayList<UserSummary>();
                        for (int i = 0, count = jpersons.length(); i < count; i++) {
                            // Each element must be an object. A non-object makes getJSONObject
                            // throw and ends parsing with "persons" unset.
                            UserSummary summary = UserSummary.parse(jpersons.getJSONObject(i).toString());
                            if (summary != null) {
                                list.add(summary);
                            }
                        }
                    }
                    // "persons" maps to null, not an empty list, when the array is missing or
                    // empty. Entries that UserSummary.parse rejects are dropped. Callers must
                    // check for null.
                    args.put("persons", list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return args;
    }

    /**
     * Same contract as parsePersonList, for the "trends" array.
     */
    public static HashMap<Object, Object> parseTrendList(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statusCode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statusCode);
                args.put(ApiEndpoints.messageKey, message);
                if (statusCode == 0) {
                    JSONObject jData = jobjAll.getJSONObject(dataKey);
                    JSONArray jTrends = jData.optJSONArray("trends");
                    List<Trend> list = null;
                    if (jTrends != null && jTrends.length() > 0) {
                        list = new ArrayList<Trend>();
                        for (int i = 0, count = jTrends.length(); i < count; i++) {
                            Trend trend = Trend.parse(jTrends.getJSONObject(i).toString());
                            if (trend != null) {
                                list.add(trend);
                            }
                        }
                    }
                    // As with persons, "trends" is null when the array is missing or empty.
                    args.put("trends", list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return args;
    }

    /**
     * On status 0, puts one "allData" map with the push fields. The image URLs are not put in the
     * map but cached instead.
     */
    public static HashMap<Object, Object> parsePushData(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    HashMap<String, Object> allData = new HashMap<String, Object>();
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    allData.put("pushid", jdatas.optInt("pushid"));
                    allData.put("show_type", jdatas.optInt("show_type"));
                    String bg = jdatas.optString("bg_image");
                    // Caches the image as a side effect under a fixed name, so a later push
                    // replaces the previous bg_image and title_image entries.
                    cacheImageFromUrl(bg, "bg_image");
                    String title = jdatas.optString("title_image");
                    cacheImageFromUrl(title, "title_image");
                    allData.put("content", jdatas.optString("content"));
                    allData.put("share_image", jdatas.optString("share_image"));
                    allData.put("share_note", jdatas.optString("share_note"));
                    allData.put("share_content", jdatas.optString("share_content"));

                    JSONArray jusers = jdatas.optJSONArray("user");
                    if (jusers != null && jusers.length() > 0) {
                        // The user array is kept as its raw JSON text. The avatars are cached by
                        // index, giving the names image0, image1 and so on in array order.
                        allData.put("users", jusers.toString());
                        for (int i = 0; i < jusers.length(); i++) {
                            // optJSONObject returns null for a non-object element, so every
                            // element of "user" must be an object.
                            String imgUrl = jusers.optJSONObject(i).optString("avatar");
                            cacheImageFromUrl(imgUrl, "image" + i);
                        }
                    }
                    args.put("allData", allData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseShareData(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    HashMap<String, Object> shareData = new HashMap<String, Object>();
                    JSONObject jdata = jobjAll.getJSONObject(dataKey);
                    JSONArray jSharas = jdata.optJSONArray("shares");
                    if (jSharas != null && jSharas.length() > 0) {
                        // Stored as the raw JSONArray. "shares" is absent when the array is
                        // missing or empty, while "pic_url" is always present and empty when the
                        // field is missing.
                        shareData.put("shares", jSharas);
                    }
                    shareData.put("pic_url", jdata.optString("pic_url"));
                    args.put("share_data", shareData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseGameInfo(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    JSONArray jgames = jdatas.optJSONArray("games");
                    if (jgames != null && jgames.length() > 0) {
                        // Only the first game is used. With no games, none of the game keys are
                        // put.
                        JSONObject jgame = jgames.getJSONObject(0);
                        args.put("game_id", jgame.optInt("game_id"));
                        args.put("prompt", jgame.optString("prompt"));
                        args.put("download_url", jgame.optString("download_url"));
                        args.put("package_name", jgame.optString("package_name"));
                        args.put("action", jgame.optString("action"));
                        args.put("category", jgame.optString("category"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseRoomInfo(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);

                    List<Integer> chessIntegerList = new ArrayList<Integer>();
                    // The switch value is a comma-separated list of integers, so "1,0,1" becomes
                    // [1, 0, 1]. Empty pieces, such as the one an empty or missing field splits
                    // to, are skipped.
                    // jdatas is dereferenced here before the null check below, so "data" must be
                    // an object.
                    String shallChestsSwitch = jdatas.optString("shall_chests_switch");
                    String chests[] = shallChestsSwitch.split(",");
                    if (chests != null && chests.length > 0) {
                        for (int i = 0; i < chests.length; i++) {
                            if (!TextUtils.isEmpty(chests[i])) {
                                chessIntegerList.add(Integer.parseInt(chests[i]));
                            }
                        }
                        args.put("shall_chests", chessIntegerList);
                    }
                    if (jdatas != null) {
                        args.put("free_flowerid", jdatas.optInt("free_flowerid"));
                        args.put("flower_add_time", jdatas.optInt("flower_add_time"));
                        args.put("flower_grow_speed", jdatas.optInt("flower_grow_speed"));
                        args.put("flower_num", jdatas.optInt("flower_num"));
                        args.put("visitor_pass", jdatas.optString("visitor_pass"));
                        args.put("has_subscribed", jdatas.optInt("has_subscribed"));
                        args.put("resource_id", jdatas.optString("resource_id"));
                        args.put("visitor_uid", jdatas.optInt("visitor_uid"));
                        // The map key differs from the JSON field. "flower_total_num" holds
                        // "flower_total_score", and "desc" below holds "descr".
                        args.put("flower_total_num", jdatas.optInt("flower_total_score"));
                        args.put("flower_url", jdatas.optString("flower_url"));
                        args.put("flower_limit_num", jdatas.optInt("flower_limit_num"));
                        args.put("desc", jdatas.optString("descr"));
                        args.put("visitor_pass", jdatas.optString("visitor_pass"));
                        args.put("poolMoneyNum", jdatas.optString("poolMoneyNum"));
                        args.put("take_turn_time", jdatas.optInt("take_turn_time"));
                        args.put("has_recommend", jdatas.optInt("has_recommend"));
                        args.put("recommend_hotact_title", jdatas.optString("recommend_hotact_title"));


                        // The cast requires "posters" to be an array when present. Any other type
                        // throws ClassCastException, which the handler does not catch.
                        JSONArray jposters = (JSONArray) jdatas.opt("posters");
                        if (jposters != null && jposters.length() > 0) {
                            List<ActivityBanner> posters = new ArrayList<ActivityBanner>();
                            for (int i = 0, count = jposters.length(); i < count; i++) {
                                ActivityBanner banner = ActivityBanner.fromJson(jposters.get(i).toString());
                                if (banner != null) {
                                    posters.add(banner);
                                }
                            }
                            args.put("posters", posters);
                        }
                        // These writes to the shared login store happen before the gift lists are
                        // parsed. They persist even if a later step throws and the map comes back
                        // partial.
                        LoginInfoStore infoStore = LoginInfoStore.getInstance();
                        infoStore.setUserGrade(jdatas.optInt("grade"));
                        infoStore.setMinWealthCredit(jdatas.optInt("min_wealth_credit"));
                        infoStore.setMaxMsgLength(jdatas.optInt("max_msglength_forlimitation"));
                        infoStore.setMinSendMsgInterval(jdatas.optInt("min_sendmsg_interval"));
                        infoStore.setMsgToLongAlertMessage(jdatas.optString("msg_tolong_alertmessage"));
                        infoStore.setMinSendMsgAlertMessage(jdatas.optString("min_sendmsg_alertmessage"));
                        infoStore.setRepeatSendMsgAlertMessage(jdatas.optString("repeat_sendmsg_alertmessage"));

                        args.put("grade", jdatas.optInt("grade"));
                        args.put("wand", jdatas.optInt("wand"));
                        args.put("vip", jdatas.optInt("vip"));
                        // RoomInfo parses the whole data object, not a nested field.
                        args.put("roominfo", com.alsania.show.model.RoomInfo.parse(jdatas.toString()));
                        // 解析礼物列表
                        JSONArray jgiftList = jdatas.optJSONArray("gift_list");
                        if (jgiftList != null && jgiftList.length() > 0) {
                            // A LinkedHashMap keeps the tabs in server order. A repeated tag
                            // replaces the earlier list but keeps the tab at its first position.
                            LinkedHashMap<String, List<GiftItem2>> giftMap = new LinkedHashMap<String, List<GiftItem2>>();
                            for (int i = 0; i < jgiftList.length(); i++) {
                                JSONObject jGiftType = jgiftList.optJSONObject(i);
                                String tag = jGiftType.optString("tag");
                                ArrayList<GiftItem2> giftItems = GiftItem2.parseGifts(tag, jGiftType);
                                giftMap.put(tag, giftItems);
                            }
                            args.put("gift_list", giftMap);
                        }
                        JSONArray jstampList = jdatas.optJSONArray("stamp_list");
                        DebugLog.logMessage(jdatas.toString());
                        if (jstampList != null && jstampList.length() > 0) {
                            LinkedHashMap<String, List<GiftItem2>> stampMap = new LinkedHashMap<String, List<GiftItem2>>();
                            // Holds the same tags in the same order as stampMap, so the two maps
                            // can be walked in parallel.
                            LinkedHashMap<String, String> stampTabNoteMap = new LinkedHashMap<String, String>();
                            for (int i = 0; i < jstampList.length(); i++) {
                                JSONObject jStampType = jstampList.optJSONObject(i);
                                String tag = jStampType.optString("tag");
                                String note = jStampType.optString("note");
                                stampTabNoteMap.put(tag, note);
                                ArrayList<GiftItem2> stampItems = GiftItem2.parseStamps(tag, jStampType);
                                stampMap.put(tag, stampItems);
                            }
                            args.put("stamp_list", stampMap);
                            args.put("stamp_tab_note_list", stampTabNoteMap);
                        }
                        // Put whenever the data object exists, even when no gift or stamp lists
                        // were sent.
                        args.put("gifttpls", GiftTemplate.parseGiftTemplates(jdatas));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseAudioInfo(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        args.put("audiourl", jdatas.optString("audiourl"));
                        args.put("thumburl", jdatas.optString("thumburl"));
                        args.put("bigurl", jdatas.optString("bigurl"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseHistoryMessages(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        List<ChatMessage> msgs = new ArrayList<ChatMessage>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    // The has check keeps getJSONArray from throwing on a reply with no history.
                    // "message" must still be an array when present.
                    if (jdatas != null && jdatas.has("message")) {
                        JSONArray jHistoryMsgs = jdatas.getJSONArray("message");
                        if (jHistoryMsgs != null) {
                            for (int i = 0; i < jHistoryMsgs.length(); i++) {
                                // Elements that are not objects reach ChatMessage.parse as null.
                                msgs.add(ChatMessage.parse(jHistoryMsgs.optJSONObject(i)));
                            }
                        }
                    }
                    // On status 0 this is always a list, empty when no history came back.
                    args.put("history_msgs", msgs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseOnlineUsers(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        // The counts are kept as strings, as sent.
                        args.put("admin_num", jdatas.optString("admin_num"));
                        args.put("noble_num", jdatas.optString("noble_num"));
                        args.put("wand_num", jdatas.optString("wand_num"));
                        args.put("visitor_avatar", jdatas.optString("visitor_avatar"));
                        args.put("guest", jdatas.optString("guest"));
                        args.put("vnum_plus_guest", jdatas.optString("vnum_plus_guest"));
                        JSONArray jnobles = jdatas.optJSONArray("anchor");
                        if (jnobles != null && jnobles.length() > 0) {
                            List<com.alsania.show.model.UserInfo> list = new ArrayList<com.alsania.show.model.UserInfo>();
                            for (int i = 0, count = jnobles.length(); i < count; i++) {
                                com.alsania.show.model.UserInfo noble = com.alsania.show.model.UserInfo.parse(jnobles.getJSONObject(i));
                                // Unlike the summaries in parsePersonList, results are added
                                // without a null check.
                                list.add(noble);
                            }
                            args.put("anchor", list);
                        }

                        JSONArray jonlines = jdatas.optJSONArray("user");
                        if (jonlines != null && jonlines.length() > 0) {
                            List<com.alsania.show.model.UserInfo> list = new ArrayList<com.alsania.show.model.UserInfo>();
                            for (int i = 0, count = jonlines.length(); i < count; i++) {
                                com.alsania.show.model.UserInfo user = com.alsania.show.model.UserInfo.parse(jonlines.getJSONObject(i));
                                list.add(user);
                            }
                            args.put("user", list);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parsePropList(String jsonString) {
        // Logs the full raw reply before parsing.
        DebugLog.logDebug("jsonString", jsonString);
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        JSONArray jPropList = jdatas.optJSONArray("prop_list");
                        if (jPropList != null && jPropList.length() > 0) {
                            LinkedHashMap<String, List<PropItem>> propItemMap = new LinkedHashMap<String, List<PropItem>>();
                            for (int i = 0; i < jPropList.length(); i++) {
                                JSONObject jPropType = jPropList.optJSONObject(i);
                                // Same ordering as the gift tabs: server order, with a repeated
                                // tag overwriting the earlier list.
                                String tag = jPropType.optString("tag");
                                List<PropItem> list = PropItem.parseList(jPropType);
                                propItemMap.put(tag, list);
                            }
                            args.put("prop_list", propItemMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    public static HashMap<Object, Object> parseSyncStatus(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        int resVer = jdatas.optInt("res_ver");
                        // The resource version is saved before the resource items are inserted,
                        // whether or not any items come back.
                        AppPrefs.saveResVersion(resVer);
                        SyncStatus syncStatus = new SyncStatus(jdatas.optInt("kick"), jdatas.optInt("silent"), jdatas.optInt("live_status"), jdatas.optInt("room_status"), jdatas.optString("msg"));
                        args.put("syncstatus", syncStatus);
                        //更新资源库
                        ShowResStore store = new ShowResStore();
                        // Writes the parsed resource items into the local resource database as a
                        // side effect of parsing.
                        store.insertItems(ResItem.parseList(jdatas));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;

    }

    public static HashMap<Object, Object> parseFollowInfo(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    int followNumber = jdatas.optInt("follow_number");
                    String avatar = jdatas.optString("avatar");
                    String animationMessage = jdatas.optString("animation_message");
                    args.put("follow_number", followNumber);
                    args.put("avatar", avatar);
                    args.put("animation_message", animationMessage);
                    args.put("money", jdatas.optInt("money"));
                    args.put("flower_add_time", jdatas.optInt("flower_add_time"));
                    args.put("token", jdatas.optString("token"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    /**
     * Without status 0, only the status keys and "action" are added. With status 0, the payload
     * keys depend on the action code, and codes not listed add nothing more. "action" is put even
     * for a nonzero status, so callers can tell replies apart.
     */
    public static HashMap<Object, Object> parseActionResponse(String jsonString, int action) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        List<String> uids = new ArrayList<String>();
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                JSONObject jobjAll = new JSONObject(jsonString);
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                args.put("action", action);
                if (statuscode == 0) {
                    if (action == 22) {
                        JSONObject jObject = jobjAll.optJSONObject(dataKey);
                        int online = jObject.optInt("online");
                        args.put("online", online);
                    } else if (action == 13 || action == 14 || action == 53) {
                        // "data" must be an object here. Otherwise getJSONObject throws and
                        // "money" stays unset.
                        JSONObject jObject = jobjAll.getJSONObject(dataKey);
                        int money = jObject.optInt("money");
                        args.put("money", money);
                    } else if (action == 26) {
                        JSONObject jObject = jobjAll.getJSONObject("data");
                        // "user" is required for this action, and a missing array throws. "gifts"
                        // is optional, and its key is absent without it.
                        JSONArray usersArray = jObject.getJSONArray("user");
                        // Both arrays are passed on unparsed.
                        args.put("userjson", usersArray);
                        if (jObject.has("gifts")) {
                            JSONArray giftsArray = jObject.getJSONArray("gifts");
                            args.put("giftsJson", giftsArray);
                        }
                    } else if (action == 32) {
                        JSONObject dataObject = jobjAll.getJSONObject("data");
                        int flower_num = dataObject.optInt("flower_num");
                        args.put("flower_num", flower_num);
                    } else if (action == 33) {
                        JSONObject data = jobjAll.getJSONObject("data");
                        JSONArray jgiftList = data.optJSONArray("gift_list");
                        if (jgiftList != null && jgiftList.length() > 0) {
                            LinkedHashMap<String, List<GiftItem2>> giftMap = new LinkedHashMap<String, List<GiftItem2>>();
                            // Same tab ordering as the room gift list: server order, with a
                            // repeated tag overwriting the earlier list.
                            for (int i = 0; i < jgiftList.length(); i++) {
                                JSONObject jGiftType = jgiftList.optJSONObject(i);
                                String tag = jGiftType.optString("tag");
                                ArrayList<GiftItem2> giftItems = GiftItem2.parseGifts(tag, jGiftType);
                                giftMap.put(tag, giftItems);
                            }
                            args.put("gift_list", giftMap);
                        }
                    } else if (action == 30) {
                        JSONObject dataObject = jobjAll.getJSONObject("data");
                        String descr = dataObject.optString("descr");
                        args.put("descr", descr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return args;
    }


/**
 * Turns server JSON replies into HashMaps. Each map holds the numeric status code under
 * ApiEndpoints.statusCodeKey and the message under ApiEndpoints.messageKey. Payload entries are
 * added only when the status code is 0. Parsing stops at the first JSONException, and the map
 * keeps whatever was added before it.
 */

    /**
     * There is no "fail" check and no "connect" entry here, so text that is not JSON leaves the
     * map empty. On success the server's "nowMoney" is stored under "newMoney", and it is 0 when
     * absent.
     */
    public static HashMap<Object, Object> parseMoneyResponse(String result, Context context) {
        HashMap<Object, Object> data = new HashMap<>();
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            // statuscode must be numeric text. optString gives "" when the field is missing, so
            // Integer.parseInt then throws NumberFormatException. That is not a JSONException, so
            // it is not caught here and reaches the caller. The same holds for every parser below.
            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jPrepay = jDate.getJSONObject(dataKey);
                data.put("newMoney", jPrepay.optInt("nowMoney"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseRoomsResponse(String result, String key) {
        HashMap<Object, Object> data = new HashMap<>();
        // result must not be null. The literal "fail" marks a failed request, and the map then
        // holds only connect = 1. Any other text sets connect = 0 and is parsed as JSON.
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }

        data.put("connect", 0);

        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.optJSONObject(dataKey);
                if (jData == null) return data;

                // Without any "rooms" entries, the recommended rooms are listed instead of the given key
                if (RoomItem.parseList(jData, "rooms", false).isEmpty()) {
                    key = "recommend_rooms";
                    // have_content false tells the caller the listed rooms are recommendations,
                    // not the requested ones.
                    data.put("have_content", false);
                } else {
                    data.put("have_content", true);
                }

                // "poster" is added only for a non-empty "posters" array; callers must treat its
                // absence as no posters.
                JSONArray poster = jData.optJSONArray("posters");
                if (poster != null && poster.length() > 0) {
                    data.put("poster", poster);
                }
                // The list is read from key, not from "rooms". A non-empty "rooms" only decides
                // that the caller's key is kept, and that key need not be "rooms".
                data.put("rooms", RoomItem.parseList(jData, key, false));
                data.put("msg", jData.optString("msg"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseDataResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);

        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                // The data object is handed over unparsed. getJSONObject throws when "data" is
                // absent, so after a status of 0 the entry is always present.
                JSONObject jData = jDate.getJSONObject(dataKey);
                if (jData != null) {
                    data.put(dataKey, jData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseGiftResponse(String result, int requestType) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }

        data.put("connect", 0);

        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.optJSONObject(dataKey);
                if (jData == null) return data;

                // Type 1 yields "giftpack" and type 2 yields "giftnotice". Any other value returns
                // only the status entries.
                switch (requestType) {
                    case 2:
                        data.put("giftnotice", ContributionUser.parseUsers(jData));
                        break;
                    case 1:
                        data.put("giftpack", com.alsania.show.model.GiftItem.parseList(jData));
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * There is no "fail" check and no "connect" entry. Text that is not JSON leaves the map empty.
     */
    public static HashMap<Object, Object> parseRapidLoginResponse(String result, Context context) {
        HashMap<Object, Object> data = new HashMap<>();
        RapidLoginInfo rapidLoginInfo = null;
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.getJSONObject(dataKey);
                // fromJson takes text, so the data object is serialized first. The entry is
                // skipped when fromJson returns null.
                rapidLoginInfo = RapidLoginInfo.fromJson(jData.toString());
                if (rapidLoginInfo != null) data.put("rapidloginresult", rapidLoginInfo);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Downloads the image at imageUrl and writes it into the app cache directory as fileName,
     * replacing any earlier file of that name. This is blocking network I/O; on the Android main
     * thread it throws NetworkOnMainThreadException. Every failure is caught and only logged,
     * including an image decodeStream cannot read, since it returns null.
     */
    private static void cacheImageFromUrl(String imageUrl, String fileName) {

        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                File file = new File(ShowSelfApp.getInstance().getCacheDir(), fileName);
                // The file is opened before the download starts, so a failed download can leave an
                // empty or partial file behind.
                FileOutputStream fout = new FileOutputStream(file);
                URL aURL = new URL(imageUrl);
                InputStream inputStream = aURL.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The format follows the URL ending, ignoring case. A URL ending in ".png" is
                // written as PNG; anything else is written as JPEG, including "a.png?x=1". Quality
                // 100 matters only for JPEG, since PNG is lossless.
                if (imageUrl.toLowerCase().endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                }
                fout.close();
                // The bitmap is recycled right after writing and must not be used past this point.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each top-level array is optional, and its entry is added only when the array is non-empty.
     * The sections are read in order, so an exception in one drops all later ones.
     */
    public static HashMap<Object, Object> parseHomeResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();

        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }

        data.put("connect", 0);

        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.getJSONObject(dataKey);
                // Kept as text exactly as sent.
                data.put("is_new_android", jData.optString("is_new_android"));

                JSONArray postList = jData.optJSONArray("posters");
                if (postList != null && postList.length() > 0) {
                    // Only the first "posters" entry is used, and its "content" array holds the
                    // actual posters. A missing "content" throws, which skips area_board_poster,
                    // boards and areas.
                    JSONObject obj = postList.getJSONObject(0);
                    JSONArray poster = obj.getJSONArray("content");

                    List<ActivityItem2> posters = new ArrayList<>();
                    for (int i = 0; i < poster.length(); i++) {
                        ActivityItem2 p = ActivityItem2.fromJson(poster.getJSONObject(i).toString());
                        if (p != null) posters.add(p);
                    }
                    data.put("posters", posters);
                }

                postList = jData.optJSONArray("area_board_poster");
                if (postList != null && postList.length() > 0) {
                    List<ActivityItem2> posters = new ArrayList<>();
                    for (int i = 0; i < postList.length(); i++) {
                        ActivityItem2 p = ActivityItem2.fromJson(postList.getJSONObject(i).toString());
                        if (p != null) posters.add(p);
                    }
                    data.put("area_board_poster", posters);
                }

                JSONArray li = jData.optJSONArray("boards");
                if (li != null && li.length() > 0) {

                    List<CategoryInfo> cats = new ArrayList<>();
                    for (int i = 0; i < li.length(); i++) {
                        // The array index is passed with each board, so position in the reply
                        // matters.
                        CategoryInfo c = CategoryInfo.parse(li.getJSONObject(i).toString(), i);
                        if (c != null) cats.add(c);
                    }
                    data.put("boards", cats);
                }

                JSONArray channel = jData.optJSONArray("areas");
                if (channel != null && channel.length() > 0) {
                    JSONObject obj = channel.getJSONObject(0);

                    // Only the first "areas" entry is read. default_area must be numeric text. A
                    // missing "area_lists" throws after home_area and default_area are already
                    // stored.
                    String home_area = obj.optString("home_area");
                    int default_area = Integer.parseInt(obj.optString("default_area"));

                    data.put("home_area", home_area);
                    data.put("default_area", default_area);

                    JSONArray channel_list = obj.getJSONArray("area_lists");
                    List<ChannelInfo> channellist = new ArrayList<>();
                    for (int i = 0; i < channel_list.length(); i++) {
                        ChannelInfo p = ChannelInfo.fromJson(channel_list.getJSONObject(i).toString());
                        if (p != null) channellist.add(p);
                    }

                    data.put("areas", channellist);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads only the status. There is no "fail" check and no "connect" entry, and text that is not
     * JSON leaves the map empty.
     */
    public static HashMap<Object, Object> parseStatusOnly(String result, Context context) {
        HashMap<Object, Object> data = new HashMap<>();
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseRoomTagsResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.getJSONObject(dataKey);

                // "room_tag" is required, because getJSONArray throws when it is missing. "tag" is
                // added only for a non-empty array.
                JSONArray li = jData.getJSONArray("room_tag");
                List<Medal> tags = new ArrayList<>();
                if (li != null && li.length() > 0) {
                    for (int i = 0; i < li.length(); i++) {
                        JSONObject obj = li.getJSONObject(i);
                        Medal m = new Medal();
                        m.setId(obj.optInt("tag_id"));
                        m.setName(obj.optString("tag_name"));
                        // Tags carry no level, so it is fixed at 0. "tag_unimage" is kept in the
                        // description field.
                        m.setLevel(0);
                        m.setImage(obj.optString("tag_image"));
                        m.setDescription(obj.optString("tag_unimage"));
                        if (m != null) tags.add(m);
                    }
                    data.put("tag", tags);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseBoardsResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.getJSONObject(dataKey);

                // "board" is required, because getJSONArray throws when it is missing. Only the
                // first entry's "persons" is read, and "persons" must exist there.
                JSONArray bd = jData.getJSONArray("board");
                if (bd != null && bd.length() > 0) {
                    JSONObject obj = bd.getJSONObject(0);
                    JSONArray li = obj.getJSONArray("persons");

                    List<PersonInfo> people = new ArrayList<>();
                    for (int i = 0; i < li.length(); i++) {
                        PersonInfo p = PersonInfo.parse(li.getJSONObject(i).toString());
                        if (p != null) people.add(p);
                    }
                    data.put("persons", people);
                }

                JSONArray cat = jData.optJSONArray("categories");
                if (cat != null && cat.length() > 0) {
                    JSONObject obj = cat.getJSONObject(0);
                    // optInt gives 0 when "default_category" is absent.
                    int default_category = obj.optInt("default_category");
                    data.put("default_category", default_category);

                    JSONArray cats = obj.optJSONArray("category_lists");
                    if (cats != null && cats.length() > 0) {
                        List<CategoryInfo> menBoards = new ArrayList<>();
                        List<CategoryInfo> womenBoards = new ArrayList<>();

                        for (int i = 0; i < cats.length(); i++) {
                            JSONObject catObj = cats.getJSONObject(i);
                            CategoryInfo c = new CategoryInfo();
                            c.setCategory(catObj.optInt("category_id"));
                            c.setCategoryName(catObj.optString("category_name"));
                            // The gender value is kept in the order field. A value of 1 goes to
                            // "boards_men"; any other value, including a missing one read as 0,
                            // goes to "boards_women".
                            c.setOrder(catObj.optInt("gender"));

                            if (c.getOrder() == 1) menBoards.add(c);
                            else womenBoards.add(c);
                        }
                        data.put("boards_men", menBoards);
                        data.put("boards_women", womenBoards);
                    }
                }

                if (jData.has("xc_board")) {
                    JSONObject board = jData.getJSONObject("xc_board");
                    JSONArray subTab = board.optJSONArray("subTab");
                    List<Integer> subTabList = new ArrayList<>();
                    List<String> subTitleList = new ArrayList<>();
                    int categroy = 0;
                    if (subTab != null && subTab.length() > 0) {
                        for (int i = 0; i < subTab.length(); i++) {
                            subTabList.add(Integer.parseInt(subTab.getJSONObject(i).optString("subcategory")));
                            // Each pass overwrites categroy, so the last subTab entry's category
                            // decides the ranking shape. With no subTab it stays 0 and the flat
                            // ranking is used.
                            categroy = Integer.parseInt(subTab.getJSONObject(i).optString("category"));
                            subTitleList.add(subTab.getJSONObject(i).optString("subcategory_name"));
                        }
                        data.put("subTab", subTabList);
                        data.put("title", subTitleList);
                    }
                    JSONArray rankArray = board.optJSONArray("rank");
                    // Categories 35 and 36 use a two-level ranking
                    if (categroy == 35 || categroy == 36) {
                        // For 35 and 36 the rank array is split into a first level and
                        // second-level groups. Both entries are stored without the emptiness check
                        // used for the flat ranking.
                        ArrayList<UserInfo2> stairRank = UserInfo2.parseList(rankArray);
                        ArrayList<ArrayList<UserInfo2>> secondRank = UserInfo2.groupByGiftId(rankArray, stairRank);
                        data.put("stairRank", stairRank);
                        data.put("secondRank", secondRank);
                    } else {
                        if (rankArray != null && rankArray.length() > 0) {
                            List<UserInfo2> rank = new ArrayList<>();
                            for (int i = 0; i < rankArray.length(); i++) {
                                UserInfo2 user = UserInfo2.fromJson(rankArray.getJSONObject(i).toString());
                                rank.add(user);
                            }
                            data.put("rankArray", rank);
                        }
                    }
                }

                JSONArray channel = jData.optJSONArray("areas");
                if (channel != null && channel.length() > 0) {
                    JSONObject obj = channel.getJSONObject(0);

                    String home_area = obj.optString("home_area");
                    // Same layout as the home reply. Only the first "areas" entry is read, and
                    // default_area must be numeric text.
                    int default_area = Integer.parseInt(obj.optString("default_area"));

                    data.put("home_area", home_area);
                    data.put("default_area", default_area);

                    JSONArray channel_list = obj.getJSONArray("area_lists");
                    List<ChannelInfo> channellist = new ArrayList<>();
                    for (int i = 0; i < channel_list.length(); i++) {
                        ChannelInfo p = ChannelInfo.fromJson(channel_list.getJSONObject(i).toString());
                        if (p != null) channellist.add(p);
                    }

                    data.put("areas", channellist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseUserProfileResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();

        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.getJSONObject(dataKey);
                UserPageInfo userPageInfo = UserPageInfo.parse(jData.toString());
                if (userPageInfo != null) data.put("user", userPageInfo);
                data.put("official_qq", jData.optString("official_qq"));
                // A missing "vip" counts as 0; any other non-numeric text throws
                // NumberFormatException.
                data.put("vip_status", Integer.parseInt(jData.optString("vip", "0")));
                data.put("v_url", jData.optString("v_url"));
                data.put("mobilestatus", jData.optString("mobilestatus"));
                data.put("mobile", jData.optString("mobile"));
                // optInt gives 0 when "beauty_propid" is absent.
                data.put("beauty_propid", jData.optInt("beauty_propid"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parsePhotoResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.getJSONObject(dataKey);
                // Photo and SMS media replies share the AlbumPhoto layout; only the map key
                // differs, "photo" here and "smsMedia" there.
                AlbumPhoto info = AlbumPhoto.fromJson(jData.toString());

                if (info != null) data.put("photo", info);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseSmsMediaResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.getJSONObject(dataKey);

                AlbumPhoto info = AlbumPhoto.fromJson(jData.toString());

                if (info != null) data.put("smsMedia", info);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseMediaInfoResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.getJSONObject(dataKey);
                MediaInfo info = MediaInfo.fromJson(jData.toString());
                if (info != null) data.put("MediaInfo", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseAvatarResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);
        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                JSONObject jData = jDate.getJSONObject(dataKey);
                if (jData != null) {
                    // optString returns "" rather than null for a missing field, so "avatar" is
                    // always added on success, possibly empty.
                    String av = jData.optString("avatar");
                    if (av != null) data.put("avatar", av);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<Object, Object> parseFriendsResponse(String result) {
        HashMap<Object, Object> data = new HashMap<>();
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }
        data.put("connect", 0);

        try {
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {

                JSONObject jData = jDate.getJSONObject(dataKey);

                // "friends" is added only for a non-empty "members" array; callers must treat its
                // absence as no friends.
                JSONArray li = jData.optJSONArray("members");
                if (li != null && li.length() > 0) {
                    List<UserProfile> user = new ArrayList<>();
                    for (int i = 0; i < li.length(); i++) {
                        UserProfile p = UserProfile.fromJson(li.getJSONObject(i).toString());
                        if (p != null) user.add(p);
                    }
                    data.put("friends", user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


/**
 * Each parser turns one server reply into a loosely typed map. "connect" is 1 only when the reply
 * text is exactly "fail", and 0 otherwise. After a parsed status block, the status code and
 * message are always stored. Payload keys are added only when the status code is 0. Parsers that
 * keep the map return it even on a non-zero status, so callers check the status code before
 * reading the payload.
 */


    public static HashMap<Object, Object> parseShopProducts(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        // The literal "fail" is the transport's marker for a failed request. It is checked before
        // any JSON parsing so that it is not fed to JSONObject.
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    // The status code arrives as a string and must hold an integer. A parse
                    // failure throws NumberFormatException, which the JSONException handler does
                    // not catch.
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);

                        // 卡包
                        JSONArray cardArray = all_responses.optJSONArray("card_products");

                        // The card list is built first because the products and frees loops splice
                        // it in at each type 101 entry. It is never stored under its own key, so
                        // cards reach callers only through those placeholders. The same card
                        // objects can appear in both lists.
                        List<ShopProduct> mCardItems = new ArrayList<>();
                        if (cardArray != null && cardArray.length() > 0 ) {
                            int cardsize = cardArray.length();
                            for (int i = 0; i < cardsize; i++) {
                                JSONObject item = cardArray.getJSONObject(i);
                                // Each element is re-serialised and parsed by ShopProduct. A null
                                // result drops the element without affecting the others.
                                ShopProduct product =  ShopProduct.fromJson(item.toString());
                                if(product != null)
                                mCardItems.add(product);
                            }
                        }

                        //商品
                        JSONArray jsonArray = all_responses.optJSONArray("products");
                        // "products" is stored only when the array is present and non-empty.
                        // Callers see a missing key rather than an empty list, and must handle
                        // both absent and present cases.
                        if ( jsonArray != null && jsonArray.length() > 0) {
                            List<ShopProduct> mItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                ShopProduct product =  ShopProduct.fromJson(item.toString());
                                if(product != null) {
                                    // A product of type 101 stands for the whole card pack. It is
                                    // replaced in place by every card product, in card order, and
                                    // is not added itself. For example, products [A(1), P(101),
                                    // B(100)] with cards [C1, C2] give [A, C1, C2].
                                    if(product.getType() == 101){
                                        mItems.addAll(mCardItems);
                                    }else if(product.getType() != 100){
                                        mItems.add(product);
                                    }
                                }
                            }
                            resultMap.put("products", mItems);
                        }

                        //免费赠送
                        JSONArray freeArray = all_responses.optJSONArray("frees");
                        if ( freeArray != null && freeArray.length() > 0) {

                            List<ShopProduct> mFrees = new ArrayList<>();
                            for (int i = 0; i < freeArray.length(); i++) {
                                JSONObject item = freeArray.getJSONObject(i);
                                ShopProduct product =  ShopProduct.fromJson(item.toString());
                                if(product != null) {
                                    // This uses the same type 101 splice as products, but there is
                                    // no type 100 filter, so every other parsed free item is kept.
                                    if(product.getType() == 101){
                                        mFrees.addAll(mCardItems);
                                    }else {
                                        mFrees.add(product);
                                    }
                                }
                            }
                            resultMap.put("frees", mFrees);
                        }

                        // A missing "money" or "diamond" reads as 0 through optInt. A missing
                        // "convert" is stored as null, so the key exists either way.
                        int money = all_responses.optInt("money");
                        String jskDesc = all_responses.optString("jsk_desc");
                        resultMap.put("money", money);//持有碎钻
                        resultMap.put("diamond", all_responses.optInt("diamond"));//持有后钻
                        // The raw JSONArray is stored here, unlike the parsed lists above.
                        // Consumers read it with the org.json API.
                        resultMap.put("convert",all_responses.optJSONArray("convert"));//钻石换碎钻选项
                        resultMap.put("jsk_desc", jskDesc);
                        // A missing string field reads as an empty string through optString, never
                        // as null.
                        resultMap.put("official_qq", all_responses.optString("official_qq"));
                    }
                } else {
                    // A null map means a reply without a status block. It is distinct from the
                    // connect 1 failure map.
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultMap;
    }

    public static HashMap<Object, Object> parseAlbumAndMedia(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // The "album" list and "number" are stored only when "album" is present
                        // and not JSON null. In that case the list is stored even if it is empty.
                        if (!all_responses.isNull("album")) {
                            JSONArray jsonArray = all_responses.getJSONArray("album");
                            List<AlbumPhoto> mAlbums = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    // A null result from AlbumPhoto.fromJson drops that photo. The
                                    // remaining photos keep their order.
                                    AlbumPhoto photo = AlbumPhoto.fromJson(item.toString());
                                    if(photo != null)
                                        mAlbums.add(photo);
                                }
                            }
                            resultMap.put("album", mAlbums);
                            // "number" defaults to 0 when absent or JSON null. When present it
                            // must be an integer string, because Integer.parseInt throws on
                            // anything else.
                            int number = 0;
                            if (!all_responses.isNull("number")) {
                                String total = all_responses.optString("number");
                                number = Integer.parseInt(total);
                            }
                            resultMap.put("number", number);
                        }

                        if (!all_responses.isNull("media")) {
                            JSONArray jsonArray = all_responses.getJSONArray("media");
                            // Unlike the album list, an empty "media" array still yields an empty
                            // list. The key is skipped only when "media" is absent or null.
                            List<MediaInfo> medias = null;
                            if (jsonArray != null) {
                                medias = new ArrayList<>();
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject tmp = jsonArray.getJSONObject(i);
                                    // Media entries that MediaInfo.fromJson rejects with null
                                    // are skipped.
                                    MediaInfo media = MediaInfo.fromJson(tmp.toString());
                                    if(media != null)
                                        medias.add(media);
                                }
                            }
                            resultMap.put("media", medias);
                        }
                    }
                } else {
                    // This parser returns null directly, where others assign null to the map.
                    // Callers see the same result either way.
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseAlbumCategories(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        if (!all_responses.isNull("album")) {
                            JSONArray array = all_responses.getJSONArray("album");
                            List<AlbumPhoto> mAlbums = new ArrayList<>();
                            if (array != null && array.length() > 0) {
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    AlbumPhoto photo = AlbumPhoto.fromJson(item.toString());
                                    if(photo != null)
                                        mAlbums.add(photo);
                                }
                            }
                            resultMap.put("album", mAlbums);
                            int number = 0;
                            if (!all_responses.isNull("number")) {
                                String total = all_responses.optString("number");
                                number = Integer.parseInt(total);
                            }
                            resultMap.put("number", number);
                        }

                        // -1 marks "no default category" when the field is absent or JSON null.
                        // The key is always stored when the status code is 0.
                        int defaultCategory = -1;
                        if(!all_responses.isNull("default_category")){
                            String value = all_responses.optString("default_category");
                            // A present "default_category" must be an integer string, because
                            // Integer.parseInt throws otherwise.
                            defaultCategory = Integer.parseInt(value);
                        }
                        resultMap.put("default_category",defaultCategory);

                        if (!all_responses.isNull("category_lists")) {
                            JSONArray array = all_responses.getJSONArray("category_lists");
                            // This list holds CategoryItem entries even though the variable name
                            // is reused from the album branch.
                            List<CategoryItem> mAlbums = new ArrayList<>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    // Categories that parse to null are skipped, so the list can
                                    // be shorter than the array.
                                    CategoryItem category = CategoryItem.parseCategory(item.toString());
                                    if(category != null) {
                                        mAlbums.add(category);
                                    }
                                }
                            }
                            resultMap.put("category_lists", mAlbums);
                        }

                        if (!all_responses.isNull("media")) {
                            JSONArray jsonArray = all_responses.getJSONArray("media");
                            List<MediaInfo> medias = null;
                            if (jsonArray != null) {
                                medias = new ArrayList<>();
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject tmp = jsonArray.getJSONObject(i);
                                    MediaInfo media = MediaInfo.fromJson(tmp.toString());
                                    if(media != null)
                                        medias.add(media);
                                }
                            }
                            resultMap.put("media", medias);
                        }
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseSongList(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        resultMap.put("pointCoin", all_responses.optInt("pointCoin"));
                        // Song.parseList receives the whole data object rather than a single
                        // array, so it picks its own field out of it.
                        resultMap.put("songlist", Song.parseList(all_responses));
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultMap;
    }

    public static HashMap<Object, Object> parsePointSongs(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // The value of "songStatus" is stored under the key "isclicksong". It must
                        // be an integer string. A missing field gives optString's empty string,
                        // which Integer.parseInt rejects.
                        resultMap.put("isclicksong", Integer.parseInt(all_responses.optString("songStatus")));

                        // PointSong.parseList also receives the whole data object.
                        resultMap.put("pointSongList", PointSong.parseList(all_responses));
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultMap;
    }

    public static HashMap<Object, Object> parseProfile(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        if (all_responses != null) {
                            // The whole data object is handed to ScoreSummary as text. The
                            // "profilevalue" key exists only when that parse returns non-null.
                            final ScoreSummary summary = ScoreSummary.fromJson(all_responses.toString());
                            if(summary != null)
                                resultMap.put("profilevalue", summary);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseGiftSenders(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // getJSONArray requires "senders". If it is missing, a JSONException skips
                        // the list, and the map keeps only the status fields.
                        JSONArray jsonArray = all_responses.getJSONArray("senders");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int size = jsonArray.length();
                            List<UserProfile2> giftPersons = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Users that parse to null are left out, so "giftpersons" can be
                                // shorter than "senders", even empty.
                                final UserProfile2 user = UserProfile2.parseUser(item.toString());
                                if(user != null)
                                    giftPersons.add(user);
                            }
                            resultMap.put("giftpersons", giftPersons);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseSystemInfos(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // "systems" is required here, as in parseSystemEntries. This parser builds
                        // Notice objects, while that one builds MessageItem objects from the same
                        // key.
                        JSONArray jsonArray = all_responses.getJSONArray("systems");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<Notice> mGifts = new ArrayList<Notice>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Notices that parse to null are skipped, and the stored list may
                                // be empty.
                                final Notice notice = Notice.fromJson(item.toString());
                                if(notice != null)
                                    mGifts.add(notice);
                            }
                            resultMap.put("systems", mGifts);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseSystemEntries(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // A missing "systems" array throws a JSONException, so no "systems" key is
                        // stored.
                        JSONArray jsonArray = all_responses.getJSONArray("systems");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<MessageItem> mGifts = new ArrayList<MessageItem>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Entries that parse to null are skipped, and the list may end up
                                // empty.
                                final MessageItem entryItem = MessageItem.parseMessage(item.toString());
                                if(entryItem != null)
                                    mGifts.add(entryItem);
                            }
                            resultMap.put("systems", mGifts);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseGiftShop(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        JSONArray jsonArray = all_responses.optJSONArray("gifts");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<GiftItem> mGifts = new ArrayList<GiftItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // A null result from parseGift drops that gift. The "gifts" key is
                                // stored even if every entry is dropped.
                                GiftItem giftitem = GiftItem.parseGift(item.toString());
                                if (null != giftitem) {
                                    mGifts.add(giftitem);
                                }
                            }
                            resultMap.put("gifts", mGifts);
                        }
                        // "vip" entries go through the same GiftItem parsing as "gifts" and are
                        // kept in a separate list under "vip".
                        jsonArray = all_responses.optJSONArray("vip");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<GiftItem> mGifts = new ArrayList<GiftItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                GiftItem giftitem = GiftItem.parseGift(item.toString());
                                if (null != giftitem) {
                                    mGifts.add(giftitem);
                                }
                            }
                            resultMap.put("vip", mGifts);
                        }

                        // "money" is kept as a string here, while parseShopProducts stores it as
                        // an int. Readers of each map must cast to the matching type.
                        resultMap.put("money", all_responses.optString("money"));

                        // The reply key is "prop", but the list is stored under "props".
                        jsonArray = all_responses.optJSONArray("prop");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ShopItem> mGifts = new ArrayList<ShopItem>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Props that parse to null are skipped, and "props" may hold an
                                // empty list.
                                ShopItem shop = ShopItem.fromJson(item.toString());
                                if(shop != null)
                                    mGifts.add(shop);
                            }
                            resultMap.put("props", mGifts);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseGifts(String json) {
        HashMap<Object, Object> gift = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            gift.put("connect", 1);
        } else {
            gift.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    gift.put(ApiEndpoints.statusCodeKey, statusCode);
                    gift.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // "gifts" is required here, unlike the optJSONArray lookup in
                        // parseGiftShop. A missing array ends in the JSONException handler.
                        JSONArray jsonArray = all_responses.getJSONArray("gifts");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<GiftItem> mGifts = new ArrayList<GiftItem>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Items are built field by field instead of through
                                // GiftItem.parseGift, so every array element yields an item.
                                // Missing fields become empty strings or 0.
                                GiftItem giftitem = new GiftItem();
                                giftitem.setName(item.optString("gift_name"));
                                giftitem.setImage(item.optString("gift_image"));
                                giftitem.setBeautyValue(item.optInt("beautyvalue"));
                                giftitem.setWealthValue(item.optInt("wealthvalue"));
                                giftitem.setMoney(item.optInt("gift_price"));
                                giftitem.setConsumerNum(item.optInt("gift_num"));
                                mGifts.add(giftitem);
                            }
                            gift.put("gifts", mGifts);
                        }
                    }
                } else {
                    gift = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return gift;
    }

    public static HashMap<Object, Object> parseAppVersion(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {// 连接失败
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        if (all_responses != null) {
                            // Every version field uses optString, so absent fields are stored as
                            // empty strings. They are never null.
                            resultMap.put("appver", all_responses.optString("appver"));
                            // The "is_new_android" flag is kept as the raw string. Callers compare
                            // the text, not a boolean.
                            String android = all_responses.optString("is_new_android");
                            // The list is created before the "desc" check so that "desc" is always
                            // stored, as an empty list when the field is absent, null or not an
                            // array.
                            List<String> values = new ArrayList<String>();
                            resultMap.put("is_new_android", android);
                            resultMap.put("ver", all_responses.optString("ver"));
                            resultMap.put("dt", all_responses.optString("dt"));
                            resultMap.put("sz", all_responses.optString("sz"));
                            resultMap.put("url", all_responses.optString("url"));
                            if (!all_responses.isNull("desc")) {
                                JSONArray array = all_responses.optJSONArray("desc");
                                if (array != null) {
                                    int size = array.length();
                                    for (int i = 0; i < size; i++) {
                                        // Each entry is read with getString. A JSON null element
                                        // ends parsing with a JSONException, so "desc" is not
                                        // stored.
                                        values.add(array.getString(i));
                                    }
                                }
                            }
                            resultMap.put("desc", values);
                        }

                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseNearbyUsers(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // Only the first element of "nearby" is read, and its "persons" array is
                        // required. An empty or missing "nearby" throws a JSONException. That
                        // leaves the map with status code and message but no "users".
                        JSONArray jsonArray = all_responses.getJSONArray("nearby").getJSONObject(0)
                                .getJSONArray("persons");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<PersonInfo> mNearby = new ArrayList<PersonInfo>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                final JSONObject item = jsonArray.getJSONObject(i);
                                // Users that parse to null are skipped, and "users" may end up
                                // empty.
                                final PersonInfo user = PersonInfo.parse(item.toString());
                                if(user != null)
                                    mNearby.add(user);
                            }
                            resultMap.put("users", mNearby);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static HashMap<Object, Object> parseActivities(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // "activity" is required. The result list is stored under the key
                        // "activitys".
                        JSONArray jsonArray = all_responses.getJSONArray("activity");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ActivityDetail> mActivitys = new ArrayList<ActivityDetail>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Activities that parse to null are dropped, and "activitys" may
                                // hold an empty list.
                                final ActivityDetail activity = ActivityDetail.fromJson(item.toString());
                                if(activity != null)
                                    mActivitys.add(activity);
                            }
                            resultMap.put("activitys", mActivitys);
                        }
                    }
                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * Reply to a room gift. On status 0 the anchor's "money" and the free-flower fields are put
     * as ints (0 when absent); "flower_url", "anim" and "descr" only when the data holds them.
     */
    public static HashMap<Object, Object> parseSendGiftResponse(String result) {
        HashMap<Object, Object> data = parseDataResponse(result);
        JSONObject jData = (JSONObject) data.remove(dataKey);
        if (jData != null) {
            data.put("money", jData.optInt("money"));
            data.put("flower_limit_num", jData.optInt("flower_limit_num"));
            data.put("flower_grow_speed", jData.optInt("flower_grow_speed"));
            data.put("free_flowerid", jData.optInt("free_flowerid"));
            if (jData.has("flower_url")) {
                data.put("flower_url", jData.optString("flower_url"));
            }
            if (jData.has("anim")) {
                data.put("anim", jData.optString("anim"));
            }
            if (jData.has("descr")) {
                data.put("descr", jData.optString("descr"));
            }
        }
        return data;
    }

    /**
     * Reply to a diamond exchange. On status 0 the new "money" and "diamonds" balances are put as
     * ints (0 when absent).
     */
    public static HashMap<Object, Object> parseDiamondResponse(String result) {
        HashMap<Object, Object> data = parseDataResponse(result);
        JSONObject jData = (JSONObject) data.remove(dataKey);
        if (jData != null) {
            data.put("money", jData.optInt("money"));
            data.put("diamonds", jData.optInt("diamonds"));
        }
        return data;
    }

}

/*
 * Sends every server request of the app and returns each parsed reply as a map. A public call
 * lists its fields as alternating key and value arguments. post turns them into a map, and body
 * puts the common device, version and session fields into a JSON object, then the call's own
 * fields over them. postParams sends that to the API URL and turns a missing reply into "fail"
 * before the call's parser reads it. Upload calls skip postParams but build the same body and
 * apply the same "fail" rule, and all calls share one instance whose session field every body
 * rewrites.
 */
package com.alsania.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alsania.model.SystemInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP API calls. Each call sends its arguments, with the common device, version and
 * session fields, as {"data":{...}} through NetworkClient (DES-encrypted "jsonstr") to
 * ServerUrls.apiUrl + "/" + its ApiEndpoints path, and returns the reply parsed by its parser
 * method in JsonResponseParser or another ResponseParser class of this package. A reply that
 * never came is parsed as "fail".
 */
public class ApiClient {

	/**
	 * Created by the first getInstance call and kept for the life of the process, so every caller
	 * shares this one object and its session field.
	 */
	private static ApiClient instance;

	/**
	 * Session id of the latest request, read from the stored user on each request so that a new
	 * login's id goes out at once; SessionExpiredReceiver sets it back to null.
	 */
	public String session;

	/**
	 * Synchronized so that two threads making the first call cannot each build an instance; later
	 * calls take the lock but only read the field.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain an ApiClient.
	 */
	private ApiClient() {
	}

	/** URL of a service path (the ".do" paths), under ServerUrls.getFallbackApiUrl(). */
	public String buildUrl(String path) {
		// Joins with one slash and no checks or escaping, so path must not start with "/"; with a
		// base of "B", the path "a.do" gives "B/a.do".
		return ServerUrls.getFallbackApiUrl() + "/" + path;
	}

	/** BaseRequest's URL for service paths; see buildUrl. */
	public String encode(String path) {
		// Returns exactly what buildUrl returns for the same path; nothing is escaped or checked
		// here either.
		return buildUrl(path);
	}

	/** URL of an API path (the ApiEndpoints paths), under ServerUrls.getApiUrl(). */
	public String encodeAlternate(String path) {
		// Every API call below, whether a form post or an upload, takes its URL from here, so a
		// change to this join changes all of them; like buildUrl it adds one slash and escapes
		// nothing.
		return ServerUrls.getApiUrl() + "/" + path;
	}

	/**
	 * Puts the common request fields into json: device fields, version fields and the user's
	 * session, each group when its flag is set.
	 */
	public void addCommonParams(JSONObject json, boolean device, boolean version, boolean user,
			Context context) {
		// All device and version values come from the shared SystemInfo; only the channel and the
		// user fields need the context.
		SystemInfo info = SystemInfo.getInstance();
		// One try covers every put, so a JSONException stops at the failing field: json keeps the
		// fields put before it, lacks the rest, and the caller is not told.
		try {
			if (device) {
				// With org.json, putting a null value removes the key instead of storing null, so
				// any device or version value that is null is simply absent from the request.
				json.put("deviceid", info.getDeviceId());
				json.put("uniqueid", info.getUniqueId());
				json.put("subscriberid", info.getSubscriberId());
				json.put("platform", info.getPlatform());
				json.put("osversion", info.getOsVersion());
				json.put("terminaltype", info.getTerminalType());
			}
			if (version) {
				json.put("appversion", info.getAppVersion());
				json.put("packageversion", info.getPackageVersion());
				json.put("protocolversion", info.getProtocolVersion());
				json.put("apiversion", info.getApiVersion());
				json.put("sourceid", info.getSourceId());
				// The only version field read through the context, so context must not be null
				// when version is true; body always passes a non-null context for this reason.
				json.put("channel", ApiEndpoints.getChannel(context));
			}
			if (user) {
				// The stored user is read twice, once for the session id and once for the uid. The
				// session is kept in the field before it is put, so the field changes even if a
				// later put fails.
				session = AppPrefs.getUserInfo(context).getSessionId();
				json.put("sessionid", session);
				json.put("uid", AppPrefs.getUserInfo(context).getUserId());
				// accountid comes from SystemInfo, not from the stored user as the two fields
				// above do.
				json.put("accountid", info.getAccountId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the session-expired broadcast (SessionExpiredReceiver) when the reply's status code is
	 * ApiEndpoints.errorSessionCode.
	 */
	public void handleStatus(HashMap<Object, Object> map, Context context) {
		// Returns without a broadcast for a null map and for a status that is missing or is not an
		// Integer, since instanceof is false for null.
		if (map == null || !(map.get(ApiEndpoints.statusCodeKey) instanceof Integer)) {
			return;
		}
		// Any other status code, success or error, is left for the caller to handle.
		if ((Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.errorSessionCode) {
			// The receiver must register for this exact action string; changing it on one side
			// only stops session-expired handling.
			Intent intent = new Intent("HAIXIU_SESSION_EXPIRED_ACTION");
			// The message is cast to String, so a message of another type throws
			// ClassCastException here; a missing message goes out as a null extra.
			intent.putExtra("message", (String) map.get(ApiEndpoints.messageKey));
			// The boolean extra marks the broadcast as a session error for the receiver.
			intent.putExtra("error_session", true);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The periodic user-info request: posts params to path (the message box when path is null)
	 * and lets parseUserInfo apply the reply and post its messages to handler.
	 */
	public HashMap<Object, Object> request(String path, HashMap<Object, Object> params,
			Context context, Handler handler, boolean isRank) {
		// A null path selects the message-box path; params go through postParams, so null keys and
		// values in them are left out of the body.
		String r = postParams(context, path != null ? path : ApiEndpoints.getMsgBox, params);
		// Unlike the other calls, the parser here gets the context, the handler and the isRank
		// flag as well as the reply text.
		return UserInfoResponseParser.parseUserInfo(r, context, handler, isRank);
	}

	/**
	 * keyValues alternate key, value, key, value; the whole list becomes one map, so an odd count
	 * loses its last key (see params).
	 */
	private String post(Context context, String path, Object... keyValues) {
		return postParams(context, path, params(keyValues));
	}

	private String postParams(Context context, String path, Map<?, ?> params) {
		// Builds the body, sends it to the API URL of path, then replaces a null reply with
		// "fail"; the parsers therefore never get null from this method.
		return orFail(NetworkClient.postForm(encodeAlternate(path), body(context, params)));
	}

	/** The request body: {"data":{common fields..., params...}}; null values are left out. */
	private String body(Context context, Map<?, ?> params) {
		JSONObject data = new JSONObject();
		// A null context is replaced by the application instance, so calls that take no context,
		// such as getLocalConfig and shareAction, still send the device, version and session
		// fields.
		addCommonParams(data, true, true, true, context != null ? context : ShowSelfApp.getInstance());
		try {
			if (params != null) {
				// Call fields are put after the common ones, and put replaces an existing key, so
				// a call field with a common name wins: getUserInfo(42) sends "uid": 42 even
				// though addCommonParams first put the stored user's uid.
				for (Map.Entry<?, ?> entry : params.entrySet()) {
					// Null keys and values are skipped rather than sent as JSON null; payGift with
					// fuid null, for example, sends no "fuid" key at all.
					if (entry.getKey() != null && entry.getValue() != null) {
						// Keys become strings through toString, and values go in as their boxed
						// objects, so an Integer is sent as a JSON number, a String as a JSON
						// string and a Boolean as true or false.
						data.put(entry.getKey().toString(), entry.getValue());
					}
				}
			}
			// For login("a", "p", 3) the inner object holds the common fields plus "account":"a",
			// "password":"p" and "roomid":3, and the whole string is {"data":{...}}.
			return new JSONObject().put("data", data).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// After a JSONException the body is null, and callers hand that null on to
			// NetworkClient as it is.
			return null;
		}
	}

	/**
	 * Pairs argument i with argument i + 1 for even i, so ("a", 1, "b", 2) gives {a=1, b=2}, no
	 * arguments give an empty map, and a trailing unpaired key is dropped.
	 */
	private static HashMap<Object, Object> params(Object... keyValues) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// HashMap keeps one entry per key, so a repeated key keeps its last value, and the
			// order of keys in the body does not follow the argument order.
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	private static String orFail(String result) {
		// "fail" is the single marker for no reply; every path to a parser, whether posted or
		// uploaded, passes through here.
		return result != null ? result : "fail";
	}

	private static File file(String path) {
		// A null path yields a null File, which reaches NetworkClient unchanged.
		return path != null ? new File(path) : null;
	}

	private static String date(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, so
		// calls from several threads never share one. Locale.US keeps ASCII digits whatever the
		// device locale, the date is taken in the default time zone, and a null date gives null,
		// so its key is then left out of the body.
		return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : null;
	}

	/** Puts the request's type into the reply map; the screens tell these replies apart by it. */
	private static HashMap<Object, Object> withType(HashMap<Object, Object> map, int type) {
		// A null parse result stays null and gets no type, so callers must still check for null.
		if (map != null) {
			// Overwrites any "type" entry the parser itself put into the map.
			map.put("type", type);
		}
		return map;
	}

	/** One map holding the entries of both parses of the same reply. */
	private static HashMap<Object, Object> merge(HashMap<Object, Object> first,
			HashMap<Object, Object> second) {
		// When first is null, second is returned as it is, and it may also be null.
		if (first == null) {
			return second;
		}
		if (second != null) {
			// On a shared key the entry of second replaces that of first; first is changed in
			// place and returned, so key clashes between the two parsers go the second parser's
			// way.
			first.putAll(second);
		}
		return first;
	}

	/**
	 * The room id is sent with the account and password; login, thirdPartyLogin, register and
	 * getRoomTypes all hand their reply to parseLoginResult together with the context.
	 */
	public HashMap<Object, Object> login(String account, String password, int roomid,
			Context context) {
		String r = post(context, ApiEndpoints.login, "account", account, "password", password,
				"roomid", roomid);
		return AccountResponseParser.parseLoginResult(r, context);
	}

	public HashMap<Object, Object> getUsersByArea(int area_id, int gender, Context context) {
		// Both ints always go out, since a primitive can never be null and be skipped.
		String r = post(context, ApiEndpoints.getUsersByArea, "area_id", area_id, "gender", gender);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> getUserList(int startindex, int recordnum, int gender,
			int category, int subcategory, int type, int area_id, int city, Context context) {
		// All eight ints are always sent; the reply goes to parseBoardsResponse.
		String r = post(context, ApiEndpoints.getBoard, "startindex", startindex,
				"recordnum", recordnum, "gender", gender, "category", category,
				"subcategory", subcategory, "type", type, "area_id", area_id, "city", city);
		return HomeResponseParser.parseBoardsResponse(r);
	}

	public HashMap<Object, Object> thirdPartyLogin(int type, String account, String accesstoken,
			long expiretime, String nickname, String gender, String figureurl_2, int roomid,
			Context context) {
		// the platform's login path by login type (LoginInfoStore's slots): 1 Weibo, 2 QQ, 3 Renren,
		// 5 Weixin
		String path = type == 1 ? ApiEndpoints.loginWeibo : type == 2 ? ApiEndpoints.loginQq
				: type == 3 ? ApiEndpoints.loginRenren : ApiEndpoints.loginWeixin;
		// Any type other than 1, 2 and 3, including 0 and 4, also selects loginWeixin, and type
		// itself is sent in the body too. expiretime is a long and goes out as a JSON number,
		// while null strings such as a missing figureurl_2 are left out.
		String r = post(context, path, "type", type, "account", account, "accesstoken", accesstoken,
				"expiretime", expiretime, "nickname", nickname, "gender", gender,
				"figureurl_2", figureurl_2, "roomid", roomid);
		return AccountResponseParser.parseLoginResult(r, context);
	}

	public HashMap<Object, Object> getFriendInfo(int fuid, Context context) {
		String r = post(context, ApiEndpoints.getProfile, "fuid", fuid);
		return HomeResponseParser.parseUserProfileResponse(r);
	}

	public HashMap<Object, Object> uploadAudio(String note, String imagePath, int aid, int type,
			String tags, String audioPath, int duration, Context context) {
		// The image file and the audio file go to the uploadPhoto path next to the same
		// {"data":...} body a form post would carry; a null path for either one passes a null
		// File.
		String r = NetworkClient.uploadMedia(encodeAlternate(ApiEndpoints.uploadPhoto), file(imagePath),
				file(audioPath), body(context, params("note", note, "aid", aid, "type", type, "tags", tags,
						"duration", duration)), "image", context);
		// orFail is applied here because upload results do not pass through postParams.
		return HomeResponseParser.parsePhotoResponse(orFail(r));
	}

	public HashMap<Object, Object> updateProfile(UserPageInfo info, String password,
			String old_password, String imagePath, Context context) {
		// The password fields are always in the map, as null when not given, and so they are left
		// out of the body; with info null only these two can be sent.
		HashMap<Object, Object> params = params("password", password, "old_password", old_password);
		if (info != null) {
			// Profile fields are added only when info is present, and the birthday is formatted by
			// date first, so a null birthday leaves no key.
			params.putAll(params("nickname", info.getNickname(), "gender", info.getGender(),
					"birthday", date(info.getBirthday()), "intro", info.getIntro(),
					"location", info.getLocation(), "location_full_str", info.getLocationFullStr()));
		}
		// Without an image the fields are form-posted; with one they are uploaded as "image" to
		// the same updateProfile URL, and either reply reaches parseAvatarResponse through orFail.
		String r = imagePath == null ? postParams(context, ApiEndpoints.updateProfile, params)
				: NetworkClient.uploadFile(encodeAlternate(ApiEndpoints.updateProfile), file(imagePath),
						body(context, params), "image");
		return HomeResponseParser.parseAvatarResponse(orFail(r));
	}

	public HashMap<Object, Object> searchUsers(String keyword, int startindex, int recordnum,
			int type, Context context) {
		// A null keyword drops its key; searchUsers, getPhotoListByType and getPhotoList all read
		// their reply with parseFriendsResponse.
		String r = post(context, ApiEndpoints.searchUser, "keyword", keyword,
				"startindex", startindex, "recordnum", recordnum, "type", type);
		return HomeResponseParser.parseFriendsResponse(r);
	}

	public HashMap<Object, Object> getActivityList(String type, int startindex, int recordnum,
			String subcategory, int act_id, int roomid, Context context) {
		// type and subcategory are Strings here, so either one is left out when null, while the
		// ints are always sent.
		String r = post(context, ApiEndpoints.getSysProducts, "type", type,
				"startindex", startindex, "recordnum", recordnum, "subcategory", subcategory,
				"act_id", act_id, "roomid", roomid);
		return ShopResponseParser.parseShopProducts(r);
	}

	public HashMap<Object, Object> payGift(int pid, Integer fuid, Integer actid, int money,
			Context context) {
		// fuid and actid are boxed, so passing null leaves that key out of the body; pid and money
		// are always sent.
		String r = post(context, ApiEndpoints.order, "pid", pid, "fuid", fuid, "actid", actid,
				"money", money);
		return RoomResponseParser.parseFollowInfo(r);
	}

	public HashMap<Object, Object> getFriendRecords(int fuid, int type, int gender, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getAlbum, "fuid", fuid, "type", type,
				"gender", gender, "startindex", startindex, "recordnum", recordnum);
		// type is both sent and copied into the reply map; a null reply stays null without it.
		return withType(ShopResponseParser.parseAlbumAndMedia(r), type);
	}

	public HashMap<Object, Object> getFriendCategory(int fuid, int category, Context context) {
		String r = post(context, ApiEndpoints.getRankDetail, "fuid", fuid, "category", category);
		return ShopResponseParser.parseProfile(r);
	}

	public HashMap<Object, Object> getPhotoListByType(int fuid, int type, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getFriends, "fuid", fuid, "type", type,
				"startindex", startindex, "recordnum", recordnum);
		return HomeResponseParser.parseFriendsResponse(r);
	}

	public HashMap<Object, Object> getUserPhotoList(int fuid, int type, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getUserGifts, "fuid", fuid, "type", type,
				"startindex", startindex, "recordnum", recordnum);
		// Both parsers read the same reply text; on a key both produce, the value from parseGifts
		// is kept.
		return merge(ShopResponseParser.parseGiftSenders(r), ShopResponseParser.parseGifts(r));
	}

	public HashMap<Object, Object> getPhotoList(int fuid, String type, int startindex,
			int recordnum, Context context) {
		// type is a String here, unlike in getPhotoListByType, so a null type drops the key.
		String r = post(context, ApiEndpoints.getInteractUsers, "fuid", fuid, "type", type,
				"startindex", startindex, "recordnum", recordnum);
		return HomeResponseParser.parseFriendsResponse(r);
	}

	public HashMap<Object, Object> getPhotoListByCategory(int fuid, int startindex, int recordnum,
			String type, Context context) {
		String r = post(context, ApiEndpoints.getNotifRank, "fuid", fuid, "startindex", startindex,
				"recordnum", recordnum, "type", type);
		return ShopResponseParser.parseSystemEntries(r);
	}

	public HashMap<Object, Object> getFriendPhotoList(int fuid, int startindex, int recordnum,
			int type, Context context) {
		String r = post(context, ApiEndpoints.getNotif, "fuid", fuid, "startindex", startindex,
				"recordnum", recordnum, "type", type);
		// gift notices carry the sender (username, avatar, givetime): GiftItem.parseGift reads them
		return ShopResponseParser.parseGiftShop(r);
	}

	public HashMap<Object, Object> reportPhoto(int pid, String type, String note, int aid, int fuid,
			int proid, Context context) {
		// type and note are Strings and left out when null; the reply is read by parseStatus2, the
		// parser that most of the write calls here share.
		String r = post(context, ApiEndpoints.interact, "pid", pid, "type", type, "note", note,
				"aid", aid, "fuid", fuid, "proid", proid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> register(String account, String password, String type,
			String nickname, int gender, Date birthday, String avatar, String location,
			String referee_showid, int roomid, Context context) {
		// The birthday is formatted before it goes in. The avatar path is not a field: it only
		// decides between a form post and an upload below.
		HashMap<Object, Object> params = params("account", account, "password", password, "type", type,
				"nickname", nickname, "gender", gender, "birthday", date(birthday), "location", location,
				"referee_showid", referee_showid, "roomid", roomid);
		// Without an avatar the body is form-posted; with one it is uploaded as "image" to the
		// same reg URL. orFail covers the upload branch, and the posted branch is already never
		// null.
		String r = avatar == null ? postParams(context, ApiEndpoints.reg, params)
				: NetworkClient.uploadFile(encodeAlternate(ApiEndpoints.reg), file(avatar),
						body(context, params), "image");
		return AccountResponseParser.parseLoginResult(orFail(r), context);
	}

	public HashMap<Object, Object> uploadFeedback(int type, String protocolversion, String note,
			Context context) {
		// protocolversion is a call field here, so it replaces the protocolversion that
		// addCommonParams put from SystemInfo; a null argument is skipped and the common value
		// stays.
		String r = post(context, ApiEndpoints.sysSetup, "type", type,
				"protocolversion", protocolversion, "note", note);
		return ShopResponseParser.parseAppVersion(r);
	}

	public HashMap<Object, Object> getVerifyCode(String mobile, int type, String account,
			Context context) {
		// getVerifyCode and verifyCode send the same mobile, type and account fields; verifyCode
		// adds yz and goes to the bindMobile path instead.
		String r = post(context, ApiEndpoints.getCode, "mobile", mobile, "type", type,
				"account", account);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> verifyCode(String mobile, int type, String account, String yz,
			Context context) {
		String r = post(context, ApiEndpoints.bindMobile, "mobile", mobile, "type", type,
				"account", account, "yz", yz);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getAlbumDetail(int aid, int startindex, int recordnum, int fuid,
			Context context) {
		String r = post(context, ApiEndpoints.getActDetail, "aid", aid, "startindex", startindex,
				"recordnum", recordnum, "fuid", fuid);
		// Paging plus the album and user ids; parseActivity reads the reply.
		return JsonResponseParser.parseActivity(r);
	}

	public HashMap<Object, Object> getAlbumInfo(int aid, int fuid, Context context) {
		String r = post(context, ApiEndpoints.getActUserInfo, "aid", aid, "fuid", fuid);
		return JsonResponseParser.parseContestDetail(r);
	}

	public HashMap<Object, Object> getAlbumList(int type, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getActivities, "type", type, "startindex", startindex,
				"recordnum", recordnum);
		return ShopResponseParser.parseActivities(r);
	}

	public HashMap<Object, Object> addAlbumComment(int aid, int fuid, int auid, String anickname,
			int buid, String bnickname, String note, Context context) {
		// Both nicknames and the note are Strings and are left out when null; every id is always
		// sent.
		String r = post(context, ApiEndpoints.commentAct, "aid", aid, "fuid", fuid, "auid", auid,
				"anickname", anickname, "buid", buid, "bnickname", bnickname, "note", note);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getAlbumComments(int aid, int fuid, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getActComment, "aid", aid, "fuid", fuid,
				"startindex", startindex, "recordnum", recordnum);
		// getAlbumComments and getPhotoComments both read their replies with
		// parseMediaAndMessages.
		return JsonResponseParser.parseMediaAndMessages(r);
	}

	public HashMap<Object, Object> getUserAlbumList(int aid, int fuid, int startindex,
			int recordnum, int type, Context context) {
		String r = post(context, ApiEndpoints.getActVoters, "aid", aid, "fuid", fuid,
				"startindex", startindex, "recordnum", recordnum, "type", type);
		return JsonResponseParser.parseVoters(r);
	}

	public HashMap<Object, Object> reportPhotosUpdate(int aid, String pids, String mids,
			String declaration, Context context) {
		// pids and mids are passed as one String each, so joining several ids into that string is
		// the caller's job.
		String r = post(context, ApiEndpoints.applyAct, "aid", aid, "pids", pids, "mids", mids,
				"declaration", declaration);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getAlbumPhotos(int aid, int category, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getShowoffHis, "aid", aid, "category", category,
				"startindex", startindex, "recordnum", recordnum);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> updateAlbum(int aid, int category, String note, Context context) {
		String r = post(context, ApiEndpoints.updateAlbum, "aid", aid, "category", category,
				"note", note);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getPhotoComments(int type, int pid, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getAlbumComment, "type", type, "pid", pid,
				"startindex", startindex, "recordnum", recordnum);
		// Same parser as getAlbumComments, with type and pid taking the place of the album ids.
		return JsonResponseParser.parseMediaAndMessages(r);
	}

	public HashMap<Object, Object> addPhotoComment(int type, int pid, int fuid, int auid,
			String anickname, int buid, String bnickname, String note, Context context) {
		String r = post(context, ApiEndpoints.commentAlbum, "type", type, "pid", pid, "fuid", fuid,
				"auid", auid, "anickname", anickname, "buid", buid, "bnickname", bnickname,
				"note", note);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getFriendStatus(int fuid, int type, Context context) {
		String r = post(context, ApiEndpoints.updateFriendship, "fuid", fuid, "type", type);
		// type is copied into the reply map as in getFriendRecords, so replies from this one path
		// can be told apart.
		return withType(RoomResponseParser.parseFollowInfo(r), type);
	}

	public HashMap<Object, Object> getAlbumListPage(int startindex, int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getSysGifts, "startindex", startindex,
				"recordnum", recordnum);
		return ShopResponseParser.parseGiftShop(r);
	}

	public HashMap<Object, Object> getConfig(String value, String type, Context context) {
		// Both arguments are Strings, and each is left out when null.
		String r = post(context, ApiEndpoints.verifyAccount, "value", value, "type", type);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getConfigByType(String type, int param1, Context context) {
		String r = post(context, ApiEndpoints.activate, "type", type, "param1", param1);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getNearbyUsers(int type, int startIndex, int recordNum,
			double longitude, double latitude, Context context) {
		// The paging keys are "startIndex" and "recordNum" in this call and in getAllNearbyUsers,
		// not the lower-case names used elsewhere, and JSON keys are case-sensitive. Longitude and
		// latitude must be finite, or the whole body is lost (see body).
		String r = post(context, ApiEndpoints.getNearby, "type", type, "startIndex", startIndex,
				"recordNum", recordNum, "longitude", longitude, "latitude", latitude);
		return ShopResponseParser.parseNearbyUsers(r);
	}

	public HashMap<Object, Object> sendGiftToFriend(int fuid, String gids, int type, String note,
			Context context, int category) {
		// gids is a single String; category is the last parameter, after the context.
		String r = post(context, ApiEndpoints.giveGifts, "fuid", fuid, "gids", gids, "type", type,
				"note", note, "category", category);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getAllNearbyUsers(int startIndex, int recordNum, Context context) {
		String r = post(context, ApiEndpoints.getBlacklist, "startIndex", startIndex,
				"recordNum", recordNum);
		return JsonResponseParser.parseBlockUsers(r);
	}

	public HashMap<Object, Object> getFriendFlag(int fuid, int type, Context context) {
		String r = post(context, ApiEndpoints.manageBlacklist, "fuid", fuid, "type", type);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> reportAlbum(int aid, int category, String declaration,
			Context context) {
		String r = post(context, ApiEndpoints.updateActIntro, "aid", aid, "category", category,
				"declaration", declaration);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getRankList(int type, int subtype, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getSingleBoard, "type", type, "subtype", subtype,
				"startindex", startindex, "recordnum", recordnum);
		// Both parsers read the same reply; on shared keys the value from parseFuncs is kept.
		return merge(JsonResponseParser.parseGlory(r), JsonResponseParser.parseFuncs(r));
	}

	public HashMap<Object, Object> getRankListByType(int type, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.userAttention, "type", type, "startindex", startindex,
				"recordnum", recordnum);
		return JsonResponseParser.parseUsers(r);
	}

	public HashMap<Object, Object> getRankListPage(int startindex, int recordnum, Context context) {
		String r = post(context, ApiEndpoints.userCommentLists, "startindex", startindex,
				"recordnum", recordnum);
		return JsonResponseParser.parseComments(r);
	}

	public HashMap<Object, Object> getCommentDetail(int type, int comment_id, Context context) {
		String r = post(context, ApiEndpoints.deleteUserComment, "type", type,
				"comment_id", comment_id);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getFriendSummary(int fuid, Context context) {
		String r = post(context, ApiEndpoints.getUserMedals, "fuid", fuid);
		return JsonResponseParser.parseMedals(r);
	}

	public HashMap<Object, Object> getFriendsByGender(int fuid, int type, int gender,
			Context context) {
		String r = post(context, ApiEndpoints.getUserLevel, "fuid", fuid, "type", type,
				"gender", gender);
		return JsonResponseParser.parseUserLevels(r);
	}

	public HashMap<Object, Object> getMessageHistory(int type, int fuid, String from, String to,
			int max_time, Context context) {
		String r = post(context, ApiEndpoints.ppCall, "type", type, "fuid", fuid, "from", from,
				"to", to, "max_time", max_time);
		return JsonResponseParser.parsePriceInfo(r);
	}

	public HashMap<Object, Object> getFriendGifts(int fuid, Context context) {
		String r = post(context, ApiEndpoints.getUserLeftGifts, "fuid", fuid);
		return ShopResponseParser.parseGifts(r);
	}

	public HashMap<Object, Object> getNoticeList(Context context) {
		// No fields are given, so the body carries only the common device, version and session
		// fields; the same holds for every call here that names only a path.
		String r = post(context, ApiEndpoints.getNotifSys);
		return ShopResponseParser.parseSystemInfos(r);
	}

	public HashMap<Object, Object> updateRate(int status, int rateid, Context context) {
		String r = post(context, ApiEndpoints.ppCallUserSetup, "status", status, "rateid", rateid);
		return JsonResponseParser.parseStatusInfo(r);
	}

	public HashMap<Object, Object> getMessageList(int startindex, int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getInteract, "startindex", startindex,
				"recordnum", recordnum);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> getPushInfo(int type, int pushid, int foxid, Context context) {
		String r = post(context, ApiEndpoints.dealSysMessage, "type", type, "pushid", pushid,
				"foxid", foxid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getPhotoDetail(int pid, Context context) {
		String r = post(context, ApiEndpoints.getPhotoDetail, "pid", pid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getTypeInfo(int type, Context context) {
		String r = post(context, ApiEndpoints.getAndroidRechargeList, "type", type);
		return AccountResponseParser.parseRechargeList(r, type);
	}

	public HashMap<Object, Object> buyProduct(int fuid, int type, int category, int product_id,
			String cardnum, String password, int vip_productid, int roomid, int weixin,
			Context context) {
		// cardnum and password are left out when null, while every int, including weixin, is
		// always sent.
		String r = post(context, ApiEndpoints.androidRecharge, "fuid", fuid, "type", type,
				"category", category, "product_id", product_id, "cardnum", cardnum,
				"password", password, "vip_productid", vip_productid, "roomid", roomid,
				"weixin", weixin);
		return AccountResponseParser.parseWechatPayResult(r);
	}

	public HashMap<Object, Object> getOrderStatus(String orderid, Context context) {
		String r = post(context, ApiEndpoints.getAndroidRechargeResult, "orderid", orderid);
		return AccountResponseParser.parseRetMsgResult(r);
	}

	public HashMap<Object, Object> getProductsByGender(int gender, Context context) {
		String r = post(context, ApiEndpoints.getVipDetail, "gender", gender);
		return AccountResponseParser.parseOwnsAndVipsResult(r);
	}

	public HashMap<Object, Object> getVideoInfo(int vid, Context context) {
		String r = post(context, ApiEndpoints.vipExchangeGold, "vid", vid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getProductInfo(int product_id, Context context) {
		String r = post(context, ApiEndpoints.buyVip, "product_id", product_id);
		return AccountResponseParser.parseTypeResult(r);
	}

	public HashMap<Object, Object> getUserTasks(int fuid, Context context) {
		String r = post(context, ApiEndpoints.getHallTaskExt, "fuid", fuid);
		return AccountResponseParser.parseTasksResult(r);
	}

	public HashMap<Object, Object> completeTask(int fuid, int task_id, Context context) {
		String r = post(context, ApiEndpoints.completeTask, "fuid", fuid, "task_id", task_id);
		return AccountResponseParser.parseStatusDetailResult(r);
	}

	public HashMap<Object, Object> getTaskList(int type, Context context) {
		String r = post(context, ApiEndpoints.getProps, "type", type);
		return AccountResponseParser.parseMoneyPropsResult(r);
	}

	public HashMap<Object, Object> getAdminInfo(int admin_pid, int uid, int fuid, Context context) {
		// The "uid" field here replaces the stored user's uid put by addCommonParams, as it does
		// in every call below that passes a uid field.
		String r = post(context, ApiEndpoints.applyProp, "admin_pid", admin_pid, "uid", uid,
				"fuid", fuid);
		return AccountResponseParser.parseLocationResult(r);
	}

	public HashMap<Object, Object> getAdminUsage(int admin_pid, int uid, int fuid, int used,
			int roomid, int type, Context context) {
		String r = post(context, ApiEndpoints.buyProp, "admin_pid", admin_pid, "uid", uid,
				"fuid", fuid, "used", used, "roomid", roomid, "type", type);
		// Two parsers read the same reply; on shared keys the value from parseMoneyPropsResult is
		// kept.
		return merge(AccountResponseParser.parseLocationResult(r), AccountResponseParser.parseMoneyPropsResult(r));
	}

	public HashMap<Object, Object> getAdminRecords(int admin_pid, int start_index, int record_num,
			Context context) {
		// The paging keys here use underscores, "start_index" and "record_num", unlike most other
		// calls.
		String r = post(context, ApiEndpoints.getAdminRecords, "admin_pid", admin_pid,
				"start_index", start_index, "record_num", record_num);
		return JsonResponseParser.parseRecords(r);
	}

	public HashMap<Object, Object> receiveReward(String reward_ids, int fuid, int day,
			Context context) {
		// reward_ids is one String, so several ids must already be joined by the caller.
		String r = post(context, ApiEndpoints.receiveReward, "reward_ids", reward_ids, "fuid", fuid,
				"day", day);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> shareTask(int task_id, int type, int share_type, Context context) {
		String r = post(context, ApiEndpoints.shareTask, "task_id", task_id, "type", type,
				"share_type", share_type);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getSignInfo(Context context) {
		String r = post(context, ApiEndpoints.getSignInfo);
		return FamilyResponseParser.parseSignInRewards(r);
	}

	public HashMap<Object, Object> getSignStatus(Context context) {
		String r = post(context, ApiEndpoints.getLetterUsers);
		return FamilyResponseParser.parseWealthUsers(r);
	}

	public HashMap<Object, Object> getGiftList(Context context) {
		String r = post(context, ApiEndpoints.getSysTags);
		return FamilyResponseParser.parseHobbies(r);
	}

	public HashMap<Object, Object> getGiftRecords(Context context) {
		String r = post(context, ApiEndpoints.getGiftRecords);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> getGiftDetail(int fuid, int gid, Context context) {
		String r = post(context, ApiEndpoints.getGiftDetail, "fuid", fuid, "gid", gid);
		return FamilyResponseParser.parseAuctionInfo(r);
	}

	public HashMap<Object, Object> buyGift(int fuid, int gid, int money, int addrate,
			Context context) {
		String r = post(context, ApiEndpoints.buyGift, "fuid", fuid, "gid", gid, "money", money,
				"addrate", addrate);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> uploadVideo(int aid, String tags, String note, String path,
			int duration, Context context) {
		// One file, tagged "video", goes with the body; a null path passes a null File.
		String r = NetworkClient.uploadFile(encodeAlternate(ApiEndpoints.uploadMedia), file(path),
				body(context, params("aid", aid, "tags", tags, "note", note, "duration", duration)), "video");
		return HomeResponseParser.parseMediaInfoResponse(orFail(r));
	}

	public HashMap<Object, Object> uploadVideoWithImage(int aid, String tags, String note,
			String mediaPath, int duration, String imagePath, String vid, Context context) {
		// Two files go in the order image and then media, with the tags "image" and "video" in the
		// same order; vid is left out when null.
		String r = NetworkClient.uploadFiles(encodeAlternate(ApiEndpoints.uploadMedia), file(imagePath),
				file(mediaPath), body(context, params("aid", aid, "tags", tags, "note", note,
						"duration", duration, "vid", vid)), "image", "video");
		return HomeResponseParser.parseMediaInfoResponse(orFail(r));
	}

	public HashMap<Object, Object> getVideoList(Context context) {
		String r = post(context, ApiEndpoints.getFamilyPosters);
		return FamilyResponseParser.parseFamilyDetail(r);
	}

	public HashMap<Object, Object> familyAction(int type, int family_id, int id, String note,
			Context context) {
		String r = post(context, ApiEndpoints.joinFamily, "type", type, "family_id", family_id,
				"id", id, "note", note);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> saveFamily(int type, String family_name,
			String family_introduction, Integer family_id, Integer image_type,
			Integer family_curr_class, String family_notice, String poster_path, String medal_path,
			Context context) {
		// family_id, image_type and family_curr_class are boxed, so each one is left out of the
		// body when null.
		HashMap<Object, Object> params = params("type", type, "family_name", family_name,
				"family_introduction", family_introduction, "family_id", family_id,
				"image_type", image_type, "family_curr_class", family_curr_class,
				"family_notice", family_notice);
		// A form post is used only when both paths are null; if just one is given, the upload
		// still goes ahead with the other File null.
		String r = poster_path == null && medal_path == null
				? postParams(context, ApiEndpoints.editFamily, params)
				: NetworkClient.uploadFiles(encodeAlternate(ApiEndpoints.editFamily), file(poster_path),
						file(medal_path), body(context, params), "poster", "medal");
		// orFail covers the upload branch; the posted branch is already never null.
		return FamilyResponseParser.parseFamilyUpgrade(orFail(r));
	}

	public HashMap<Object, Object> getFamilyInfo(int family_id, Context context) {
		String r = post(context, ApiEndpoints.getFamilyInfo, "family_id", family_id);
		return FamilyResponseParser.parseFamilyInfo(r);
	}

	public HashMap<Object, Object> getFamilyMembers(int family_id, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getFamilyMembers, "family_id", family_id,
				"startindex", startindex, "recordnum", recordnum);
		return FamilyResponseParser.parseFamilyMembers(r);
	}

	public HashMap<Object, Object> familyMemberAction(int type, int family_id, int fuid,
			Context context) {
		String r = post(context, ApiEndpoints.manageFamilyMembers, "type", type,
				"family_id", family_id, "fuid", fuid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getBoardList(int board_type, int startindex, int recordnum,
			Context context) {
		// board_type plus paging; parseFamilyBoardList reads the reply.
		String r = post(context, ApiEndpoints.getFamilyBoard, "board_type", board_type,
				"startindex", startindex, "recordnum", recordnum);
		return FamilyResponseParser.parseFamilyBoardList(r);
	}

	public HashMap<Object, Object> searchFamily(String keyword, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.searchFamily, "keyword", keyword,
				"startindex", startindex, "recordnum", recordnum);
		return FamilyResponseParser.parseFamilyList(r);
	}

	public HashMap<Object, Object> getFamilyList(Context context) {
		String r = post(context, ApiEndpoints.checkMyFamily);
		return FamilyResponseParser.parseFamilyProfile(r);
	}

	public HashMap<Object, Object> getFamilyRequests(int family_id, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getFamilyApplyInfo, "family_id", family_id,
				"startindex", startindex, "recordnum", recordnum);
		return FamilyResponseParser.parseApplicants(r);
	}

	/**
	 * A handled request is identified by family_id and id, with type sent beside them.
	 */
	public HashMap<Object, Object> handleFamilyRequest(int family_id, int type, int id,
			Context context) {
		String r = post(context, ApiEndpoints.deleteFamilyApplyInfo, "family_id", family_id,
				"type", type, "id", id);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getAlbumPhotoList(int aid, int fuid, int category,
			int startindex, int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getHallActComment, "aid", aid, "fuid", fuid,
				"category", category, "startindex", startindex, "recordnum", recordnum);
		return JsonResponseParser.parseCommentList(r);
	}

	public HashMap<Object, Object> updateAlbumPhoto(int aid, int fuid, int category, String note,
			Context context) {
		String r = post(context, ApiEndpoints.commentHall, "aid", aid, "fuid", fuid,
				"category", category, "note", note);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> reportTaskOperation(int task_id, int opr_id, int roomid,
			Context context) {
		String r = post(context, ApiEndpoints.reportTaskOperation, "task_id", task_id,
				"opr_id", opr_id, "roomid", roomid);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getOperationInfo(Context context, int opr_id) {
		String r = post(context, ApiEndpoints.getOperationInfo, "opr_id", opr_id);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> getFriendsByType(int fuid, int type, int gender, int startindex,
			int recordnum, Context context) {
		String r = post(context, ApiEndpoints.getHot, "fuid", fuid, "type", type, "gender", gender,
				"startindex", startindex, "recordnum", recordnum);
		return ShopResponseParser.parseAlbumCategories(r);
	}

	public HashMap<Object, Object> uploadImage(String imagePath, int type, int duration,
			Context context) {
		// The chat image is uploaded as "image" with type and duration in the body.
		String r = NetworkClient.uploadFile(encodeAlternate(ApiEndpoints.upload4Chat), file(imagePath),
				body(context, params("type", type, "duration", duration)), "image");
		return HomeResponseParser.parseSmsMediaResponse(orFail(r));
	}

	public HashMap<Object, Object> getFriendCount(int fuid, int type, Context context) {
		String r = post(context, ApiEndpoints.getFriendCount, "fuid", fuid, "type", type);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getFriendTotal(Context context) {
		String r = post(context, ApiEndpoints.encounter);
		return FamilyResponseParser.parseShareInfo(r);
	}

	public HashMap<Object, Object> getFriendPage(int fuid, int type, int startindex, int recordnum,
			Context context) {
		// Paged friend list for fuid; parsePersonList reads the reply.
		String r = post(context, ApiEndpoints.getFriendPage, "fuid", fuid, "type", type,
				"startindex", startindex, "recordnum", recordnum);
		return RoomResponseParser.parsePersonList(r);
	}

	public HashMap<Object, Object> getPushList(int category, int sub_category, int pushid,
			Context context) {
		String r = post(context, ApiEndpoints.getPushList, "category", category,
				"sub_category", sub_category, "pushid", pushid);
		return RoomResponseParser.parsePushData(r);
	}

	public HashMap<Object, Object> getTrendList(int fuid, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getTimeline, "fuid", fuid, "startindex", startindex,
				"recordnum", recordnum);
		return RoomResponseParser.parseTrendList(r);
	}

	public HashMap<Object, Object> trendAction(int fuid, int trend_id, int type, Context context) {
		String r = post(context, ApiEndpoints.dpUpdateRelation, "fuid", fuid, "trend_id", trend_id,
				"type", type);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> shareAction(int type, int subtype, int pid, String target,
			String token, String anickname, String bnickname, String act_name, int roomid) {
		// There is no context parameter, so body falls back to the application instance for the
		// common fields and session; any null String argument is left out.
		String r = post(null, ApiEndpoints.shareAction, "type", type, "subtype", subtype,
				"pid", pid, "target", target, "token", token, "anickname", anickname,
				"bnickname", bnickname, "act_name", act_name, "roomid", roomid);
		return RoomResponseParser.parseShareData(r);
	}

	public HashMap<Object, Object> getGameInfo(int type, int game_id, Context context) {
		String r = post(context, ApiEndpoints.recommendGame, "type", type, "game_id", game_id);
		return RoomResponseParser.parseGameInfo(r);
	}

	public HashMap<Object, Object> reportVideo(int status, String fail_descr, String id,
			boolean isVid, Context context) {
		// the id goes out as "vid" for an uploaded video and as "mid" for a media id
		String r = post(context, ApiEndpoints.reportUploadMediaStatus, "status", status,
				"fail_descr", fail_descr, isVid ? "vid" : "mid", id);
		// A null id leaves out the id key under either name, and a null fail_descr is left out
		// too.
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getVideoStatus(Context context) {
		String r = post(context, ApiEndpoints.logout);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getLocalConfig() {
		// Sent with a null context, so only the common fields go out.
		String r = post(null, ApiEndpoints.getLocalConfig);
		return UserInfoResponseParser.parseDiscovers(r);
	}

	public HashMap<Object, Object> bindAccount(int type, String gender, String nickname,
			String location_full_str, Context context) {
		String r = post(context, ApiEndpoints.rapidLogin, "type", type, "gender", gender,
				"nickname", nickname, "location_full_str", location_full_str);
		// parseRapidLoginResponse also gets the context, like the login parsers.
		return HomeResponseParser.parseRapidLoginResponse(r, context);
	}

	public HashMap<Object, Object> resetPassword(String account, String password, String token,
			Context context) {
		String r = post(context, ApiEndpoints.editPassword, "account", account,
				"password", password, "token", token);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getRoomInfo(int roomid, int type, Context context) {
		String r = post(context, ApiEndpoints.getRoomInfo, "roomid", roomid, "type", type);
		return RoomResponseParser.parseRoomInfo(r);
	}

	public HashMap<Object, Object> getRoomTypes(Context context) {
		String r = post(context, ApiEndpoints.regVisitor);
		// Posts to the regVisitor path and reads the reply with parseLoginResult, as login and
		// register do.
		return AccountResponseParser.parseLoginResult(r, context);
	}

	public HashMap<Object, Object> getUserRoomInfo(int fuid) {
		String r = post(null, ApiEndpoints.getUserRoomInfo, "fuid", fuid);
		return HomeResponseParser.parseDataResponse(r);
	}

	public HashMap<Object, Object> updateField(String field, String value, Context context) {
		// The second key is the value of field, so updateField("nickname", "x") sends
		// "field":"nickname" and "nickname":"x". With field "field" the second put replaces the
		// first, and with field null both entries are skipped, because one has a null value and
		// the other a null key.
		String r = post(context, ApiEndpoints.updateProfile, "field", field, field, value);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getRoomDetail(int roomid) {
		String r = post(null, ApiEndpoints.getRoomDetail, "roomid", roomid);
		return ArmyResponseParser.parsePkInfo(r);
	}

	public HashMap<Object, Object> uploadRoomMedia(int roomid, int type, int duration,
			String filepath, Context context) {
		String r = NetworkClient.uploadFile(encodeAlternate(ApiEndpoints.uploadRoomMedia), file(filepath),
				body(context, params("roomid", roomid, "type", type, "duration", duration)), "media");
		return RoomResponseParser.parseAudioInfo(orFail(r));
	}

	public HashMap<Object, Object> getRoomMessages(int roomid, int msgid, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getRoomMessages, "roomid", roomid, "msgid", msgid,
				"recordnum", recordnum);
		return RoomResponseParser.parseHistoryMessages(r);
	}

	public HashMap<Object, Object> getRoomUsers(int roomid, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getRoomUsers, "roomid", roomid,
				"startindex", startindex, "recordnum", recordnum);
		return ShopResponseParser.parseSongList(r);
	}

	public HashMap<Object, Object> getRoomSeats(int roomid, int startindex, int recordnum,
			Context context) {
		String r = post(context, ApiEndpoints.getRoomSeats, "roomid", roomid,
				"startindex", startindex, "recordnum", recordnum);
		return ShopResponseParser.parsePointSongs(r);
	}

	public HashMap<Object, Object> getUserInfo(int uid) {
		// Here "uid" is the asked-for user and replaces the stored user's uid in the body;
		// getUserDetail does the same.
		String r = post(null, ApiEndpoints.getUserInfo, "uid", uid);
		return ArmyResponseParser.parseJoinStatus(r);
	}

	public HashMap<Object, Object> getUserDetail(int uid) {
		String r = post(null, ApiEndpoints.getUserDetail, "uid", uid);
		return ArmyResponseParser.parseUserStatus(r);
	}

	public HashMap<Object, Object> roomAction(int roomid, int fuid, int action, String note,
			String note1, int flag, int gameid, Context context) {
		String r = post(context, ApiEndpoints.interactShall, "roomid", roomid, "fuid", fuid,
				"action", action, "note", note, "note1", note1, "flag", flag, "gameid", gameid);
		// The action is passed to the parser as well, so the reply is read according to the action
		// sent.
		return RoomResponseParser.parseActionResponse(r, action);
	}

	public HashMap<Object, Object> getMyInfo() {
		String r = post(null, ApiEndpoints.getMyInfo);
		// parseThemeList is told which key of the reply to read.
		return UserInfoResponseParser.parseThemeList(r, "rooms");
	}

	public HashMap<Object, Object> getRoomList(int roomid, int type, int startindex, int recordnum) {
		String r = post(null, ApiEndpoints.getRoomList, "roomid", roomid, "type", type,
				"startindex", startindex, "recordnum", recordnum);
		// type is copied into the reply map, as in getFriendRecords.
		return withType(RoomResponseParser.parseOnlineUsers(r), type);
	}

	public HashMap<Object, Object> sendGift(int type, int roomid, int fuid, int send_num,
			int giftid, int gifttpl_id, String category) {
		// category is a String here and is left out when null.
		String r = post(null, ApiEndpoints.sendGift, "type", type, "roomid", roomid, "fuid", fuid,
				"send_num", send_num, "giftid", giftid, "gifttpl_id", gifttpl_id,
				"category", category);
		return ShopResponseParser.parseSendGiftResponse(r);
	}

	public HashMap<Object, Object> getAnchorInfo(int anchor_uid) {
		String r = post(null, ApiEndpoints.getAnchorInfo, "anchor_uid", anchor_uid);
		return RoomResponseParser.parsePropList(r);
	}

	public HashMap<Object, Object> getAnchorResource(int roomid, int anchor_uid, int res_ver) {
		String r = post(null, ApiEndpoints.getAnchorResource, "roomid", roomid,
				"anchor_uid", anchor_uid, "res_ver", res_ver);
		return RoomResponseParser.parseSyncStatus(r);
	}

	/**
	 * type is boxed, so a null type sends no "type" key at all.
	 */
	public HashMap<Object, Object> getRoomRank(Integer type, int startindex, int recordnum) {
		String r = post(null, ApiEndpoints.getRoomRank, "type", type, "startindex", startindex,
				"recordnum", recordnum);
		return HomeResponseParser.parseRoomsResponse(r, "rooms");
	}

	public HashMap<Object, Object> searchRooms(int type, String keyword, int startindex,
			int recordnum, boolean search) {
		String r = post(null, ApiEndpoints.searchRooms, "type", type, "keyword", keyword,
				"startindex", startindex, "recordnum", recordnum, "search", search);
		return HomeResponseParser.parseRoomsResponse(r, "rooms");
	}

	public HashMap<Object, Object> getDiamondInfo(int diamond) {
		String r = post(null, ApiEndpoints.getDiamondInfo, "diamond", diamond);
		return ShopResponseParser.parseDiamondResponse(r);
	}

	public HashMap<Object, Object> getAnchorList(int type, int roomid, int anchor_uid,
			int startindex, int recordnum) {
		String r = post(null, ApiEndpoints.getAnchorList, "type", type, "roomid", roomid,
				"anchor_uid", anchor_uid, "startindex", startindex, "recordnum", recordnum);
		// type goes both into the body and to the parser.
		return HomeResponseParser.parseGiftResponse(r, type);
	}

	public HashMap<Object, Object> getThemeList(int startindex, int recordnum, Integer theme_id) {
		// A null theme_id is left out of the body, while the paging fields are always sent.
		String r = post(null, ApiEndpoints.getThemeList, "startindex", startindex,
				"recordnum", recordnum, "theme_id", theme_id);
		return HomeResponseParser.parseRoomsResponse(r, "rooms");
	}

	public HashMap<Object, Object> verifyAccount(String account, String mobile, String yz,
			Context context) {
		String r = post(context, ApiEndpoints.checkCode, "account", account, "mobile", mobile,
				"yz", yz);
		return RoomResponseParser.parseFollowInfo(r);
	}

	public HashMap<Object, Object> getRoomUserList(int type, int recordnum, int startindex, int uid) {
		String r = post(null, ApiEndpoints.getRoomUserList, "type", type, "recordnum", recordnum,
				"startindex", startindex, "uid", uid);
		return ArmyResponseParser.parseArmyHome(r);
	}

	public HashMap<Object, Object> getArmyGroup(String armyGroupId, String startindex,
			String recordnum) {
		// All three arguments are Strings, so they go out as JSON strings, not numbers: startindex
		// "0" is sent as "0" in quotes, and a null one is left out.
		String r = post(null, ApiEndpoints.getArmyGroup, "armyGroupId", armyGroupId,
				"startindex", startindex, "recordnum", recordnum);
		return ArmyResponseParser.parseArmyContribution(r);
	}

	public HashMap<Object, Object> getArmyInfo() {
		String r = post(null, ApiEndpoints.getArmyInfo);
		return ArmyResponseParser.parsePosters(r);
	}

	public HashMap<Object, Object> getPacketInfo(int packetType) {
		String r = post(null, ApiEndpoints.getPacketInfo, "packetType", packetType);
		return UserInfoResponseParser.parseGameConfig(r);
	}

	public HashMap<Object, Object> sendPacket(int uid, int coinAmount, int copies, int roomId,
			int packetType) {
		// uid replaces the stored user's uid, as in getAdminInfo; coinAmount and copies are plain
		// ints.
		String r = post(null, ApiEndpoints.sendPacket, "uid", uid, "coinAmount", coinAmount,
				"copies", copies, "roomId", roomId, "packetType", packetType);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> getRoomPacketList(int roomId, int recordnum, int startindex,
			int packetType) {
		String r = post(null, ApiEndpoints.getRoomPacketList, "roomId", roomId,
				"recordnum", recordnum, "startindex", startindex, "packetType", packetType);
		return UserInfoResponseParser.parsePacketGames(r);
	}

	public HashMap<Object, Object> getUserPacketRecords(int uid, int recordnum, int startindex,
			int type) {
		// uid here replaces the common uid as well; type chooses the kind of records.
		String r = post(null, ApiEndpoints.getUserPacketRecords, "uid", uid, "recordnum", recordnum,
				"startindex", startindex, "type", type);
		return UserInfoResponseParser.parsePackets(r);
	}

	public HashMap<Object, Object> receivePacket(int uid, int roomId, int gameId, int packetType) {
		// receivePacket and finishPacketGame send the same uid, roomId and gameId; only the path
		// and the parser differ.
		String r = post(null, ApiEndpoints.receivePacket, "uid", uid, "roomId", roomId,
				"gameId", gameId, "packetType", packetType);
		return ArmyResponseParser.parseGamePackets(r);
	}

	public HashMap<Object, Object> getPacketRecords(int roomId, int recordnum, int startindex,
			int type) {
		String r = post(null, ApiEndpoints.getPacketRecords, "roomId", roomId,
				"recordnum", recordnum, "startindex", startindex, "type", type);
		return ArmyResponseParser.parseRoomPkList(r);
	}

	public HashMap<Object, Object> getRoomStatus(int roomid) {
		String r = post(null, ApiEndpoints.getRoomStatus, "roomid", roomid);
		return ArmyResponseParser.parseRedPackets(r);
	}

	public HashMap<Object, Object> finishPacketGame(int uid, int roomId, int gameId) {
		String r = post(null, ApiEndpoints.finishPacketGame, "uid", uid, "roomId", roomId,
				"gameId", gameId);
		return UserInfoResponseParser.parseStatus2(r);
	}

	public HashMap<Object, Object> requestSong(int roomid, int uid, String nickname,
			String pointName, int songId, Context context) {
		// uid replaces the common uid; parseMoneyResponse also gets the context.
		String r = post(context, ApiEndpoints.requestSong, "roomid", roomid, "uid", uid,
				"nickname", nickname, "pointName", pointName, "songId", songId);
		return HomeResponseParser.parseMoneyResponse(r, context);
	}

	public HashMap<Object, Object> getSongList() {
		String r = post(null, ApiEndpoints.getSongList);
		return UserInfoResponseParser.parseBoutiques(r);
	}

	public HashMap<Object, Object> getRoomSettings() {
		String r = post(null, ApiEndpoints.getRoomSettings);
		return ArmyResponseParser.parseMsgGroups(r);
	}

	public HashMap<Object, Object> getPayInfo(int type, int product_id, int roomid, Context context) {
		String r = post(context, ApiEndpoints.getPayInfo, "type", type, "product_id", product_id,
				"roomid", roomid);
		// getPayInfo and getPayStatus both read their replies with parseOrderIdResult.
		return AccountResponseParser.parseOrderIdResult(r);
	}

	public HashMap<Object, Object> confirmPay(int fuid, String orderid, int retcode,
			String sessionId, int flag, String sessionType, String openid, String openkey,
			String pf, String pfkey, String paytoken, int amt, int product_id, int isqquser,
			Context context) {
		// "sessionId" is a call field with its own key, separate from the common "sessionid";
		// because JSON keys are case-sensitive, both are sent. The last key goes out as
		// "Isqquser", spelled as it stands.
		String r = post(context, ApiEndpoints.confirmPay, "fuid", fuid, "orderid", orderid,
				"retcode", retcode, "sessionId", sessionId, "flag", flag,
				"sessionType", sessionType, "openid", openid, "openkey", openkey, "pf", pf,
				"pfkey", pfkey, "paytoken", paytoken, "amt", amt, "product_id", product_id,
				"Isqquser", isqquser);
		return AccountResponseParser.parseTypeResult(r);
	}

	public HashMap<Object, Object> getPayStatus(int type, int product_id, String openid,
			Context context) {
		// openid is left out when null, while type and product_id are always sent.
		String r = post(context, ApiEndpoints.getPayStatus, "type", type, "product_id", product_id,
				"openid", openid);
		return AccountResponseParser.parseOrderIdResult(r);
	}

	public HashMap<Object, Object> getTagList(Integer tag_id, int startindex, int recordnum) {
		// tag_id is boxed, so a null one is left out; like getRoomRank, searchRooms and
		// getThemeList, the reply is read from its "rooms" key.
		String r = post(null, ApiEndpoints.getTagList, "tag_id", tag_id, "startindex", startindex,
				"recordnum", recordnum);
		return HomeResponseParser.parseRoomsResponse(r, "rooms");
	}
}

/*
 * Holds the account state from the login reply: identity, contact details, server connection
 * settings, third-party login ids, input hints and tab indexes.
 * AccountResponseParser.parseLoginResult calls fromJson on the reply's data object and passes a
 * non-null result to AppPrefs.saveUserInfo. Most fields have getter and setter pairs, so a stored
 * copy can be rebuilt field by field. level, role and scrollMillisPerChar have getters only, while
 * the tab indexes and the ad are public fields.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account: built from the login reply by fromJson and kept in the "login_info"
 * preferences by AppPrefs.
 */
public class UserInfo {

	private String sessionId;
	private String userName;
	private String nickname;
	private int gender;
	private int userId;
	private int showId;
	/**
	 * parseLoginResult copies this into LoginInfoStore.setAlterPwd after a successful parse.
	 */
	private int alterPwd;
	private String email;
	private String avatar;
	private int photoNum;
	private String mobile;
	private String accountString;
	private int emailStatus;
	private int mobileStatus;
	/**
	 * Read from notification_interval. parseLoginResult reads resource_notifinterval and
	 * android_notifinterval separately into LoginInfoStore, not into this object.
	 */
	private int notificationInterval;
	private int skyVersion;
	private String skey;
	private String appVersion;
	private String appUrl;
	private int xmppPort;
	private String xmppServer;
	private int clientTimeout;
	private int clientRetryTimes;
	private String sinaWeiboId;
	private String qqOpenId;
	private String renrenId;
	private int loginType;
	/**
	 * parseLoginResult also puts the same access_token key into its result map, so the value
	 * reaches callers both here and there.
	 */
	private String accessToken;
	private int partner;
	private String intro;
	private String shallInputDefault;
	private String shallInputSecret;
	private String shallInputLoudspeak;
	private String shallInputFlyscreen;
	private int roomPosterDisplay;
	/**
	 * Read with optLong, so it can hold values beyond the int range. A missing key gives 0.
	 */
	private long crHours;
	private int level;
	private int role;
	/**
	 * Filled from the flyscreen_speed key, with 0 when the reply lacks it.
	 */
	private int scrollMillisPerChar;

	// tab indexes kept by AppPrefs
	public int discoverIndex;
	public int homepageIndex;
	public int liveshowIndex;
	public int messageboxIndex;
	// start-up ad shown before the home screen; null when the reply carries none
	public AdInfo adInfo;

	/**
	 * Plain holder with public fields and no methods. fromJson creates it only when ad_info is a
	 * JSON object.
	 */
	public static class AdInfo {
		public String displayUrl;
		public String hyperLink;
		/**
		 * Defaults to 3 when the ad object lacks time_count, unlike the other ints of the reply,
		 * which default to 0.
		 */
		public int timeCount;
	}

	/**
	 * Reads the "data" object of the login reply. Returns null for null or unparsable text.
	 */
	public static UserInfo fromJson(String json) {
		if (json == null) {
			return null;
		}
		// Only the JSONObject constructor can throw, since every read below uses an opt method. A
		// missing or non-numeric key yields its default rather than failing.
		UserInfo info = new UserInfo();
		try {
			JSONObject obj = new JSONObject(json);
			// A null fallback keeps a missing session id as null instead of "", so an absent
			// session can be told apart from an empty one.
			info.sessionId = obj.optString("sessionid", null);
			info.userName = obj.optString("username");
			info.nickname = obj.optString("nickname");
			info.gender = obj.optInt("gender");
			// uid becomes userId and showid becomes showId, both 0 when missing.
			info.userId = obj.optInt("uid");
			info.showId = obj.optInt("showid");
			info.alterPwd = obj.optInt("alterpwd");
			info.email = obj.optString("email");
			info.avatar = obj.optString("avatar");
			info.photoNum = obj.optInt("photonum");
			info.mobile = obj.optString("mobile");
			info.accountString = obj.optString("account");
			info.emailStatus = obj.optInt("emailstatus");
			info.mobileStatus = obj.optInt("mobilestatus");
			info.notificationInterval = obj.optInt("notification_interval");
			info.skey = obj.optString("skey");
			// The value from skey_version lands in skyVersion.
			info.skyVersion = obj.optInt("skey_version");
			info.appVersion = obj.optString("app_version");
			info.appUrl = obj.optString("app_url");
			// A missing xmpp_server gives "" and a missing xmpp_port gives 0. Neither key has any
			// other default here.
			info.xmppServer = obj.optString("xmpp_server");
			info.xmppPort = obj.optInt("xmpp_port");
			info.clientTimeout = obj.optInt("client_timeout");
			info.clientRetryTimes = obj.optInt("client_retry_times");
			info.sinaWeiboId = obj.optString("sina_weibo_id");
			info.qqOpenId = obj.optString("qq_openid");
			info.renrenId = obj.optString("renren_id");
			// login_type, partner and the third-party ids come from the same data object. Missing
			// ids become "", not null.
			info.loginType = obj.optInt("login_type");
			info.accessToken = obj.optString("access_token");
			info.partner = obj.optInt("partner");
			// The four tab indexes default to 0 when their keys are missing.
			info.discoverIndex = obj.optInt("discover_index");
			info.homepageIndex = obj.optInt("homepage_index");
			info.liveshowIndex = obj.optInt("liveshow_index");
			info.messageboxIndex = obj.optInt("messagebox_index");
			info.intro = obj.optString("intro");
			// The four shall_input strings are kept as sent, with "" for any that are missing.
			info.shallInputDefault = obj.optString("shall_input_default");
			info.shallInputSecret = obj.optString("shall_input_secret");
			info.shallInputLoudspeak = obj.optString("shall_input_loudspeak");
			info.shallInputFlyscreen = obj.optString("shall_input_flyscreen");
			info.roomPosterDisplay = obj.optInt("roomposter_display");
			info.crHours = obj.optLong("cr_hours");
			info.level = obj.optInt("level");
			info.role = obj.optInt("role");
			info.scrollMillisPerChar = obj.optInt("flyscreen_speed");
			// optJSONObject returns null when ad_info is absent or not an object. adInfo then
			// stays null.
			JSONObject ad = obj.optJSONObject("ad_info");
			if (ad != null) {
				info.adInfo = new AdInfo();
				info.adInfo.displayUrl = ad.optString("display_url");
				info.adInfo.hyperLink = ad.optString("hyper_link");
				info.adInfo.timeCount = ad.optInt("time_count", 3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getShowId() {
		return showId;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public int getAlterPwd() {
		return alterPwd;
	}

	public void setAlterPwd(int alterPwd) {
		this.alterPwd = alterPwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAccountString() {
		return accountString;
	}

	public void setAccountString(String accountString) {
		this.accountString = accountString;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public int getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(int mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

	public int getNotificationInterval() {
		return notificationInterval;
	}

	public void setNotificationInterval(int notificationInterval) {
		this.notificationInterval = notificationInterval;
	}

	/**
	 * Returns the value read from skey_version.
	 */
	public int getSkyVersion() {
		return skyVersion;
	}

	public void setSkyVersion(int skyVersion) {
		this.skyVersion = skyVersion;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServer() {
		return xmppServer;
	}

	public void setXmppServer(String xmppServer) {
		this.xmppServer = xmppServer;
	}

	public int getClientTimeout() {
		return clientTimeout;
	}

	public void setClientTimeout(int clientTimeout) {
		this.clientTimeout = clientTimeout;
	}

	public int getClientRetryTimes() {
		return clientRetryTimes;
	}

	public void setClientRetryTimes(int clientRetryTimes) {
		this.clientRetryTimes = clientRetryTimes;
	}

	public String getSinaWeiboId() {
		return sinaWeiboId;
	}

	public void setSinaWeiboId(String sinaWeiboId) {
		this.sinaWeiboId = sinaWeiboId;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getRenrenId() {
		return renrenId;
	}

	public void setRenrenId(String renrenId) {
		this.renrenId = renrenId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getPartner() {
		return partner;
	}

	public void setPartner(int partner) {
		this.partner = partner;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getShallInputDefault() {
		return shallInputDefault;
	}

	public void setShallInputDefault(String shallInputDefault) {
		this.shallInputDefault = shallInputDefault;
	}

	public String getShallInputSecret() {
		return shallInputSecret;
	}

	public void setShallInputSecret(String shallInputSecret) {
		this.shallInputSecret = shallInputSecret;
	}

	public String getShallInputLoudspeak() {
		return shallInputLoudspeak;
	}

	public void setShallInputLoudspeak(String shallInputLoudspeak) {
		this.shallInputLoudspeak = shallInputLoudspeak;
	}

	public String getShallInputFlyscreen() {
		return shallInputFlyscreen;
	}

	public void setShallInputFlyscreen(String shallInputFlyscreen) {
		this.shallInputFlyscreen = shallInputFlyscreen;
	}

	public int getRoomPosterDisplay() {
		return roomPosterDisplay;
	}

	public void setRoomPosterDisplay(int roomPosterDisplay) {
		this.roomPosterDisplay = roomPosterDisplay;
	}

	public long getCrHours() {
		return crHours;
	}

	public void setCrHours(long crHours) {
		this.crHours = crHours;
	}

	/**
	 * level, role and scrollMillisPerChar have no setters, so they change only through a new
	 * fromJson result.
	 */
	public int getLevel() {
		return level;
	}

	public int getRole() {
		return role;
	}

	public int getScrollMillisPerChar() {
		return scrollMillisPerChar;
	}
}

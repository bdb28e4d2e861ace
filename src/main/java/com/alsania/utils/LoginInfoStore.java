/*
 * Persists login, account, chat-limit and display preference values in one private
 * SharedPreferences file, opened through the object returned by ShowSelfApp.getInstance(). Every
 * accessor reopens that file, then either reads a key with a fallback default or writes through an
 * editor and commits, so the class caches nothing except the singleton and the file name. The
 * public static default fields supply the fallbacks for several getters, so changing them changes
 * what a getter returns for a key that was never written. Login data is keyed by an integer login
 * type: saveAccountCredentials and saveThirdPartyLogin write per-type keys, setLoginType records
 * the current type, and getLoginInfo reads the same keys back into a map. resetLoginState and its
 * private helpers clear or overwrite those values.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.ui.ShowSelfApp;

import java.util.HashMap;

/**
 * Singleton with a private constructor; since every value lives in the preferences file, any
 * instance would read and write the same data.
 */
public class LoginInfoStore {
	/**
	 * Name of the single preferences file every method opens; a key string used in two methods
	 * refers to the same stored value.
	 */
	private String prefsName = "myLoginInfo";
	/**
	 * Created lazily by getInstance; it is public and non-final, so code outside this class can
	 * replace or null it.
	 */
	public static LoginInfoStore instance;

	/**
	 * Fallback for getRapidTip when "rapidtip" has never been written; it is the only default
	 * declared final.
	 */
	public static final Boolean defaultRapidTip = true;
	/**
	 * Fallbacks for getChestDot, getLiveGuide and getBoxGuide; they are mutable statics, so a
	 * value assigned before the first write changes what those getters report.
	 */
	public static Boolean defaultChestDot = true;
	public static Boolean defaultLiveGuide = true;
	public static Boolean defaultBoxGuide = true;
	/**
	 * Fallbacks for getUserGrade and getMinWealthCredit when their keys are absent.
	 */
	public static int defaultUserGrade = 0;
	public static int defaultMinWealthCredit = 0;
	/**
	 * Fallback for getMaxMsgLength, which is 0 unless reassigned.
	 */
	public static int defaultMaxMsgLength = 0;// 消息字数限制
	/**
	 * Fallback for getMsgToLongAlertMessage; it holds null unless assigned, so that getter can
	 * return null.
	 */
	public static String defaultMsgToLongAlertMessage;// 消息字数限制的提示信息
	/**
	 * Fallback for getMinSendMsgInterval while the key is unset.
	 */
	public static int defaultMinSendMsgInterval = 0;// 最小重复发言间隔时间
	/**
	 * Fallbacks for the two send-alert getters; both are null unless assigned.
	 */
	public static String defaultMinSendMsgAlertMessage;// 小于重复发言间隔时间的提示信息
	public static String defaultRepeatSendMsgAlertMessage;// 重复发言的提示信息

	private LoginInfoStore() {

	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static LoginInfoStore getInstance() {

		if (instance == null) {
			instance = new LoginInfoStore();
		}

		return instance;

	}

	public void setAlterPwd(int alterPwd) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("alterpwd", alterPwd);
		// commit() writes synchronously and returns only after the write finishes; every setter in
		// this class follows the same open-edit-commit pattern.
		editor.commit();

	}

	/**
	 * The key is built by appending the id, so propid 37 reads "gift_effect_37". An id that was
	 * never set reads as true, so an effect counts as on until it is explicitly stored as false.
	 */
	public boolean isGiftEffect(int propid) {
		SharedPreferences status = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		return status.getBoolean("gift_effect_" + propid, true);

	}

	public void setGiftEffect(int propid, boolean isSetEffect) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Uses the same "gift_effect_" prefix as isGiftEffect, so the two methods stay paired per
		// id.
		editor.putBoolean("gift_effect_" + propid, isSetEffect);
		editor.commit();

	}

	public Boolean getChestDot() {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// getBoolean returns a primitive, which is boxed into the Boolean return type; the
		// fallback comes from the mutable defaultChestDot.
		return states.getBoolean("chest_dot", defaultChestDot);

	}

	public void setChestDot(Boolean chestDot) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("chest_dot", chestDot);
		editor.commit();
	}

	public Boolean getRapidTip() {

		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Falls back to defaultRapidTip, which is true, so the tip counts as enabled until
		// setRapidTip(false) is stored.
		return state.getBoolean("rapidtip", defaultRapidTip);

	}

	public void setRapidTip(Boolean flag) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		editer.putBoolean("rapidtip", flag);
		editer.commit();
	}

	public int getSysreplyVersion() {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A version that was never stored reads as 0.
		return state.getInt("sysreply_version", 0);

	}

	public void setSysreplyVersion(int version) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("sysreply_version", version);
		editor.commit();

	}

	public int getUserGrade() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Falls back to defaultUserGrade, which is 0 unless reassigned.
		return states.getInt("user_grade", defaultUserGrade);

	}

	public void setUserGrade(int grade) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("user_grade", grade);
		editor.commit();
	}

	public int getMinWealthCredit() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The key "minWealthCredit" is shared with setMinWealthCredit; both strings must match for
		// the value to round-trip.
		return states.getInt("minWealthCredit", defaultMinWealthCredit);

	}

	public void setMinWealthCredit(int minWealthCredit) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("minWealthCredit", minWealthCredit);
		editor.commit();
	}

	// 消息字数限制
	public int getMaxMsgLength() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The stored key is "maxMsgLengthForLimitation", not the method name; setMaxMsgLength
		// writes the same key.
		return states.getInt("maxMsgLengthForLimitation", defaultMaxMsgLength);
	}

	public void setMaxMsgLength(int maxMsgLength) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("maxMsgLengthForLimitation", maxMsgLength);
		editor.commit();
	}

	// 消息字数限制的提示信息
	public String getMsgToLongAlertMessage() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns the stored text, or defaultMsgToLongAlertMessage, which is null unless assigned.
		return states.getString("msgToLongAlertMessage",
				defaultMsgToLongAlertMessage);
	}

	public void setMsgToLongAlertMessage(String msgToLongAlertMessage) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putString("msgToLongAlertMessage", msgToLongAlertMessage);
		editor.commit();
	}

	// 追加一条历史记录，记录之间以"#####"分隔
	public void addHistoryUser(String userId, String serverId) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		// Builds one record as userId followed directly by serverId, then the "#####" delimiter.
		// For example, userId "7" and serverId "12" append "712#####", so the stored string always
		// ends with the delimiter.
		StringBuffer str = new StringBuffer();
		str.append(userId);
		str.append(serverId);
		str.append("#####");
		// Starts from the existing history, or "" when none exists. A record that is already
		// present is appended again, because only hasHistoryUser performs a lookup.
		String history = state.getString("history_user", "");
		StringBuffer newHistory = new StringBuffer(history);
		newHistory.append(str);

		// The whole history is rewritten as one growing string on each call.
		editer.putString("history_user", newHistory.toString());
		editer.commit();
	}

	// 判断是否已存在该历史记录
	public boolean hasHistoryUser(String userId, String serverId) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String history = state.getString("history_user", "");
		// An empty or absent history short-circuits to false without splitting.
		if (history == null || "".equals(history)) {
			return false;
		} else {
			StringBuffer newHistory = new StringBuffer();
			newHistory.append(userId);
			newHistory.append(serverId);
			// split drops trailing empty strings, so "712#####55#####" yields ["712", "55"] and
			// the final delimiter adds no empty entry. Each entry is then compared by exact
			// equality with userId+serverId.
			String[] arr = history.split("#####");
			for (String str : arr) {
				if (str.equals(newHistory.toString())) {
					return true;
				}
			}
			return false;
		}
	}

	// 最小发言间隔时间
	public int getMinSendMsgInterval() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Falls back to defaultMinSendMsgInterval, 0 unless reassigned; the unit of the value is
		// not set here.
		return states
				.getInt("minSendMsgInterval", defaultMinSendMsgInterval);
	}

	public void setMinSendMsgInterval(int minSendMsgInterval) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("minSendMsgInterval", minSendMsgInterval);
		editor.commit();
	}

	// 小于重复发言间隔时间的提示信息
	public String getMinSendMsgAlertMessage() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns the stored text, or defaultMinSendMsgAlertMessage, which is null unless
		// assigned.
		return states.getString("minSendMsgAlertMessage",
				defaultMinSendMsgAlertMessage);
	}

	public void setMinSendMsgAlertMessage(String minSendMsgAlertMessage) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putString("minSendMsgAlertMessage", minSendMsgAlertMessage);
		editor.commit();
	}

	// 重复发言的提示信息
	public String getRepeatSendMsgAlertMessage() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns the stored text, or defaultRepeatSendMsgAlertMessage, which is null unless
		// assigned.
		return states.getString("repeatSendMsgAlertMessage",
				defaultRepeatSendMsgAlertMessage);
	}

	public void setRepeatSendMsgAlertMessage(String repeatSendMsgAlertMessage) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putString("repeatSendMsgAlertMessage", repeatSendMsgAlertMessage);
		editor.commit();
	}

	public String getFoxPosition() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns the "x#y" string written by setFoxPosition, or null when the key is absent,
		// which includes after resetLoginState removes it; callers must split and parse it
		// themselves.
		return states.getString("fox_position", null);
	}

	public void setFoxPosition(int x, int y) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Both coordinates go into one string, so (120, 45) is stored as "120#45".
		editor.putString("fox_position", x + "#" + y);
		editor.commit();
	}

	/**
	 * 保存第三方登录的信息
	 * 
	 * @param loginType
	 * @param account
	 * @param accesstoken
	 * @param expiretime
	 */
	public void saveThirdPartyLogin(int loginType, String account,
			String accesstoken, String expiretime) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Type 1 writes the weibo_ keys, 2 the qq_ keys and 3 the renren_ keys, each as account,
		// access token and expiry. Type 5 writes only union_id and refresh_token. Any other type,
		// including 0 and 4, commits nothing, because commit runs only inside a case. getLoginInfo
		// reads these same keys back by the same codes.
		switch (loginType) {
		case 1:
			editor.putString("weibo_account", account);
			editor.putString("weibo_access_token", accesstoken);
			editor.putString("weibo_expiretime", expiretime);
			editor.commit();
			break;
		case 2:
			editor.putString("qq_account", account);
			editor.putString("qq_access_token", accesstoken);
			editor.putString("qq_expiretime", expiretime);
			editor.commit();
			break;
		case 3:
			editor.putString("renren_account", account);
			editor.putString("renren_access_token", accesstoken);
			editor.putString("renren_expiretime", expiretime);
			editor.commit();
			break;
		case 5://unionid为account,refresh_token作为access_token
			editor.putString("union_id", account);
			editor.putString("refresh_token", accesstoken);
			editor.commit();
			break;
		default:
			break;
		}
	}

	public void resetLoginState(boolean clearAccount) {
		// Clearing the account happens first, in its own commits, before the session values below
		// are written in a separate commit.
		if (clearAccount) {
			clearAccount();
		}
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Passing null to putString removes the key, so a later getString returns its default. The
		// numeric keys are written explicitly: after a reset, getDateline returns 0 rather than
		// the current time its fallback would give. wifi and tele are set to true, which matches
		// their getters' defaults. The "sound" key is left untouched.
		editor.putString("unsynctype", null);
		editor.putInt("vip", 0);
		editor.putLong("sync_time", 0l);
		editor.putLong("dateline", 0l);
		editor.putString("fox_position", null);
		editor.putBoolean("wifi", true);
		editor.putBoolean("tele", true);
		editor.putString("using_prop", null);
		editor.commit();
	}

	/**
	 * 清除登录类型
	 */
	private void clearLoginType() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// -1 is also the fallback in getLoginType, so after clearing, a read cannot be told apart
		// from a type that was never set.
		editor.putInt("loginType", -1);
		editor.commit();
	}

	/**
	 * 清除普通登录密码及微博、QQ登录信息
	 */
	private void clearAccount() {
		// Clears the login type in its own commit, then removes the common password and the weibo
		// and qq keys by writing null. Keys not listed here stay in place, such as common_account
		// and the visitor, renren, union_id and refresh_token entries.
		clearLoginType();
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putString("common_pass", null);
		editor.putString("weibo_account", null);
		editor.putString("weibo_access_token", null);
		editor.putString("weibo_expiretime", null);
		editor.putString("qq_account", null);
		editor.putString("qq_access_token", null);
		editor.putString("qq_expiretime", null);
		editor.commit();
	}

	public void saveAccountCredentials(int loginType, String account,
			String password) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();

		// Only type 0 and type 4 store anything; for any other type, the commit below runs on an
		// empty edit and changes nothing.
		if (loginType == 0) {// 普通帐号
			editor.putString("common_account", account);
			editor.putString("common_pass", password);
		} else if (loginType == 4) { // 游客帐号
			editor.putString("visitor_account", account);
			editor.putString("visitor_pass", password);
		}

		editor.commit();
	}

	public void setLoginType(int loginStyle) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Stores the type code that getLoginInfo and the save methods switch on.
		editor.putInt("loginType", loginStyle);
		editor.commit();
	}

	public int getLoginType() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns -1 when no type is recorded or after clearLoginType.
		return states.getInt("loginType", -1);
	}

	public HashMap<Object, Object> getLoginInfo(int loginType) {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The returned map is never null. For an unknown type it is empty. For a known type its
		// keys are present even when the values are null: type 1 with nothing saved gives
		// "account", "accesstoken" and "expiretime", all mapped to null.
		HashMap<Object, Object> accountInfo = new HashMap<Object, Object>();
		switch (loginType) {
		// Types 0 and 4 use the "account" and "password" keys; the token types use "account",
		// "accesstoken" and "expiretime".
		case 0:
			accountInfo.put("account", states.getString("common_account", null));
			accountInfo
					.put("password", states.getString("common_pass", null));
			break;
		case 1:
			String weiboAccount = states.getString("weibo_account", null);
			String weiboAccessToken = states.getString("weibo_access_token",
					null);
			String weiboExpireTime = states
					.getString("weibo_expiretime", null);
			accountInfo.put("account", weiboAccount);
			accountInfo.put("accesstoken", weiboAccessToken);
			accountInfo.put("expiretime", weiboExpireTime);
			break;
		case 2:
			String qqAccount = states.getString("qq_account", null);
			String qqAccessToken = states.getString("qq_access_token", null);
			String expire = states.getString("qq_expiretime", null);
			accountInfo.put("account", qqAccount);
			accountInfo.put("accesstoken", qqAccessToken);
			accountInfo.put("expiretime", expire);
			break;
		case 3:
			String renrenAccount = states.getString("renren_account", null);
			String renrenAccessToken = states.getString("renren_access_token",
					null);
			String renrenExpire = states.getString("renren_expiretime", null);
			accountInfo.put("account", renrenAccount);
			accountInfo.put("accesstoken", renrenAccessToken);
			accountInfo.put("expiretime", renrenExpire);
			break;
		case 4: // 游客登录
			accountInfo.put("account",
					states.getString("visitor_account", null));
			accountInfo.put("password",
					states.getString("visitor_pass", null));
			break;
		case 5:
			// Type 5 has no expiry; its refresh token is returned under "accesstoken", mirroring
			// how saveThirdPartyLogin stored it.
			String unionId = states.getString("union_id", null);
			String refresh_token = states.getString("refresh_token", null);
			accountInfo.put("account", unionId);
			accountInfo.put("accesstoken", refresh_token);
			break;
		default:
			break;
		}
		return accountInfo;
	}

	/**
	 * 设置支付参数
	 * 
	 * @param pf
	 * @param pfkey
	 * @param paytoken
	 * @param openid
	 * @param openkey
	 */
	public void savePayInfo(String pf, String pfkey, String paytoken,
			String openid, String openkey) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// All five values are replaced in one commit, and a null argument removes that key.
		editor.putString("pf", pf);
		editor.putString("pfkey", pfkey);
		editor.putString("pay_token", paytoken);
		editor.putString("openid", openid);
		editor.putString("openkey", openkey);
		editor.commit();
	}

	public HashMap<Object, Object> getPayInfo() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The map always holds all five keys; a value is null when its key is absent.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("pf", states.getString("pf", null));
		map.put("pfkey", states.getString("pfkey", null));
		map.put("pay_token", states.getString("pay_token", null));
		map.put("openid", states.getString("openid", null));
		map.put("openkey", states.getString("openkey", null));
		return map;
	}

	public void setActivated(boolean isActivated) {

		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		editer.putBoolean("activated", isActivated);
		editer.commit();

	}

	public boolean isActivated() {

		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Reads false until setActivated(true) has been stored.
		return sharePre.getBoolean("activated", false);
	}

	public void setCameraMode(int camera_mode) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		editer.putInt("camera_mode", camera_mode);
		editer.commit();
	}

	public int getCameraMode() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Returns 2 when no camera mode has been stored.
		return sharePre.getInt("camera_mode", 2);
	}

	public Boolean getLiveGuide() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Falls back to defaultLiveGuide, which is true unless reassigned.
		return sharePre.getBoolean("live_guide", defaultLiveGuide);
	}

	public void setLiveGuide(Boolean liveGuideView) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("live_guide", liveGuideView);
		editor.commit();
	}

	public Boolean getBoxGuide() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Falls back to defaultBoxGuide, which is true unless reassigned.
		return sharePre.getBoolean("box_guide", defaultBoxGuide);
	}

	public void setBoxGuide(Boolean boxGuideView) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("box_guide", boxGuideView);
		editor.commit();
	}

	public void setMaxVideo(int maxVideo) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("max_video", maxVideo);
		editor.commit();

	}

	public int getMaxVideo() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Returns 0 when max_video has never been stored.
		return sharePre.getInt("max_video", 0);
	}

	public void setGlobalPpStatus(int global_bp_status) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		// Writes under the key "global_pp_status".
		editer.putInt("global_pp_status", global_bp_status);
		editer.commit();

	}

	public long getSyncTime() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns 0 when the key is unset; resetLoginState also writes 0 here.
		return sharePre.getLong("sync_time", 0L);

	}

	public void setSyncTime(long sync_time) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putLong("sync_time", sync_time);
		editor.commit();
	}

	public long getDateline() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The fallback is computed on each call as the current Unix time in seconds: at
		// 1,700,000,000,123 ms it returns 1,700,000,000. While the key is unset, the result
		// therefore changes over time.
		return sharePre.getLong("dateline", System.currentTimeMillis() / 1000);
	}

	public void setDateline(long dateline) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putLong("dateline", dateline);
		editor.commit();
	}

	public boolean isWifi() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to true, the same value resetLoginState writes, so a reset leaves both isWifi
		// and isTele reading true.
		return sharePre.getBoolean("wifi", true);
	}

	public boolean isTele() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharePre.getBoolean("tele", true);
	}

	public boolean isSound() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to false; resetLoginState does not touch this key.
		return sharePre.getBoolean("sound", false);
	}

	public int getVip() {
		SharedPreferences sharePre = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns 0 when unset, the same value resetLoginState writes.
		return sharePre.getInt("vip", 0);

	}

	public void setVip(int vip) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("vip", vip);
		editor.commit();
	}

	public void setTele(boolean isTele) {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("tele", isTele);
		editor.commit();
	}

	public void setSound(boolean isSound) {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("sound", isSound);
		editor.commit();
	}

	/**
	 * 资源通知查询时间间隔
	 * 
	 */
	public void setResourceNotifInterval(int notifInterval) {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// getResourceNotifInterval reads this key and replaces a stored 0 with its own value.
		editor.putInt("resource_notifinterval", notifInterval);

		editor.commit();
	}

	// 未设置时默认1810，值为0时取1800
	public int getResourceNotifInterval() {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The fallback is 30 * 60 + 10. A stored 600 returns 600, a stored 0 returns 30 * 60, and
		// any other value, negative ones included, passes through unchanged.
		int mnotifInterval = states.getInt("resource_notifinterval",
				(30 * 60) + 10);
		return (mnotifInterval == 0) ? 30 * 60 : mnotifInterval;
	}

	public void setAndroidNotifInterval(int notifInterval) {

		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		// Writes under the key "android_notifinterval".
		editor.putInt("android_notifinterval", notifInterval);

		editor.commit();
	}

	public String getBpi() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns null when bpi has never been stored.
		return states.getString("bpi", null);
	}

	public void setBpi(String bpi) {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putString("bpi", bpi);
		editor.commit();
	}

	public Boolean getFastLogin() {
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Reads false until setFastLogin(true) has been stored.
		return states.getBoolean("fastLogin", false);
	}

	public void setFastLogin(boolean flag) {
		SharedPreferences state = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = state.edit();
		editer.putBoolean("fastLogin", flag);
		editer.commit();
	}
	public int getIsShowHot(){
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Stored as an int rather than a boolean, with 0 as the fallback.
		return states.getInt("isShowHot", 0);
	}
	public void setIsShowHot(int ishot){
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putInt("isShowHot", ishot);
		editor.commit();
	}
	public Boolean getIsAlias(){
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Reads false until setIsAlias stores true.
		return states.getBoolean("isAlias", false);
	}
	public void setIsAlias(Boolean isAlias){
		SharedPreferences states = ShowSelfApp.getInstance()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = states.edit();
		editor.putBoolean("isAlias", isAlias);
		editor.commit();
	}
}

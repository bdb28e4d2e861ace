/*
 * Persists app state in several SharedPreferences files. This covers a login profile,
 * server-driven feature switches, raw JSON for box, gift and stamp catalogs, and small counters,
 * timestamps, flags and URLs. Most data comes as a save/get pair over the same file and key, so a
 * key must be renamed on both sides together. Some methods take a Context, while others reach one
 * through ShowSelfApp.getInstance(). The profile is also kept in a static field that getUserInfo
 * fills once and saveUserInfo replaces. JSON is stored unchecked and parsed only on read, where a
 * caught exception is logged and an empty or partial collection is returned.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsania.model.BadgeCounter;
import com.alsania.model.Md5Info;
import com.alsania.model.SystemInfo;
import com.alsania.model.UserInfo;
import com.alsania.show.model.GiftItem2;
import com.alsania.show.model.GiftTemplate;
import com.alsania.show.model.PagedResult;
import com.alsania.show.model.SignInfo;
import com.alsania.show.model.UpdateInfo;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over several SharedPreferences files, all opened with MODE_PRIVATE.
 * Every write uses commit(), so it blocks the calling thread until the file is written, and the
 * returned success flag is ignored everywhere.
 */
public class AppPrefs {
    /**
     * Process-wide cache of the login profile. Once set, getUserInfo hands out this same object
     * instead of rereading login_info. Edits to the returned object are seen by every caller but
     * reach the file only through saveUserInfo.
     */
    private static UserInfo userInfo = null;

    /**
     * Returns the cached profile when present; otherwise it builds one from login_info, caches it
     * and returns it. Missing keys give null for most strings, 0 for ints and the long, and "" for
     * intro and the four input-box texts, so a fresh install yields userId 0 and a null sessionId.
     * After the first call, the context argument and later file changes are ignored until
     * saveUserInfo swaps the cache. The "isHideGame" key in the same file is not read here.
     */
    public static UserInfo getUserInfo(Context context) {
        if (null != AppPrefs.userInfo) {
            return userInfo;
        }
        // The cache is assigned before the fields are filled, so every setter below writes into
        // the object that is both kept and returned.
        AppPrefs.userInfo = new UserInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        userInfo.setSessionId(sharedPreferences.getString("sessionId", null));
        userInfo.setUserName(sharedPreferences.getString("userName", null));
        userInfo.setGender(sharedPreferences.getInt("gender", 0));
        userInfo.setUserId(sharedPreferences.getInt("userId", 0));
        userInfo.setShowId(sharedPreferences.getInt("showid", 0));
        userInfo.setAlterPwd(sharedPreferences.getInt("alterpwd", 0));
        userInfo.setEmail(sharedPreferences.getString("email", null));
        userInfo.setAvatar(sharedPreferences.getString("avatar", null));
        userInfo.setPhotoNum(sharedPreferences.getInt("photoNum", 0));
        userInfo.setMobile(sharedPreferences.getString("mobile", null));
        userInfo.setAccountString(sharedPreferences.getString("accountString", null));
        userInfo.setEmailStatus(sharedPreferences.getInt("emailstatus", 0));
        userInfo.setMobileStatus(sharedPreferences.getInt("mobilestatus", 0));
        userInfo.setNotificationInterval(sharedPreferences.getInt("notificationInterval", 0));
        userInfo.setSkyVersion(sharedPreferences.getInt("skyVersion", 0));
        userInfo.setSkey(sharedPreferences.getString("skey", null));
        userInfo.setAppVersion(sharedPreferences.getString("appVersion", null));
        userInfo.setAppUrl(sharedPreferences.getString("appUrl", null));
        userInfo.setXmppPort(sharedPreferences.getInt("xmppPort", 0));
        userInfo.setXmppServer(sharedPreferences.getString("xmppServer", null));
        userInfo.setClientTimeout(sharedPreferences.getInt("client_timeout", 0));
        userInfo.setClientRetryTimes(sharedPreferences.getInt("client_retry_times", 0));
        userInfo.setSinaWeiboId(sharedPreferences.getString("sinaWeiboId", null));
        userInfo.setQqOpenId(sharedPreferences.getString("qqOpenId", null));
        userInfo.setRenrenId(sharedPreferences.getString("renrenId", null));
        userInfo.setLoginType(sharedPreferences.getInt("loginType", 0));
        userInfo.setAccessToken(sharedPreferences.getString("accessToken", null));
        userInfo.setPartner(sharedPreferences.getInt("partner", 0));
        // The four tab indexes are public fields set directly instead of through setters; they
        // round-trip under the same keys in saveUserInfo.
        userInfo.discoverIndex = sharedPreferences.getInt("discover_index", 0);
        userInfo.homepageIndex = sharedPreferences.getInt("homepage_index", 0);
        userInfo.liveshowIndex = sharedPreferences.getInt("liveshow_index", 0);
        userInfo.messageboxIndex = sharedPreferences.getInt("messagebox_index", 0);
        userInfo.setIntro(sharedPreferences.getString("intro", ""));      //个人简介
        userInfo.setShallInputDefault(sharedPreferences.getString("shall_input_default", ""));    //弹幕输入框默认文字
        userInfo.setShallInputSecret(sharedPreferences.getString("shall_input_secret", ""));     //悄悄话输入框默认文字
        userInfo.setShallInputLoudspeak(sharedPreferences.getString("shall_input_loudspeak", ""));  //大喇叭输入框默认文字
        userInfo.setShallInputFlyscreen(sharedPreferences.getString("shall_input_flyscreen", ""));  //飞屏输入框默认文字
        userInfo.setRoomPosterDisplay(sharedPreferences.getInt("roomposter_display", 0));
        userInfo.setCrHours(sharedPreferences.getLong("cr_hours",0));
        return userInfo;
    }

    /**
     * Stores the current wall-clock time in epoch milliseconds. getNearByDate returns it, or 0 if
     * this was never called.
     */
    public static void markNearByDate() {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong("NearByDate", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Per-user timestamp keyed by the uid followed by "#notifi_time", e.g. uid 42 gives
     * "42#notifi_time". getNotifiTime reads the same key and returns 0 when unset.
     */
    public static void markNotifiTime(int uid) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(uid + "#notifi_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * The key is flag + "#" + suffix and the stored value is flag itself, so saveLuckFlag(3, 42)
     * writes "3#42" = 3 and getLuckFlag(3, 42) then returns 3 instead of 0. These keys share
     * luckuser_info with the "#notifi_time" and "#luck_num" keys, which cannot collide because
     * their part after "#" is not a number.
     */
    public static void saveLuckFlag(int flag, int suffix) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(flag + "#" + suffix, flag);
        editor.commit();
    }

    /**
     * Writes into login_info next to the profile keys, so clearLoginInfo removes this value as
     * well; the argument is stored unchanged under "isHideGame".
     */
    public static void saveHideGame(int severity, Context context) {
        SharedPreferences spf = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("isHideGame", severity);
        editor.commit();

    }

    /**
     * Replaces the static cache with info, then writes every profile field to login_info in a
     * single commit. Each key here mirrors one read in getUserInfo, so a new field needs a put
     * here and a get there or it will not survive a restart. A null info throws a
     * NullPointerException at the first getter, after the cache has already been set to null.
     */
    public static void saveUserInfo(Context context, UserInfo info) {
        // Must run before the puts, because the first group reads from the static field rather
        // than from the parameter; both name the same object from here on.
        AppPrefs.userInfo = info;
        SharedPreferences spf = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("sessionId", userInfo.getSessionId());
        editor.putString("userName", userInfo.getUserName());
        editor.putInt("gender", userInfo.getGender());
        editor.putInt("userId", userInfo.getUserId());
        editor.putInt("showid", userInfo.getShowId());
        editor.putString("email", userInfo.getEmail());
        editor.putString("avatar", userInfo.getAvatar());
        editor.putInt("photoNum", userInfo.getPhotoNum());
        editor.putString("mobile", userInfo.getMobile());
        editor.putString("accountString", userInfo.getAccountString());
        editor.putInt("emailstatus", userInfo.getEmailStatus());
        editor.putInt("mobilestatus", userInfo.getMobileStatus());
        editor.putInt("notificationInterval", userInfo.getNotificationInterval());
        editor.putInt("skyVersion", userInfo.getSkyVersion());
        editor.putString("skey", userInfo.getSkey());
        editor.putString("appVersion", userInfo.getAppVersion());
        editor.putInt("alterpwd", userInfo.getAlterPwd());
        editor.putString("appUrl", userInfo.getAppUrl());
        editor.putInt("xmppPort", userInfo.getXmppPort());
        editor.putString("xmppServer", userInfo.getXmppServer());
        editor.putInt("client_timeout", userInfo.getClientTimeout());
        editor.putInt("client_retry_times", userInfo.getClientRetryTimes());
        editor.putString("sinaWeiboId", userInfo.getSinaWeiboId());
        editor.putString("qqOpenId", userInfo.getQqOpenId());
        editor.putString("renrenId", userInfo.getRenrenId());
        editor.putInt("loginType", userInfo.getLoginType());
        editor.putString("accessToken", userInfo.getAccessToken());
        editor.putInt("partner", userInfo.getPartner());
        editor.putInt("discover_index", userInfo.discoverIndex);
        editor.putInt("homepage_index", userInfo.homepageIndex);
        editor.putInt("liveshow_index", userInfo.liveshowIndex);
        editor.putInt("messagebox_index", userInfo.messageboxIndex);
        editor.putString("intro",info.getIntro());
        editor.putString("shall_input_default",info.getShallInputDefault());
        editor.putString("shall_input_secret",info.getShallInputSecret());
        editor.putString("shall_input_loudspeak",info.getShallInputLoudspeak());
        editor.putString("shall_input_flyscreen",info.getShallInputFlyscreen());
        editor.putInt("roomposter_display",info.getRoomPosterDisplay());
        editor.putLong("cr_hours",info.getCrHours());
        editor.commit();
    }

    /**
     * Writes the three check fields to md5_info. The separate "md5" key written by saveMd5 lives
     * in the same file and is left as it was. getMd5Info reads these back with a check-result
     * default of true.
     */
    public static void saveMd5Info(Context context, Md5Info info) {
        SharedPreferences spf = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("md5ChecktResult", info.checkResult);
        editor.putString("md5Msg", info.message);
        editor.putString("md5Url", info.url);
        editor.commit();
    }

    /**
     * Each value goes under its own key: encrypt key under "sKeyString", source id under
     * "sKeyVersion", category under "defaultTimeOutSeconds" and terminal type under
     * "repeatRequestCount". getSystemConfig reads those same keys back into the matching setters,
     * so both sides must change together.
     */
    public static void saveSystemConfig(Context context, SystemInfo systemInfo) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("sKeyString", systemInfo.getEncryptKey());
        editor.putInt("sKeyVersion", systemInfo.getSourceId());
        editor.putInt("defaultTimeOutSeconds", systemInfo.getCategory());
        editor.putInt("repeatRequestCount", systemInfo.getTerminalType());
        editor.commit();
    }

    /**
     * Saves one string under "md5"; getMd5 returns it, or null if nothing was saved.
     */
    public static void saveMd5(Context context, String md5) {
        SharedPreferences spf = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("md5", md5);
        editor.commit();
    }

    /**
     * Creates a PicDownloader for url with a ".png" suffix and starts it; onComplete copies the
     * string it receives into signInfo.imageUrl. imageUrl changes only inside that callback, so it
     * reflects the download only once the callback has run. Progress updates are ignored.
     */
    public static void downloadIcon(final SignInfo signInfo, final String url) {
        PicDownloader downloader = new PicDownloader(url, ".png", new PicDownloader.DownloadListener2() {
            @Override
            public void onProgress(int progress, int type) {

            }

            @Override
            public void onComplete(String file) {
                signInfo.imageUrl = file;
            }
        });
        downloader.start();
    }

    /**
     * One free-form string under "nm"; getNote returns "" when none is stored.
     */
    public static void saveNote(String str) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("note", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("nm", str);
        editor.commit();
    }

    /**
     * Shares system_info with the config keys, "isNeedUpdata" and "play_uid"; each uses its own
     * key, so this write leaves the others untouched.
     */
    public static void savePlayUrl(String url, Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("play_url", url);
        editor.commit();

    }

    /**
     * Turns each UpdateInfo into a JSON object with six named fields and stores the whole array as
     * one string, replacing any earlier list. getGameResources parses the same field names back.
     * An entry whose put throws is logged and dropped while the loop continues, so the stored
     * array can be shorter than the input. An empty list stores "[]", which reads back as an empty
     * list.
     */
    public static void saveGameResources(ArrayList<UpdateInfo> resources) {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < resources.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("code", resources.get(i).code);
                jo.put("miniLevel", resources.get(i).miniLevel);
                jo.put("url", resources.get(i).url);
                jo.put("version", resources.get(i).version);
                jo.put("luaName", resources.get(i).luaName);
                jo.put("levelName", resources.get(i).levelName);
                // Added only after all six puts succeed, so a half-built object never reaches the
                // array.
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("gameresource", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("gameresource", ja.toString());
        editor.commit();
    }

    // stores the inverse: passing true means the alert is no longer shown
    public static void saveShowAlert(boolean isShowAlert, int id) {
        // The key is "isShowAlert" followed by the id, e.g. id 7 gives "isShowAlert7". isShowAlert
        // defaults to true, so an alert counts as shown until this is called with true.
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("show_res", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("isShowAlert" + id, !isShowAlert);
        editor.commit();
    }

    /**
     * Stored under the spelling "isNeedUpdata"; isNeedUpdate reads that exact key, defaulting to
     * false.
     */
    public static void saveNeedUpdate(boolean need, Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("isNeedUpdata", need);
        editor.commit();
    }

    /**
     * Returns what saveLuckFlag wrote for the same pair, or 0 when nothing was written.
     */
    public static int getLuckFlag(int flag, int suffix) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        return spf.getInt(flag + "#" + suffix, 0);
    }

    /**
     * Reads any int key from show_res, defaulting to 0. saveResVersion writes "res_ver", so
     * getResInt("res_ver") returns the saved resource version, or 0 before the first save.
     */
    public static int getResInt(String key) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("show_res", Context.MODE_PRIVATE);
        return spf.getInt(key, 0);
    }

    /**
     * 0 means markNearByDate has never run; otherwise this is the epoch milliseconds of its last
     * call.
     */
    public static long getNearByDate() {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        return spf.getLong("NearByDate", 0);
    }

    /**
     * Same key pattern as markNotifiTime; returns 0 for a uid that was never marked.
     */
    public static long getNotifiTime(int uid) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        return spf.getLong(uid + "#notifi_time", 0);
    }

    /**
     * Read back by getPlayUid, which returns 0 when nothing was saved.
     */
    public static void savePlayUid(int uid, Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("play_uid", uid);
        editor.commit();
    }

    /**
     * Empties login_info and commits, then deletes the backing XML file if it exists. "isHideGame"
     * is cleared along with the profile keys. The static profile cache is not touched here; only
     * saveUserInfo replaces it.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences local = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        local.edit().clear().commit();
        // The path is built from this app's package name, so it points into the app's own
        // shared_prefs directory, where login_info.xml backs the preferences cleared just above.
        File file = new File("/data/data/" + context.getPackageName().toString() + "/shared_prefs", "login_info.xml");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads a key written by saveFindSwitches, such as "stars_switch". An unknown key, or a file
     * that was never written, gives false.
     */
    public static boolean getFindSwitch(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("lehai_find_switch", Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    /**
     * Returns the count stored under "<uid>#luck_num" (0 when unset). Each call also pushes that
     * value into the BadgeCounter singleton's invite count, so every read refreshes the badge.
     */
    public static int getLuckNum(int uid) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        int luckNum = spf.getInt(uid + "#" + "luck_num", 0);
        BadgeCounter badgeCounter = BadgeCounter.getInstance();
        badgeCounter.setInviteCount(luckNum);
        return luckNum;
    }

    public static String getNote() {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("note", Context.MODE_PRIVATE);
        return spf.getString("nm", "");
    }

    public static String getMd5(Context context) {
        SharedPreferences spf = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        return spf.getString("md5", null);
    }

    /**
     * The flag parameter fills the uid slot of the key, so saveLuckNum(42, 5) writes "42#luck_num"
     * = 5 and getLuckNum(42) returns 5. The BadgeCounter invite count is set before the write, so
     * it changes even when commit returns false.
     */
    public static void saveLuckNum(int flag, int luckNum) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        BadgeCounter badgeCounter = BadgeCounter.getInstance();
        badgeCounter.setInviteCount(luckNum);
        editor.putInt(flag + "#" + "luck_num", luckNum);
        editor.commit();
    }

    // switches is a comma-separated list of enabled switch codes
    public static void saveFindSwitches(Context context, String switches) {
        // All eight flags are first reset to false, so a code missing from the new list turns its
        // flag off. Each code is matched exactly: unknown codes are ignored, repeats are harmless,
        // and nothing is trimmed, so " 2" with a space enables nothing. Example: "1,3509" leaves
        // activity_switch and custom_service_switch true and the other six false. The resets and
        // the sets are applied together by the single commit at the end.
        SharedPreferences spf = context.getSharedPreferences("lehai_find_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("activity_switch", false);
        editor.putBoolean("stars_switch", false);
        editor.putBoolean("familly_switch", false);
        editor.putBoolean("search_switch", false);
        editor.putBoolean("store_switch", false);
        editor.putBoolean("getgold_switch", false);
        editor.putBoolean("boutique_switch", false);
        editor.putBoolean("custom_service_switch",false);
        // Null or empty input skips parsing, so every flag in this file ends up false.
        if (!TextUtils.isEmpty(switches)) {
            String[] codes = switches.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("1")) {
                    editor.putBoolean("activity_switch", true);
                } else if (codes[i].equals("2")) {
                    editor.putBoolean("stars_switch", true);
                } else if (codes[i].equals("3")) {
                    editor.putBoolean("familly_switch", true);
                } else if (codes[i].equals("4")) {
                    editor.putBoolean("search_switch", true);
                } else if (codes[i].equals("5")) {
                    editor.putBoolean("store_switch", true);
                } else if (codes[i].equals("6")) {
                    editor.putBoolean("getgold_switch", true);
                } else if (codes[i].equals("7")) {
                    editor.putBoolean("boutique_switch", true);
                }
                else if (codes[i].equals("3509")) {
                    editor.putBoolean("custom_service_switch",true);
                }
            }
        }
        editor.commit();
    }

    /**
     * Stored as the given string without parsing; getPoolMoney returns "" when nothing is saved.
     */
    public static void savePoolMoney(String money) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("poolMonyNum", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("poolMonyNum", money);
        editor.commit();
    }

    /**
     * Returns 0 until saveCardSwitch has run; after that, the state value exactly as given.
     */
    public static int getCardSwitch() {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
        return spf.getInt("switch", 0);
    }

    /**
     * Builds a new Md5Info on every call. A missing check result defaults to true, while the url
     * and message default to null.
     */
    public static Md5Info getMd5Info(Context context) {
        SharedPreferences spf = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        Md5Info md5Info = new Md5Info();
        md5Info.setCheckResult(spf.getBoolean("md5ChecktResult", true));
        md5Info.setUrl(spf.getString("md5Url", null));
        md5Info.setMessage(spf.getString("md5Msg", null));
        return md5Info;
    }

    /**
     * Read back through getResInt("res_ver").
     */
    public static void saveResVersion(int version) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("show_res", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("res_ver", version);
        editor.commit();
    }

    /**
     * Same reset-then-set scheme as saveFindSwitches, over its own file: codes "1" to "5" enable
     * the achieve, affinity, beauty, medal and gift switches in that order. For example "2,5"
     * leaves only affinity_switch and gift_switch true. Null or empty input turns all five off.
     */
    public static void saveAchieveSwitches(Context context, String switches) {
        SharedPreferences spf = context.getSharedPreferences("lehai_achievement_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("achieve_switch", false);
        editor.putBoolean("affinity_switch", false);
        editor.putBoolean("beauty_switch", false);
        editor.putBoolean("medal_switch", false);
        editor.putBoolean("gift_switch", false);
        if (!TextUtils.isEmpty(switches)) {
            String[] codes = switches.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("1")) {
                    editor.putBoolean("achieve_switch", true);
                } else if (codes[i].equals("2")) {
                    editor.putBoolean("affinity_switch", true);
                } else if (codes[i].equals("3")) {
                    editor.putBoolean("beauty_switch", true);
                } else if (codes[i].equals("4")) {
                    editor.putBoolean("medal_switch", true);
                } else if (codes[i].equals("5")) {
                    editor.putBoolean("gift_switch", true);
                }
            }
        }
        editor.commit();
    }

    /**
     * Fills and returns the shared SystemInfo singleton rather than a new object, so every holder
     * of that instance sees the values at once. Missing keys fall back to fixed defaults: a
     * built-in key string, source id 5, category 15 and terminal type 1.
     */
    public static SystemInfo getSystemConfig(Context context) {
        SystemInfo systemInfo = SystemInfo.getInstance();
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        systemInfo.setEncryptKey(spf.getString("sKeyString", "aaaaaaaaaaaaaaaa"));
        systemInfo.setSourceId(spf.getInt("sKeyVersion", 5));
        systemInfo.setCategory(spf.getInt("defaultTimeOutSeconds", 15));
        systemInfo.setTerminalType(spf.getInt("repeatRequestCount", 1));
        return systemInfo;
    }

    /**
     * Returns an empty list when nothing was saved. Fields missing from an entry come back as 0 or
     * "" through the opt getters. If the stored text is not a JSON array, the JSONException is
     * logged and the empty list is returned.
     */
    public static ArrayList<UpdateInfo> getGameResources() {
        SharedPreferences s = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("gameresource", Context.MODE_PRIVATE);
        ArrayList<UpdateInfo> gameResources = new ArrayList<UpdateInfo>();
        String str = s.getString("gameresource", null);
        if (str != null) {
            try {
                JSONArray resourceArray = new JSONArray(str);
                for (int i = 0; i < resourceArray.length(); i++) {
                    JSONObject oj = resourceArray.optJSONObject(i);
                    UpdateInfo ui = new UpdateInfo();
                    ui.code = oj.optInt("code");
                    ui.miniLevel = oj.optInt("miniLevel");
                    ui.url = oj.optString("url");
                    ui.levelName = oj.optString("levelName");
                    ui.luaName = oj.optString("luaName");
                    ui.version = oj.optInt("version");
                    gameResources.add(ui);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return gameResources;
    }

    /**
     * Defaults to true, so an id never passed to saveShowAlert counts as one whose alert should
     * show.
     */
    public static boolean isShowAlert(int id) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("show_res", Context.MODE_PRIVATE);
        return spf.getBoolean("isShowAlert" + id, true);
    }

    /**
     * Reads keys written by saveAchieveSwitches; false when the key is absent.
     */
    public static boolean getAchieveSwitch(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("lehai_achievement_switch", Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    public static String getPoolMoney() {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("poolMonyNum", Context.MODE_PRIVATE);
        return spf.getString("poolMonyNum", "");
    }

    /**
     * Stored as given; getCardSwitch returns it, or 0 if never saved.
     */
    public static void saveCardSwitch(int state) {
        SharedPreferences spf = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("switch", state);
        editor.commit();
    }

    /**
     * Reset-then-set over lehai_store_switch: "1" enables store, "2" vip and "3" mygoodsbox. This
     * file's "store_switch" is separate from the key of the same name in lehai_find_switch,
     * because getStoreSwitch and getFindSwitch read different files.
     */
    public static void saveStoreSwitches(Context context, String switches) {
        SharedPreferences spf = context.getSharedPreferences("lehai_store_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("store_switch", false);
        editor.putBoolean("vip_switch", false);
        editor.putBoolean("mygoodsbox_switch", false);
        if (!TextUtils.isEmpty(switches)) {
            String[] codes = switches.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("1")) {
                    editor.putBoolean("store_switch", true);
                } else if (codes[i].equals("2")) {
                    editor.putBoolean("vip_switch", true);
                } else if (codes[i].equals("3")) {
                    editor.putBoolean("mygoodsbox_switch", true);
                }
            }
        }
        editor.commit();
    }

    public static boolean isNeedUpdate(Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        return spf.getBoolean("isNeedUpdata", false);
    }

    public static int getPlayUid(Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        return spf.getInt("play_uid", 0);
    }

    /**
     * Reads only lehai_store_switch; saveStoreSwitches shows which code sets each key.
     */
    public static boolean getStoreSwitch(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("lehai_store_switch", Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    /**
     * Returns "" when saveBoxUrl has never run.
     */
    public static String getBoxUrl(Context context) {
        SharedPreferences spf = context.getSharedPreferences("chest_rs_url", Context.MODE_PRIVATE);
        return spf.getString("boxUrl", "");
    }

    /**
     * Reads keys written by saveOtherSwitches; false when the key is absent.
     */
    public static boolean getOtherSwitch(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("lehai_other_switch", Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    /**
     * Parses the JSON saved by saveBoxBean into one PagedResult per array element. The mapping is:
     * "type" to title, "codeKey" to pageIndex, "gameCode" to pageSize, "seq" to total, "enabled"
     * to hasMore, "url" to cursor, and the "appearances" array to items. With nothing saved, the
     * empty string makes the JSONArray constructor throw. The catch takes any Exception, logs it
     * and returns whatever was built before the throw.
     */
    public static ArrayList<PagedResult> getBoxBeans(Context context) {
        SharedPreferences spf = context.getSharedPreferences("box_bean", Context.MODE_PRIVATE);
        String string = spf.getString("boxBean", "");
        ArrayList<PagedResult> pageResults = new ArrayList<PagedResult>();
        JSONArray ja = null;
        try {
            ja = new JSONArray(string);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    PagedResult pagedResult = new PagedResult();
                    JSONObject jo = ja.optJSONObject(i);
                    pagedResult.title = jo.optString("type");
                    pagedResult.pageIndex = jo.optInt("codeKey");
                    pagedResult.pageSize = jo.optInt("gameCode");
                    pagedResult.total = jo.optInt("seq");
                    pagedResult.hasMore = jo.optBoolean("enabled");
                    pagedResult.cursor = jo.optString("url");
                    ArrayList<SignInfo> signInfos = new ArrayList<SignInfo>();
                    JSONArray signInfoArray = jo.optJSONArray("appearances");
                    if (signInfoArray != null && signInfoArray.length() > 0) {
                        for (int j = 0; j < signInfoArray.length(); j++) {
                            JSONObject signJo = signInfoArray.optJSONObject(j);
                            SignInfo signInfo = new SignInfo();
                            // Each appearance's "icon" value is both stored as subtitle and passed
                            // to downloadIcon, whose callback later sets imageUrl; "text" becomes
                            // title and "state" becomes sort. A download is started for every
                            // appearance on every call.
                            downloadIcon(signInfo, signJo.optString("icon"));
                            signInfo.subtitle = signJo.optString("icon");
                            signInfo.title = signJo.optString("text");
                            signInfo.sort = signJo.optInt("state");
                            signInfos.add(signInfo);
                        }
                    }
                    pagedResult.items = signInfos;
                    pageResults.add(pagedResult);
                }
            }
            // Sorts ascending by total, which holds the "seq" value: entries with seq 3, 1, 2 come
            // out as 1, 2, 3. The sort runs only after all entries are parsed, so when an
            // exception cuts parsing short, the partial list is returned unsorted.
            if (pageResults.size() > 0) {
                Collections.sort(pageResults, new Comparator() {
                    public int compareByOrder(PagedResult p1, PagedResult p2) {
                        return p1.total > p2.total ? 1 : -1;
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        // The casts rely on the list holding only PagedResult objects, which the
                        // loop above guarantees.
                        return compareByOrder((PagedResult) lhs, (PagedResult) rhs);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageResults;
    }

    /**
     * Reset-then-set over lehai_other_switch: "1" enables reg, "2" mission, "3" song and "3306"
     * vip_level. For example "2,3306" leaves mission_switch and vip_level_switch true and the
     * other two false.
     */
    public static void saveOtherSwitches(Context context, String switches) {
        SharedPreferences spf = context.getSharedPreferences("lehai_other_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("reg_switch", false);
        editor.putBoolean("mission_switch", false);
        editor.putBoolean("song_switch", false);
        editor.putBoolean("vip_level_switch",false);
        if (!TextUtils.isEmpty(switches)) {
            String[] codes = switches.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("1")) {
                    editor.putBoolean("reg_switch", true);
                } else if (codes[i].equals("2")) {
                    editor.putBoolean("mission_switch", true);
                } else if (codes[i].equals("3")) {
                    editor.putBoolean("song_switch", true);
                } else if (codes[i].equals("3306")) {
                    editor.putBoolean("vip_level_switch", true);
                }
            }
        }
        editor.commit();
    }

    /**
     * Groups the JSON saved by saveGiftBean by each element's "tag", handing every element to
     * GiftItem2.parseGifts along with that tag. The LinkedHashMap keeps tags in array order. A
     * repeated tag replaces the earlier list but keeps the position where it first appeared.
     * Nothing saved, or text that is not a JSON array, is logged and yields an empty map; only
     * JSONException is caught here.
     */
    public static LinkedHashMap<String,ArrayList<GiftItem2>> getGiftBeans(Context context) {
        SharedPreferences spf = context.getSharedPreferences("gift_bean", Context.MODE_PRIVATE);
        String string = spf.getString("giftBean", "");
        LinkedHashMap<String,ArrayList<GiftItem2>> datas = new LinkedHashMap<String,ArrayList<GiftItem2>>();
        JSONArray ja = null;
        try {
            ja = new JSONArray(string);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.optJSONObject(i);

                    String category = jsonObject.optString("tag");
                    ArrayList<GiftItem2> carList = GiftItem2.parseGifts(category, jsonObject);
                    datas.put(category, carList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Stored as given; getBoxUrl returns it, or "" before the first save.
     */
    public static void saveBoxUrl(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("chest_rs_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("boxUrl", str);
        editor.commit();
    }

    /**
     * Maps each element of the saved array to a GiftTemplate: "count" to count, "gifttpl_id" to
     * templateId, and "note" and "icon" to the fields of the same name. With nothing saved, the
     * constructor throws on "", the exception is logged, and an empty list comes back.
     */
    public static ArrayList<GiftTemplate> getGiftModels(Context context) {
        SharedPreferences spf = context.getSharedPreferences("gift_model", Context.MODE_PRIVATE);
        String string = spf.getString("giftModel", "");
        ArrayList<GiftTemplate> datas = new ArrayList<GiftTemplate>();
        JSONArray ja = null;
        try {
            ja = new JSONArray(string);
            for (int i = 0; i < ja.length(); i++) {
                GiftTemplate gm = new GiftTemplate();
                JSONObject jo = ja.optJSONObject(i);
                gm.count = jo.optInt("count");
                gm.templateId = jo.optInt("gifttpl_id");
                gm.note = jo.optString("note");
                gm.icon = jo.optString("icon");
                datas.add(gm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Stored unchecked; its JSON shape matters only when getBoxBeans parses it.
     */
    public static void saveBoxBean(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("box_bean", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("boxBean", str);
        editor.commit();
    }

    /**
     * Same grouping as getGiftBeans, over stamp_list_data, except that each element goes to
     * GiftItem2.parseStamps. Tag order is kept, and a repeated tag replaces the earlier list in
     * its original position.
     */
    public static LinkedHashMap<String,ArrayList<GiftItem2>> getStampList(Context context) {
        SharedPreferences spf = context.getSharedPreferences("stamp_list_data", Context.MODE_PRIVATE);
        String string = spf.getString("stamp_list_data", "");
        LinkedHashMap<String,ArrayList<GiftItem2>> datas = new LinkedHashMap<String,ArrayList<GiftItem2>>();
        JSONArray ja = null;
        try {
            ja = new JSONArray(string);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.optJSONObject(i);

                    String category = jsonObject.optString("tag");
                    ArrayList<GiftItem2> car2s = GiftItem2.parseStamps(category, jsonObject);
                    datas.put(category, car2s);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Stored verbatim; getGiftBeans parses it again on every read.
     */
    public static void saveGiftBean(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("gift_bean", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("giftBean", str);
        editor.commit();
    }

    /**
     * Builds a tag-to-note map in array order; for a repeated tag, the later note wins. Fields
     * missing from an element become "" through optString.
     */
    public static LinkedHashMap<String,String> getStampNotes(Context context) {
        SharedPreferences spf = context.getSharedPreferences("stamp_note_data", Context.MODE_PRIVATE);
        String string = spf.getString("stamp_note_data", "");
        LinkedHashMap<String,String> datas = new LinkedHashMap<String,String>();
        JSONArray ja = null;
        try {
            ja = new JSONArray(string);
            if (ja != null && ja.length() > 0) {
                for(int i = 0;i<ja.length();i++){
                    JSONObject jo= ja.optJSONObject(i);
                    datas.put(jo.optString("tag"),jo.optString("note"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Stored verbatim; getGiftModels parses it on read.
     */
    public static void saveGiftModel(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("gift_model", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("giftModel", str);
        editor.commit();
    }

    /**
     * Returns "" when saveGiftUrl has never run.
     */
    public static String getGiftUrl(Context context) {
        SharedPreferences spf = context.getSharedPreferences("gift_url", Context.MODE_PRIVATE);
        return spf.getString("giftUrl", "");
    }

    /**
     * Stored verbatim; getStampList parses it on read.
     */
    public static void saveStampList(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("stamp_list_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("stamp_list_data", str);
        editor.commit();
    }

    /**
     * Returns "" when saveStampsUrl has never run.
     */
    public static String getStampsUrl(Context context){
        SharedPreferences spf = context.getSharedPreferences("stamps_url", Context.MODE_PRIVATE);
        return spf.getString("stamps_url", "");
    }

    /**
     * Stored verbatim; getStampNotes parses it on read.
     */
    public static void saveStampNotes(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("stamp_note_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("stamp_note_data", str);
        editor.commit();
    }

    /**
     * Returns "" when saveAdPath has never run.
     */
    public static String getAdPath(Context context) {
        SharedPreferences spf = context.getSharedPreferences("ad_path", Context.MODE_PRIVATE);
        return spf.getString("ad_path", "");
    }

    public static void saveGiftUrl(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("gift_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("giftUrl", str);
        editor.commit();
    }

    /**
     * Read back by getStampsUrl under the same key and file name.
     */
    public static void saveStampsUrl(Context context, String str) {
        SharedPreferences spf = context.getSharedPreferences("stamps_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("stamps_url", str);
        editor.commit();
    }

    /**
     * Read back by getAdPath under the same key and file name.
     */
    public static void saveAdPath(Context context, String str){
        SharedPreferences spf = context.getSharedPreferences("ad_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("ad_path", str);
        editor.commit();
    }

}

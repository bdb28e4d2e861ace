/*
 * Each public method takes one raw reply string, builds a fresh HashMap and returns it, keeping no
 * fields between calls, so the methods can be called in any order. Flat fields are copied with
 * optInt and optString, which give 0 and the empty string for a missing field, so callers cannot
 * tell an absent field from a real zero or blank. Nested objects go to model parse methods. Some
 * parsers also act outside the map: parsePushData caches images through cacheImageFromUrl,
 * parseRoomInfo writes chat limits to LoginInfoStore, and parseSyncStatus saves the resource
 * version and inserts resource items.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alsania.model.UserInfo;
import com.alsania.model.RoomInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import android.text.TextUtils;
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
import com.alsania.ui.ShowSelfApp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Turns server JSON replies into loosely typed maps for callers. Every parser puts "connect" 1
 * when the reply is the literal string "fail" and 0 otherwise. For a reply that parses, it adds
 * the status code and message, and fills payload keys only when the status code is 0. A
 * JSONException is printed and swallowed, so the caller gets whatever keys were put before the
 * failure. jsonString must not be null, since equals is called on it.
 */
@SuppressWarnings("unchecked")
public class RoomResponseParser {
    /**
     * Reads a person list reply. On status 0 "data" is required and gives the counters, avatar and
     * relation flags as flat keys, plus a "persons" list of UserSummary entries.
     */
    public static HashMap<Object, Object> parsePersonList(String jsonString) {
        // A new map is built for each call, so nothing is shared between calls.
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        // The comparison is exact and case-sensitive, so "FAIL" or " fail" is not treated as a
        // connect failure; it reaches the JSON parser, fails there and leaves only connect 0.
        if (jsonString.equals("fail")) {
            args.put("connect", 1);
        } else {
            args.put("connect", 0);
            try {
                // Any text that is not a JSON object, such as an empty string or an HTML error
                // page, throws here, and the caller gets a map holding only connect 0.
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
                // Status and message are put before any payload, so a reply with statuscode "3"
                // still yields connect 0, the code 3 and its message, with no payload keys.
                args.put(ApiEndpoints.statusCodeKey, statuscode);
                args.put(ApiEndpoints.messageKey, message);
                // The literal 0 is the only success value checked; any other code skips the
                // payload.
                if (statuscode == 0) {
                    // Unlike the optJSONObject reads in some parsers below, this throws when
                    // "data" is missing, so a status-0 reply without data returns only connect,
                    // status and message.
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    // A missing or non-numeric field gives 0, the same value as a real 0.
                    args.put("dp_count", jdatas.optInt("dp_count"));
                    args.put("avatar", jdatas.optString("avatar"));
                    args.put("is_myself", jdatas.optInt("is_myself"));
                    args.put("follow_relation_status", jdatas.optInt("follow_relation_status"));
                    args.put("dp_relation_status", jdatas.optInt("dp_relation_status"));
                    // Defaults to the string "0" rather than the empty string the other optString
                    // reads give.
                    args.put("intimate", jdatas.optString("intimate", "0"));
                    args.put("category_desc", jdatas.optString("category_desc"));
                    // optJSONArray gives null both when the field is missing and when it holds
                    // something other than an array.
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
                // The stack trace is the only record of the failure; the map returned below still
                // holds every key put before the exception.
                e.printStackTrace();
            }
        }

        // Values are boxed Integers, Strings, lists or maps, so callers must cast each key to the
        // type put above.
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
                // "status" is required here as in every parser; without it the handler runs and
                // only connect 0 remains.
                JSONObject jstatus = jobjAll.getJSONObject(statusKey);
                if (jstatus == null) {
                    return null;
                }

                // A statuscode of "0" parses to 0 and lets the trends be read; "-1" or "12" skip
                // them.
                int statusCode = Integer.parseInt(jstatus.optString("statuscode"));
                String message = jstatus.optString("message");
                args.put(ApiEndpoints.statusCodeKey, statusCode);
                args.put(ApiEndpoints.messageKey, message);
                if (statusCode == 0) {
                    // A missing data object throws here, so "trends" is then absent from the map
                    // rather than null.
                    JSONObject jData = jobjAll.getJSONObject(dataKey);
                    JSONArray jTrends = jData.optJSONArray("trends");
                    List<Trend> list = null;
                    if (jTrends != null && jTrends.length() > 0) {
                        list = new ArrayList<Trend>();
                        for (int i = 0, count = jTrends.length(); i < count; i++) {
                            // Each element is printed back to JSON text and parsed again by
                            // Trend.parse; elements it returns null for are dropped.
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
                    // The push fields go into their own nested map keyed by String, not into args
                    // directly.
                    HashMap<String, Object> allData = new HashMap<String, Object>();
                    // "data" is required; when it is missing, allData is never put and only the
                    // status keys remain.
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    allData.put("pushid", jdatas.optInt("pushid"));
                    allData.put("show_type", jdatas.optInt("show_type"));
                    // A missing bg_image gives the empty string, which cacheImageFromUrl skips
                    // without touching the cache.
                    String bg = jdatas.optString("bg_image");
                    // Caches the image as a side effect under a fixed name, so a later push
                    // replaces the previous bg_image and title_image entries.
                    cacheImageFromUrl(bg, "bg_image");
                    String title = jdatas.optString("title_image");
                    cacheImageFromUrl(title, "title_image");
                    // The share fields are copied as strings, empty when absent.
                    allData.put("content", jdatas.optString("content"));
                    allData.put("share_image", jdatas.optString("share_image"));
                    allData.put("share_note", jdatas.optString("share_note"));
                    allData.put("share_content", jdatas.optString("share_content"));

                    // "user" is optional; without it "users" is absent from allData and no avatars
                    // are downloaded.
                    JSONArray jusers = jdatas.optJSONArray("user");
                    if (jusers != null && jusers.length() > 0) {
                        // The user array is kept as its raw JSON text. The avatars are cached by
                        // index, giving the names image0, image1 and so on in array order.
                        allData.put("users", jusers.toString());
                        // Avatars are fetched one after another on the calling thread, so three
                        // users mean three blocking downloads before the method returns.
                        for (int i = 0; i < jusers.length(); i++) {
                            // optJSONObject returns null for a non-object element, so every
                            // element of "user" must be an object.
                            String imgUrl = jusers.optJSONObject(i).optString("avatar");
                            cacheImageFromUrl(imgUrl, "image" + i);
                        }
                    }
                    // allData is put only after every download has returned; cacheImageFromUrl
                    // catches its own failures, so a failed download does not stop this put.
                    args.put("allData", allData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    /**
     * Downloads the image at imageUrl and writes it into the app cache directory as fileName,
     * replacing any earlier file of that name. This is blocking network I/O; on the Android main
     * thread it throws NetworkOnMainThreadException. Every failure is caught and only logged,
     * including an image decodeStream cannot read, since it returns null.
     */
    private static void cacheImageFromUrl(String imageUrl, String fileName) {

        try {
            // A null or empty URL makes the whole method do nothing, so no file is created or
            // replaced.
            if (!TextUtils.isEmpty(imageUrl)) {
                // The target is the app cache directory joined directly with fileName; no
                // subdirectory is made.
                File file = new File(ShowSelfApp.getInstance().getCacheDir(), fileName);
                // The file is opened before the download starts, so a failed download can leave an
                // empty or partial file behind.
                FileOutputStream fout = new FileOutputStream(file);
                // A malformed URL throws here, after the file was opened, and the catch below logs
                // it.
                URL aURL = new URL(imageUrl);
                InputStream inputStream = aURL.openStream();
                // decodeStream reads the whole stream into one Bitmap in memory before anything is
                // written to the file.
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
            // Catching Exception covers I/O errors, a malformed URL and the NullPointerException
            // from compressing a null bitmap, so the calling parser carries on in every case.
            e.printStackTrace();
        }

    }

    /**
     * Reads a share reply. On status 0 "data" is required, and a nested "share_data" map is put
     * holding the shares array and pic_url.
     */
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
                    // As in the push parser, a missing data object throws here and "share_data" is
                    // never put.
                    JSONObject jdata = jobjAll.getJSONObject(dataKey);
                    // A missing field and a non-array field both give null here and are treated
                    // like an empty array.
                    JSONArray jSharas = jdata.optJSONArray("shares");
                    if (jSharas != null && jSharas.length() > 0) {
                        // Stored as the raw JSONArray. "shares" is absent when the array is
                        // missing or empty, while "pic_url" is always present and empty when the
                        // field is missing.
                        shareData.put("shares", jSharas);
                    }
                    // pic_url comes back as an empty string when absent.
                    shareData.put("pic_url", jdata.optString("pic_url"));
                    args.put("share_data", shareData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    /**
     * Reads a game reply. On status 0 "data" is required, and the fields of the first entry in
     * "games" become flat keys in args.
     */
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
                    // A missing data object throws here, so no game keys are put.
                    JSONObject jdatas = jobjAll.getJSONObject(dataKey);
                    JSONArray jgames = jdatas.optJSONArray("games");
                    if (jgames != null && jgames.length() > 0) {
                        // Only the first game is used. With no games, none of the game keys are
                        // put.
                        JSONObject jgame = jgames.getJSONObject(0);
                        // A missing game_id reads as 0.
                        args.put("game_id", jgame.optInt("game_id"));
                        // The string fields default to empty, so a missing download_url or
                        // package_name is "" rather than null.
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

    /**
     * Reads the room entry reply. On status 0 it copies the room, flower and visitor fields, the
     * posters, the gift and stamp tabs and the gift templates, and writes chat limits into
     * LoginInfoStore along the way.
     */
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
                    // optJSONObject returns null when "data" is missing, unlike the getJSONObject
                    // reads elsewhere.
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);

                    // The list is created for every status-0 reply, before the switch field is
                    // read.
                    List<Integer> chessIntegerList = new ArrayList<Integer>();
                    // The switch value is a comma-separated list of integers, so "1,0,1" becomes
                    // [1, 0, 1]. Empty pieces, such as the one an empty or missing field splits
                    // to, are skipped.
                    // jdatas is dereferenced here before the null check below, so "data" must be
                    // an object.
                    String shallChestsSwitch = jdatas.optString("shall_chests_switch");
                    // split drops trailing empty strings but keeps leading and inner ones, so
                    // "1,,2" gives ["1", "", "2"] and an empty string gives [""].
                    String chests[] = shallChestsSwitch.split(",");
                    // split always returns at least one element, so this branch always runs and
                    // "shall_chests" is always put, as an empty list when the field is missing or
                    // empty.
                    if (chests != null && chests.length > 0) {
                        for (int i = 0; i < chests.length; i++) {
                            if (!TextUtils.isEmpty(chests[i])) {
                                // A piece that is not a plain integer, such as " 1" with a space
                                // or "a", throws NumberFormatException, which is not caught and
                                // reaches the caller.
                                chessIntegerList.add(Integer.parseInt(chests[i]));
                            }
                        }
                        args.put("shall_chests", chessIntegerList);
                    }
                    if (jdatas != null) {
                        // From here each field is copied flat into args; ints default to 0 and
                        // strings to empty.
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
                        // poolMoneyNum is kept as the string sent, not parsed as a number.
                        args.put("poolMoneyNum", jdatas.optString("poolMoneyNum"));
                        args.put("take_turn_time", jdatas.optInt("take_turn_time"));
                        args.put("has_recommend", jdatas.optInt("has_recommend"));
                        args.put("recommend_hotact_title", jdatas.optString("recommend_hotact_title"));


                        // The cast requires "posters" to be an array when present. Any other type
                        // throws ClassCastException, which the handler does not catch.
                        JSONArray jposters = (JSONArray) jdatas.opt("posters");
                        // Posters are put only when the array has entries, so "posters" is absent
                        // rather than empty otherwise.
                        if (jposters != null && jposters.length() > 0) {
                            List<ActivityBanner> posters = new ArrayList<ActivityBanner>();
                            for (int i = 0, count = jposters.length(); i < count; i++) {
                                // get(i) returns the raw element, and its text is what
                                // ActivityBanner.fromJson parses; entries it rejects with null are
                                // skipped.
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
                        // A field missing from the reply still writes 0 or an empty string into
                        // the store, replacing whatever an earlier room reply saved.
                        infoStore.setUserGrade(jdatas.optInt("grade"));
                        infoStore.setMinWealthCredit(jdatas.optInt("min_wealth_credit"));
                        infoStore.setMaxMsgLength(jdatas.optInt("max_msglength_forlimitation"));
                        infoStore.setMinSendMsgInterval(jdatas.optInt("min_sendmsg_interval"));
                        infoStore.setMsgToLongAlertMessage(jdatas.optString("msg_tolong_alertmessage"));
                        infoStore.setMinSendMsgAlertMessage(jdatas.optString("min_sendmsg_alertmessage"));
                        infoStore.setRepeatSendMsgAlertMessage(jdatas.optString("repeat_sendmsg_alertmessage"));

                        // The same grade value saved in the store above is also put in the map.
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
                                // Every element must be an object. Otherwise optJSONObject gives
                                // null, and the tag read on the next line throws
                                // NullPointerException, which escapes the handler.
                                JSONObject jGiftType = jgiftList.optJSONObject(i);
                                String tag = jGiftType.optString("tag");
                                ArrayList<GiftItem2> giftItems = GiftItem2.parseGifts(tag, jGiftType);
                                giftMap.put(tag, giftItems);
                            }
                            args.put("gift_list", giftMap);
                        }
                        JSONArray jstampList = jdatas.optJSONArray("stamp_list");
                        // Logs the whole data object on every room reply, whether or not stamps
                        // follow.
                        DebugLog.logMessage(jdatas.toString());
                        if (jstampList != null && jstampList.length() > 0) {
                            LinkedHashMap<String, List<GiftItem2>> stampMap = new LinkedHashMap<String, List<GiftItem2>>();
                            // Holds the same tags in the same order as stampMap, so the two maps
                            // can be walked in parallel.
                            LinkedHashMap<String, String> stampTabNoteMap = new LinkedHashMap<String, String>();
                            for (int i = 0; i < jstampList.length(); i++) {
                                // As with the gift tabs, a non-object element here leads to an
                                // uncaught NullPointerException on the next line.
                                JSONObject jStampType = jstampList.optJSONObject(i);
                                String tag = jStampType.optString("tag");
                                // A missing note is stored as the empty string, so every tag in
                                // stampTabNoteMap has a non-null note.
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

    /**
     * Reads audio URLs. Unlike parsePersonList, a missing "data" is tolerated here, and only the
     * status keys come back.
     */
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
                        // The three URLs are empty strings when absent.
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

    /**
     * Reads chat history. On status 0 "history_msgs" holds one ChatMessage per array element, in
     * array order.
     */
    public static HashMap<Object, Object> parseHistoryMessages(String jsonString) {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        // The list is created before the fail check but put only on status 0, so a "fail" reply or
        // a nonzero status has no "history_msgs" key.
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
                    // A missing data object gives null here and just leads to an empty list.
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

    /**
     * Reads the online-user reply. On status 0 with data it copies the counts and builds "anchor"
     * and "user" lists of com.alsania.show.model.UserInfo, the show-package type rather than the
     * imported com.alsania.model.UserInfo.
     */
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
                    // A missing data object leaves only the status keys.
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        // The counts are kept as strings, as sent.
                        args.put("admin_num", jdatas.optString("admin_num"));
                        args.put("noble_num", jdatas.optString("noble_num"));
                        args.put("wand_num", jdatas.optString("wand_num"));
                        args.put("visitor_avatar", jdatas.optString("visitor_avatar"));
                        args.put("guest", jdatas.optString("guest"));
                        args.put("vnum_plus_guest", jdatas.optString("vnum_plus_guest"));
                        // The "anchor" array is read into jnobles and parsed before "user", so a
                        // bad anchor element stops both lists.
                        JSONArray jnobles = jdatas.optJSONArray("anchor");
                        if (jnobles != null && jnobles.length() > 0) {
                            List<com.alsania.show.model.UserInfo> list = new ArrayList<com.alsania.show.model.UserInfo>();
                            for (int i = 0, count = jnobles.length(); i < count; i++) {
                                // getJSONObject throws on a non-object element, sending control to
                                // the handler with "anchor" and "user" both unset.
                                com.alsania.show.model.UserInfo noble = com.alsania.show.model.UserInfo.parse(jnobles.getJSONObject(i));
                                // Unlike the summaries in parsePersonList, results are added
                                // without a null check.
                                list.add(noble);
                            }
                            // Put only when the array has entries; callers see no key rather than
                            // an empty list.
                            args.put("anchor", list);
                        }

                        JSONArray jonlines = jdatas.optJSONArray("user");
                        if (jonlines != null && jonlines.length() > 0) {
                            List<com.alsania.show.model.UserInfo> list = new ArrayList<com.alsania.show.model.UserInfo>();
                            for (int i = 0, count = jonlines.length(); i < count; i++) {
                                // The same rule holds as in the anchor loop, but a failure here
                                // comes after "anchor" has already been put.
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

    /**
     * Reads the prop list. On status 0 with data, "prop_list" maps each tab tag to the list
     * PropItem.parseList builds from that tab's object.
     */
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
                    // A missing data object is tolerated and leaves only the status keys.
                    JSONObject jdatas = jobjAll.optJSONObject(dataKey);
                    if (jdatas != null) {
                        JSONArray jPropList = jdatas.optJSONArray("prop_list");
                        if (jPropList != null && jPropList.length() > 0) {
                            LinkedHashMap<String, List<PropItem>> propItemMap = new LinkedHashMap<String, List<PropItem>>();
                            for (int i = 0; i < jPropList.length(); i++) {
                                // Every element must be an object; a null here makes the tag read
                                // throw NullPointerException, which the handler does not catch.
                                JSONObject jPropType = jPropList.optJSONObject(i);
                                // Same ordering as the gift tabs: server order, with a repeated
                                // tag overwriting the earlier list.
                                String tag = jPropType.optString("tag");
                                List<PropItem> list = PropItem.parseList(jPropType);
                                propItemMap.put(tag, list);
                            }
                            // Absent when the array is missing or empty.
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

    /**
     * Reads a sync reply. On status 0 with data it puts one SyncStatus, saves the resource version
     * and updates the local resource store.
     */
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
                        // A missing res_ver reads as 0, and that 0 is saved below.
                        int resVer = jdatas.optInt("res_ver");
                        // The resource version is saved before the resource items are inserted,
                        // whether or not any items come back.
                        AppPrefs.saveResVersion(resVer);
                        // The constructor arguments are positional: kick, silent, live_status,
                        // room_status, then msg. Swapping two of the ints would still compile but
                        // report the wrong state.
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

    /**
     * Reads a follow reply. On status 0 "data" is required and gives the follow count, avatar,
     * animation message, money, flower time and token.
     */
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
                    // Missing counts read as 0 and missing strings as empty.
                    int followNumber = jdatas.optInt("follow_number");
                    String avatar = jdatas.optString("avatar");
                    String animationMessage = jdatas.optString("animation_message");
                    args.put("follow_number", followNumber);
                    args.put("avatar", avatar);
                    args.put("animation_message", animationMessage);
                    args.put("money", jdatas.optInt("money"));
                    args.put("flower_add_time", jdatas.optInt("flower_add_time"));
                    // The token is copied as a string, empty when absent.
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
                // Put after the status keys and before the status check, so it is present for
                // every parsed reply.
                args.put("action", action);
                if (statuscode == 0) {
                    // Action 22 reads "data" with optJSONObject, so a missing data object makes
                    // optInt throw NullPointerException, which the handler does not catch.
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
                        // This branch and the ones below look up the literal key "data" instead of
                        // dataKey.
                        JSONObject jObject = jobjAll.getJSONObject("data");
                        // "user" is required for this action, and a missing array throws. "gifts"
                        // is optional, and its key is absent without it.
                        JSONArray usersArray = jObject.getJSONArray("user");
                        // Both arrays are passed on unparsed.
                        args.put("userjson", usersArray);
                        if (jObject.has("gifts")) {
                            // The has check makes "gifts" optional. When present it must be an
                            // array; otherwise getJSONArray throws after "userjson" is already
                            // put.
                            JSONArray giftsArray = jObject.getJSONArray("gifts");
                            args.put("giftsJson", giftsArray);
                        }
                    } else if (action == 32) {
                        // A missing flower_num reads as 0.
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
                                // A non-object element gives null here, and the tag read throws an
                                // uncaught NullPointerException.
                                JSONObject jGiftType = jgiftList.optJSONObject(i);
                                String tag = jGiftType.optString("tag");
                                ArrayList<GiftItem2> giftItems = GiftItem2.parseGifts(tag, jGiftType);
                                giftMap.put(tag, giftItems);
                            }
                            args.put("gift_list", giftMap);
                        }
                    } else if (action == 30) {
                        // The key stays "descr" in the map, unlike parseRoomInfo, which renames
                        // the field to "desc".
                        JSONObject dataObject = jobjAll.getJSONObject("data");
                        String descr = dataObject.optString("descr");
                        args.put("descr", descr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An action code with no branch, such as 1, returns only connect, status, message and
        // action.
        return args;
    }
}

/*
 * Turns raw API reply text into a HashMap for each screen that calls it, with one static method
 * per reply shape and no state kept between calls. Every method follows the same path. The exact
 * text "fail" gives a map with only "connect" 1. Anything else stores "connect" 0, parses the text
 * as JSON, reads statuscode and message from the status object, and only for statuscode 0 reads
 * the data object into model lists, single models or raw JSON under keys chosen by that method.
 * The methods share only STATUS_KEY, DATA_KEY and the ApiEndpoints key names. Some methods catch
 * only JSONException and others catch every Exception, and that choice decides whether a bad reply
 * throws or comes back as a partial map.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alsania.model.ArmyInfo;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.RankedSummary;
import com.alsania.model.UserStats;
import com.alsania.show.model.MassHint;
import com.alsania.show.model.ArmyBrief;
import com.alsania.show.model.ArmyContribution;
import com.alsania.show.model.ArmyDetail;
import com.alsania.show.model.ArmySummary;

/**
 * JSON response parsing. Each method takes a raw API response and returns a
 * HashMap<Object, Object> with "connect" (0/1), the status code, the message
 * and the parsed data objects.
 */
@SuppressWarnings("unchecked")
public class ArmyResponseParser {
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
        // A fresh map is built on every call, so callers own the returned map and no result leaks
        // into the next parse.
        HashMap<Object, Object> responseMap = new HashMap<Object, Object>();
        // result must not be null, because equals is called on it first. Only the exact,
        // case-sensitive text "fail" gives "connect" 1, and that map carries no status code or
        // message.
        if (result.equals("fail")) {
            // "connect" is the only key in this map, so a caller that reads the status code key
            // here gets null, not a number.
            responseMap.put("connect", 1);
            return responseMap;
        } else {
            // From here on, "connect" stays 0 even when parsing fails later, so 0 only means the
            // text was not "fail".
            responseMap.put("connect", 0);
            try {
                // Malformed JSON throws JSONException here, which is caught below. The caller then
                // gets "connect" 0 with no status code, so a usable reply is shown by the status
                // code key, not by "connect".
                resultJson = new JSONObject(result);
                // getJSONObject throws JSONException when the status key is missing or holds a
                // non-object. The catch at the end then returns a map that holds only "connect" 0.
                JSONObject statusJson = resultJson.getJSONObject(STATUS_KEY);
                if (statusJson == null) {
                    return null;
                }
                // optString yields "" when statuscode is missing, and parseInt("") throws
                // NumberFormatException. The JSONException catch below does not take it, so it
                // reaches the caller instead of a map being returned. A numeric 0 is coerced to
                // "0" and parses; " 0" or "0.0" throw.
                int statuscode = Integer.parseInt(statusJson.optString("statuscode"));
                // optString gives "" for a missing message, so the message key is always a String
                // on this path, never null.
                String message = statusJson.optString("message");
                // Status code and message are stored before any data is read. An exception later
                // leaves them in place, next to whatever data keys were already put.
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                // Any non-zero code skips the data object entirely, even when the reply carries
                // one, and the map keeps just connect, status code and message.
                if (statuscode == 0) {
                    // optJSONObject returns null both for a missing data key and for one that
                    // holds an array or a string, and both return the status-only map.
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
                    // Each array element becomes one RankedSummary, and the list keeps the
                    // server's order.
                    List<RankedSummary> packets = new ArrayList<RankedSummary>();
                    int size = packetsJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        // A non-object element makes getJSONObject throw. The catch then drops the
                        // partly built list, and neither "packets" nor "remainCount" is stored.
                        JSONObject packetJson = packetsJsonArray.getJSONObject(i);
                        RankedSummary packet = new RankedSummary();
                        // JSON fields are copied into setters whose names differ from the field
                        // names. For example {"id":7,"uid":42,"gameId":3} gives level 7, score 42
                        // and rank 3. optInt gives 0 for a missing or non-numeric field.
                        packet.setLevel(packetJson.optInt("id"));
                        packet.setScore(packetJson.optInt("uid"));
                        packet.setRank(packetJson.optInt("gameId"));
                        packet.setTotal(packetJson.optInt("amount"));
                        packet.setFlag(packetJson.optInt("status"));
                        // The string fields avatar, nickName, sendAvatar, sendNickName and
                        // datelineStr fill thumbUrl, shareUrl, description, title and linkText in
                        // that order. Each one is "" when absent.
                        packet.setThumbUrl(packetJson.optString("avatar"));
                        packet.setShareUrl(packetJson.optString("nickName"));
                        packet.setDescription(packetJson.optString("sendAvatar"));
                        packet.setTitle(packetJson.optString("sendNickName"));
                        packet.setLinkText(packetJson.optString("datelineStr"));
                        packets.add(packet);
                    }
                    // The list is stored before remainCount is read, so a caller that finds
                    // "packets" always has at least one item in it.
                    responseMap.put("packets", packets);
                    // This is reached only when packets is non-empty, because the empty case
                    // returned above. isNull is true both for a missing key and for JSON null. So
                    // {"remainCount":null} leaves the key out, and {"remainCount":3} stores 3.
                    if (!dataJson.isNull("remainCount")) {
                        // optInt also converts numeric strings, so "remainCount":"3" stores 3,
                        // while a non-numeric string such as "x" stores 0.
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
        // pkInfo starts as null and is assigned only when a non-empty pk object is found. That
        // null is what gets stored under "pk" otherwise.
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
                // As in the packet parser, a missing statuscode becomes "" and parseInt throws
                // NumberFormatException. The JSONException catch does not take it, so it reaches
                // the caller.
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
                        // optJSONObject gives null when pk is missing or is not an object, and
                        // both cases lead to a null "pk" value.
                        JSONObject j_pk = dataJson.optJSONObject("pk");
                        // An empty {} is treated the same as a missing pk.
                        if (j_pk != null && j_pk.length() > 0) {

                            pkInfo = new UserStats();
                            // The pk fields go into UserStats setters with unrelated names. For
                            // example {"id":11,"roomid":500} sets flag 11 and age 500. Every int
                            // field missing from the object reads as 0.
                            pkInfo.setFlag(j_pk.optInt("id"));
                            pkInfo.setName(j_pk.optString("nickname"));
                            pkInfo.setCity(j_pk.optString("avatar"));
                            pkInfo.setSignature(j_pk.optString("levelDef"));
                            pkInfo.setRank(j_pk.optInt("dateline"));
                            pkInfo.setAge(j_pk.optInt("roomid"));

                            // pkType, globalPk, quota, time and the three money fields are all
                            // read with optInt, so a fractional or string value is converted, or
                            // becomes 0 if it cannot be.
                            pkInfo.setHeight(j_pk.optInt("pkType"));
                            pkInfo.setWeight(j_pk.optInt("globalPk"));
                            pkInfo.setIncome(j_pk.optInt("quota"));
                            pkInfo.setLevel(j_pk.optInt("time"));
                            pkInfo.setFans(j_pk.optInt("selfMoney"));
                            pkInfo.setFollows(j_pk.optInt("toMoney"));
                            pkInfo.setVisits(j_pk.optInt("tubeMoney"));

                            // win, toWin and dangerousLine end up as coins, points and credit. So
                            // {"win":1,"toWin":0} gives coins 1 and points 0.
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
                // Same status reading as the other optString parsers. A non-numeric or missing
                // statuscode throws NumberFormatException past the JSONException catch.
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
                    // Only the length test can end the method here, because a missing array has
                    // already thrown above. An empty array returns the status-only map.
                    if (packetsJsonArray == null || packetsJsonArray.length() < 1) {
                        return responseMap;
                    }
                    // The list holds ArmyInfo objects even though the reply items are packets, so
                    // callers must cast the "packets" value to List<ArmyInfo>.
                    List<ArmyInfo> packets = new ArrayList<ArmyInfo>();
                    int size = packetsJsonArray.length();
                    // Items keep server order. A non-object element makes getJSONObject throw, and
                    // the whole list is dropped.
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = packetsJsonArray.getJSONObject(i);
                        ArmyInfo packet = new ArmyInfo();
                        // id, uid, sendUid, gameId and status go into rank, level, armyId,
                        // memberCount and applyNum. For example {"sendUid":9} gives armyId 9, and
                        // each missing field gives 0.
                        packet.setRank(packetJson.optInt("id"));
                        packet.setLevel(packetJson.optInt("uid"));
                        packet.setArmyId(packetJson.optInt("sendUid"));
                        packet.setMemberCount(packetJson.optInt("gameId"));
                        packet.setApplyNum(packetJson.optInt("status"));
                        packet.setBadge(packetJson.optString("sendAvatar"));
                        packet.setAnnouncement(packetJson.optString("nickName"));
                        packet.setBadge(packetJson.optString("sendAvatar"));
                        // sendNickName is stored as the army icon and datelineStr as the army
                        // name, both as "" when absent.
                        packet.setArmyIcon(packetJson.optString("sendNickName"));
                        packet.setArmyName(packetJson.optString("datelineStr"));
                        // packetType is read with optInt into the status field, so a missing
                        // packetType gives status 0.
                        packet.setStatus(packetJson.optInt("packetType"));
                        packets.add(packet);
                    }
                    // "packets" is present only when at least one element parsed and every element
                    // was an object.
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
                // A missing statuscode gives "" and parseInt throws NumberFormatException. That
                // exception is not caught here and reaches the caller.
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
                    // The list holds ArmySummary objects, one per entry in the "pks" array, in
                    // server order.
                    List<ArmySummary> packets = new ArrayList<ArmySummary>();
                    int size = pksJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = pksJsonArray.getJSONObject(i);
                        ArmySummary roomPkList = new ArmySummary();
                        // String fields nickname, avatar, levelDef and datelineStr fill armyName,
                        // leaderName, notice and badge. A missing one becomes "".
                        roomPkList.setArmyName(packetJson.optString("nickname"));
                        roomPkList.setLeaderName(packetJson.optString("avatar"));
                        roomPkList.setNotice(packetJson.optString("levelDef"));
                        roomPkList.setBadge(packetJson.optString("datelineStr"));
                        // Numeric fields come in through optInt, so {"id":4,"pkType":2,"win":1}
                        // gives armyId 4, maxMembers 2 and totalScore 1, and absent fields read as
                        // 0.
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
                        // The contributor list is whatever parseContributions builds from the
                        // array. Any JSONException it throws is caught below and also drops
                        // "roomPkList".
                        roomPkList.setContributors(ArmyContribution
                                .parseContributions(contributordatasJsonArray));
                        packets.add(roomPkList);
                    }
                    // The key "roomPkList" is shared with the army variant below, but there it
                    // holds ArmyDetail items, not ArmySummary items.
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
                // Status handling matches the room parser. A non-numeric statuscode escapes as
                // NumberFormatException because only JSONException is caught.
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
                    // Each "pks" entry becomes one ArmyDetail, in server order.
                    List<ArmyDetail> packets = new ArrayList<ArmyDetail>();
                    int size = pksJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = pksJsonArray.getJSONObject(i);
                        ArmyDetail roomPkList = new ArmyDetail();
                        // Fields map across with renamed targets. levelDef becomes armyName and
                        // datelineStr becomes notice, while id and uid become rank and armyId.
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
                        // The from and to army levels land in status and type. The badges go to
                        // leader and cover and the names go to intro and slogan, so the from side
                        // and the to side each keep a fixed slot.
                        roomPkList.setStatus(packetJson.optInt("fromArmyLevel"));
                        roomPkList.setType(packetJson.optInt("toArmyLevel"));
                        roomPkList.setLeader(packetJson.optString("fromArmyBadge"));
                        roomPkList.setCover(packetJson.optString("toArmyBadge"));
                        roomPkList.setIntro(packetJson.optString("fromArmyName"));
                        roomPkList.setSlogan(packetJson.optString("toArmyName"));
                        // If any item lacks "armyContributeDatas", getJSONArray throws. No
                        // "roomPkList" is stored, even for items that parsed before it.
                        JSONArray armydatasJsonArray = packetJson.getJSONArray("armyContributeDatas");
                        // The members list is whatever parseArmies returns for this entry's
                        // armyContributeDatas array.
                        roomPkList.setMembers(ArmyBrief.parseArmies(armydatasJsonArray));
                        packets.add(roomPkList);
                    }
                    // This list is stored only after every entry parsed. One bad entry leaves the
                    // key out entirely.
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
                    // The instance made on this line is replaced on the next one, so the map holds
                    // exactly what ArmyHomeInfo.parse returns for the data object.
                    com.alsania.show.model.ArmyHomeInfo armyhomeinfo = new com.alsania.show.model.ArmyHomeInfo();
                    armyhomeinfo = com.alsania.show.model.ArmyHomeInfo.parse(dataJson);
                    // A raw List is used, so "armylist" holds whatever element type parseArmies
                    // yields and callers cast on read.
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
                    // A missing or non-array massHintList and an empty one are treated alike.
                    JSONArray massHintListJsonArray = dataJson.optJSONArray("massHintList");
                    if (massHintListJsonArray == null || massHintListJsonArray.length() < 1) {
                        return responseMap;
                    }
                    List<MassHint> hintlist = new ArrayList<MassHint>();
                    int size = massHintListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject packetJson = massHintListJsonArray.getJSONObject(i);
                        MassHint hintinfo = new MassHint();
                        // Each hint keeps text and color as strings, "" when absent, and id as an
                        // int, 0 when absent.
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
                // Reading both fields with getString means a reply without a message ends in the
                // catch and keeps only "connect" 0.
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    // A missing data object still returns a success map, with status code 0 and no
                    // "armycreate" key.
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    if (dataJson == null) {
                        return responseMap;
                    }
                    new com.alsania.show.model.ArmyCreateInfo();
                    // parse runs twice here, once for the test and once for the stored value.
                    // "armycreate" is put only when the first call returns non-null, and what is
                    // stored is the second call's result.
                    if (com.alsania.show.model.ArmyCreateInfo.parse(dataJson) != null) {
                        // Callers should look up "armycreate" only when the status code is 0,
                        // because other codes never set it.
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
                // getString throws JSONException for a missing statuscode or message, and the
                // catch below then returns a map with only "connect" 0. A non-numeric code throws
                // NumberFormatException, which is not caught.
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                // Callers of this parser should judge success by the status code key, since no
                // data key is ever added.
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
                // Status is read with getString, as in the create parser. A missing field leaves
                // only "connect", and a non-numeric code throws past the catch.
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    // The map shape matches parseArmyCreateInfo, with "armycreate" present only
                    // for code 0 and a non-null parse.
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
                // A missing statuscode or message fails here and leaves just "connect" 0.
                int statuscode = Integer.parseInt(statusJson.getString("statuscode"));
                String message = statusJson.getString("message");
                responseMap.put(ApiEndpoints.statusCodeKey, statuscode);
                responseMap.put(ApiEndpoints.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataJson = resultJson.optJSONObject(DATA_KEY);
                    // With code 0 and no data object, the map has no "armyapproveadd" key, the
                    // same as when parseList returns null.
                    if (dataJson == null) {
                        return responseMap;
                    }
                    new ArrayList();
                    // parseList runs twice. The null test and the stored list come from separate
                    // calls, and "armyapproveadd" is put only when the first returns non-null.
                    if (com.alsania.show.model.ArmyApplication.parseList(dataJson) != null) {
                        // parseList receives the whole data object, not an array field, so it
                        // reads the list from whichever key it expects.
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
                // A missing statuscode makes getString throw. The broad catch returns a map with
                // only "connect" 0, unlike the parsers that catch only JSONException.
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
                    // addAll copies the parsed items into a new list. If parseList returns null,
                    // addAll throws NullPointerException, which the broad catch takes, and
                    // "armyContribution" is left out.
                    armycontributionList
                            .addAll(com.alsania.show.model.ArmyContributionParser.parseList(dataJson));
                    // On success "armyContribution" is always present, even as an empty list,
                    // because nothing here tests its size.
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
                // A non-numeric statuscode throws NumberFormatException past the JSONException
                // catch.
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
                // Because this catch takes every Exception, a missing or non-numeric statuscode
                // ends with a map that holds only "connect" 0.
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
                    // armyGroupId and role follow the same optInt rule. So
                    // {"isJoin":1,"armyGroupId":12,"role":2} stores 1, 12 and 2, and a reply with
                    // an empty data object stores 0 for all three.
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
                // A bad or missing statuscode is caught by the broad catch, so this method never
                // throws for a malformed status.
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
                // optString gives "" for a missing statuscode, and parseInt then throws
                // NumberFormatException. Here the broad catch takes it, so the map holds only
                // "connect" 0 instead of the exception reaching the caller.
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
                        // A new record is created for every element, so no field carries over from
                        // the previous group.
                        ChatMessageRecord msgrecord = new ChatMessageRecord();
                        // optJSONObject returns null for an element that is not an object. The
                        // next call then throws, the broad catch drops the whole list, and
                        // "showselfMsg" is missing.
                        JSONObject j_msgroup = messageGroupJsonArray.optJSONObject(i);
                        // fuid, hasNewMessage and is_vip are read with optInt. So
                        // {"fuid":8,"hasNewMessage":3,"is_vip":1} gives fuid 8, unread count 3 and
                        // attestation 1, and a boolean or missing value gives 0.
                        msgrecord.setFuid(j_msgroup.optInt("fuid"));
                        // The messages field is stored as content, and name is stored as the
                        // nickname, each as "" when absent.
                        msgrecord.setContent(j_msgroup.optString("messages"));
                        // optLong gives 0 when lastupdatedate is absent or not numeric.
                        msgrecord.setTime(j_msgroup.optLong("lastupdatedate"));
                        msgrecord.setAvatar(j_msgroup.optString("avatar"));
                        msgrecord.setNickname(j_msgroup.optString("name"));
                        msgrecord.setUnreadCount(j_msgroup.optInt("hasNewMessage"));
                        msgrecord.setAttestation(j_msgroup.optInt("is_vip"));
                        msgroups.add(msgrecord);
                    }
                    // "showselfMsg" is set only when every element was an object. Its list order
                    // matches the server's msgroups order.
                    responseMap.put("showselfMsg", msgroups);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseMap;
    }
}

/*
 * Turns raw server reply strings into HashMap results using one template: a literal "fail" sets
 * connect to 1; otherwise the status object supplies the code and message, and only status 0 goes
 * on to read the data object into models or lists. parseUserInfo differs: it has no "fail" check,
 * returns null when the status cannot be read, and writes the data into LoginInfoStore,
 * BadgeCounter, FoxMessageDao, AppPrefs and ServerUrls, plus handler messages, in a fixed order.
 * Each method catches only JSONException, printing it and returning the partial map;
 * NumberFormatException from a bad status code reaches the caller.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import com.alsania.model.UserInfo;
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
import java.net.URL;

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Static parsers for server responses. Each returns a HashMap keyed by ApiEndpoints.statusCodeKey
 * and messageKey plus keys specific to the method. Most also set "connect" to 1 when the raw
 * result is the literal "fail", and to 0 otherwise.
 */
@SuppressWarnings("unchecked")
public class UserInfoResponseParser {
    /**
     * Parses the user-info response and applies it as side effects. These go to the LoginInfoStore
     * and BadgeCounter singletons, the FoxMessageDao tables, possibly the API base URL, and
     * messages on handler, which are skipped when handler is null. The returned map holds only the
     * status code and message, and is null when the status object cannot be read.
     */
    public static HashMap<Object, Object> parseUserInfo(String result,
                                                        Context context, Handler handler, boolean isRank) {
        // The DAO singleton is taken once, so every table write below and the final fox-message
        // count go through the same instance.
        FoxMessageDao dbDao = FoxMessageDao.getInstance();
        // Stays null until the status object has been read, and that null is what the method
        // returns when parsing fails that early.
        HashMap<Object, Object> resultMap = null;
        // There is no "fail" check here; a literal "fail" is not a JSON object, so new JSONObject
        // throws JSONException and null is returned.
        try {
            // getJSONObject throws rather than returning null, so a missing status object ends in
            // the catch with a null result.
            JSONObject root = new JSONObject(result);
            JSONObject statusJsonObj = root.getJSONObject(statusKey);
            // Taken before the status code is known, but only written to once the status is 0 and
            // a data object is present.
            LoginInfoStore loginInfo = LoginInfoStore.getInstance();
            if (statusJsonObj != null) {
                resultMap = new HashMap<>();
                // statuscode is read as a string and then parsed, so a missing or non-numeric
                // value throws NumberFormatException. Only JSONException is caught below, so that
                // exception reaches the caller and no map is returned.
                int statuscode = Integer.parseInt(statusJsonObj
                        .optString("statuscode"));
                String message = statusJsonObj.optString("message");
                // The code goes in boxed as an Integer under ApiEndpoints.statusCodeKey, so
                // readers cast the Object value back to Integer.
                resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                resultMap.put(ApiEndpoints.messageKey, message);
                // Any other code ends the method with only these two entries and no side effects;
                // for example, a statuscode of 1 returns just that code and its message.
                if (statuscode == 0) {
                    // A missing data object throws here, so the caller still gets the status code
                    // and message but none of the side effects below.
                    JSONObject data = root.getJSONObject(dataKey);
                    // optInt yields 0 when activity or max_video is missing or not numeric, so
                    // both setters always run once data is present and can reset earlier values to
                    // 0.
                    loginInfo.setIsShowHot(data.optInt("activity"));
                    loginInfo.setMaxVideo(data.optInt("max_video"));
                    // A missing serv_ipaddr gives "", which fails the pattern below, so the API
                    // URL is left alone.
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
                    // vip follows the same rule: a JSON null keeps the previous value, while a
                    // present "2" sets 2.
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
                        // getJSONArray throws JSONException if perms is present but not an array;
                        // the outer catch then returns only the status code and message, and every
                        // later field in data is skipped.
                        JSONArray sysArray = data.getJSONArray("perms");
                        for (int i = 0; i < sysArray.length(); i++) {
                            // A non-object element throws JSONException the same way before
                            // saveVipInfo runs, so the whole list is lost rather than partly
                            // saved.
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

                    // sync_time goes through Long.parseLong, so values beyond the int range are
                    // kept whole; a present non-numeric value throws NumberFormatException out of
                    // the method.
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
                        // Example: an empty perms_left array clears the limits, while one entry
                        // with type "a" and num "2" saves one row with count 2 and empty auid and
                        // buid.
                        if (sysArray.length() == 0) {
                            dbDao.clearVipLimitInfo();
                        } else {
                            for (int i = 0; i < sysArray.length(); i++) {
                                JSONObject jsonObject = sysArray.getJSONObject(i);
                                String type = jsonObject.optString("type");
                                String num = jsonObject.optString("num");
                                // auid and buid default to "" when absent; only num is parsed, so
                                // a missing num throws NumberFormatException out of the method.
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
                        // The length is read once before the loop; the array is not changed inside
                        // it.
                        int Len = sysArray.length();
                        for (int i = 0; i < Len; i++) {
                            JSONObject jsonObject = sysArray.getJSONObject(i);
                            // optInt and optString fall back to 0 and "" for absent fields, so a
                            // sparse entry still becomes a row rather than being skipped.
                            int id = jsonObject.optInt("id");
                            int type = jsonObject.optInt("type");
                            int subType = jsonObject.optInt("subtype");
                            int gender = jsonObject.optInt("gender");
                            String key = jsonObject.optString("key");
                            String content = jsonObject.optString("content");

                            UserRank bean = new UserRank(id, type, subType, gender, key, content);
                            quickReplayArrays.add(bean);
                        }
                        // An empty sys_resource array writes nothing and keeps the rows already
                        // stored, unlike an empty perms_left array, which clears them.
                        if (quickReplayArrays.size() > 0) {
                            dbDao.insertQuickReplayContent(quickReplayArrays);
                        }
                    }


                    // The profile from AppPrefs supplies the user id that keys the luck number,
                    // the fox-message inserts, the unread total and the final count check.
                    UserInfo profile = AppPrefs.getUserInfo(context);
                    if (data != null) {
                        BadgeCounter counter = BadgeCounter.getInstance();
                        if (isRank) {
                            // Runs after the sys_resource rows above are inserted. An empty stored
                            // value saves 0, and a non-numeric one throws.
                            String numStr = dbDao.getChatReplayByKey(137, "find_friend_num");
                            // Example: a stored value of "5" saves 5 for this user id; the value
                            // was looked up under type 137 and key find_friend_num.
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
                        // The four actions_ values fill the counter's nested counts object:
                        // following goes to follows, upload to messages, gift to praises and glory
                        // to comments.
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

                        // Reached only after every count above has parsed, so a failing count
                        // leaves the previously stored dateline in place.
                        loginInfo.setDateline(dateLong);
                        // Must stay before the foxmessage block, which parses this hint as the
                        // count for each stored group; a display_num of "3" inserts every group
                        // with 3.
                        if (!data.isNull("display_num")) {
                            counter.setHint(data.optString("display_num"));
                        }
                        if (!data.isNull("cache_num")) {
                            // cache_num is kept as a raw string and never parsed here, so a
                            // non-numeric value cannot throw.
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
                                // An empty foxmessage array inserts nothing and leaves the groups
                                // already stored in the database.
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
                                                // Each action object is serialised back to text and
                                                // parsed again by ActivityItem.parseActivity; a null
                                                // result drops only that item.
                                                ActivityItem item = ActivityItem
                                                        .parseActivity(action
                                                                .toString());
                                                if (item != null) {
                                                    lactivityItems.add(item);
                                                }
                                            }
                                            // A group whose actions all parse to null is still
                                            // kept, with an empty item list, unlike a group whose
                                            // action array is empty.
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
                                            // Parsed the same way as the fox-message actions
                                            // above, dropping only the items for which
                                            // parseActivity returns null.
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
                                        // Message.obtain takes a pooled message without a target;
                                        // handler.sendMessage sets this handler as the target
                                        // before queuing it.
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
                                // obtainMessage already binds this handler, so only what needs
                                // setting; the flag must equal 1 exactly, so a value of 2 sends
                                // nothing.
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        }
                        // get_friend works like play_flag: only the value 1 sends message 7, and a
                        // missing or different value sends nothing.
                        if (data.optInt("get_friend") == 1) {
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                        // Set near the end from the Date built out of dateline earlier, so the
                        // update time changes only when all counts have parsed.
                        counter.setUpdateTime(date);
                        ChatDao dao = new ChatDao();
                        // The gift count comes from unread totals in the local chat database, not
                        // from this response.
                        counter.setGiftCount(dao.getUnreadTotal(profile.getUserId()));
                    }
                    // This check sits outside the data block and runs on every status-0 reply that
                    // gets this far, whether or not foxmessage was present.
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
        // On success this returns just the two-entry status map; the data fields are reported only
        // through the side effects, never through this map.
        return resultMap;
    }


    /**
     * result must not be null, since equals is called on it. "have_content" is present only when
     * the status is 0 and data is an object.
     */
    public static HashMap<Object, Object> parseThemeList(String result,
                                                         String logPath) {
        // Created before anything is parsed, so unlike parseUserInfo this method never returns
        // null.
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        // "fail" is matched exactly and case-sensitively; "FAIL" or " fail" goes on to JSON
        // parsing and fails there.
        if (result.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            // connect 0 is put before parsing, so a reply that is not JSON, or lacks a status
            // object, returns connect 0 with no status code key; connect 0 alone does not mean a
            // status was read.
            resultMap.put("connect", 0);
            try {
                JSONObject jobject = new JSONObject(result);
                JSONObject statusJsonObj = jobject.getJSONObject(statusKey);
                if (statusJsonObj != null) {
                    // As in parseUserInfo, a missing or non-numeric statuscode throws
                    // NumberFormatException past the JSONException catch, so no map is returned.
                    int statuscode = Integer.parseInt(statusJsonObj
                            .optString("statuscode"));
                    String message = statusJsonObj.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statuscode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        // optJSONObject gives null for a missing or non-object data value, which
                        // leaves the map with only connect, code and message.
                        JSONObject data = jobject.optJSONObject(dataKey);
                        if (data != null) {

                            // Posters are kept as the raw JSONArray, and only when the array is
                            // non-empty.
                            JSONArray array_posters = data.optJSONArray("posters");
                            if (array_posters != null && array_posters.length() > 0) {
                                // The value under "poster" is the raw JSONArray, not a list of
                                // model objects.
                                resultMap.put("poster", array_posters);
                            }

                            JSONArray theme_room_array = data.optJSONArray("room_theme");
                            // Entries are only appended, so the list keeps the source array order.
                            List<RoomList> themelist = new LinkedList<RoomList>();
                            if (theme_room_array != null
                                    && theme_room_array.length() > 0) {
                                for (int i = 0; i < theme_room_array.length(); i++) {
                                    // Entries that are not JSON objects are skipped.
                                    if (theme_room_array.optJSONObject(i) != null
                                            && !"".equals(theme_room_array
                                            .optJSONObject(i))) {
                                        // Each kept entry becomes a fresh RoomList whose public
                                        // fields are set directly.
                                        RoomList list = new RoomList();
                                        JSONObject roomTheme = theme_room_array
                                                .optJSONObject(i);
                                        // status holds the 1-based index in the source array, so
                                        // skipped entries leave gaps: objects at indexes 0 and 2
                                        // get positions 1 and 3.
                                        list.status = i + 1;
                                        list.typeId = roomTheme.optInt("theme_id");
                                        list.title = roomTheme.optString("theme_title");
                                        // desc carries the theme's title_color value, not
                                        // description text.
                                        list.desc = roomTheme
                                                .optString("title_color");
                                        // Rooms are built from the whole theme object, passed
                                        // along with logPath and false.
                                        list.rooms = RoomItem.parseList(roomTheme,
                                                logPath, false);
                                        themelist.add(list);
                                    }

                                }
                            }
                            // themelist is put even when empty, so with status 0 and a data object
                            // this key is always present.
                            resultMap.put("themelist", themelist);
                            // optString gives "" when data has no msg, so "msg" is always present
                            // alongside "themelist".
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
        // Uses the same connect and status handling as parseThemeList; only the data part differs.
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
                                    // The icon value goes into text and the action into url, so a
                                    // Link here carries its icon in the text field.
                                    discover.text = discover_object.optString("discover_icon");
                                    discover.title = discover_object.optString("discover_title");
                                    discover.url = discover_object.optString("discover_action");
                                    discovers.add(discover);
                                }
                                // Example: two discover objects give a two-element list in array
                                // order; an empty array leaves the key out.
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
                            // length() >= 1 is the same test as the non-empty check in
                            // parseDiscovers, so an empty posters array leaves "boutique" out.
                            if (poster_array != null && poster_array.length() >= 1) {
                                List<ShareInfo> boutiques = new ArrayList<ShareInfo>();
                                for (int i = 0, len = poster_array.length(); i < len; i++) {
                                    JSONObject poster_object = poster_array.getJSONObject(i);
                                    ShareInfo boutique = new ShareInfo();
                                    boutique.title = poster_object.optString("actName");
                                    boutique.url = poster_object.optString("actUrl");
                                    // ShareInfo content holds the poster's image value, title
                                    // holds actName and url holds actUrl.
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


    /**
     * Builds one ContentInfo from data.gameConf under "gameConf". Setter names do not match keys;
     * for example, display_seconds feeds setType and currentMoney feeds setTag, so read each key
     * beside its setter.
     */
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
                        // data itself is read with optJSONObject and cannot throw, so a missing
                        // data object leaves the map at connect, code and message.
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
        // Returns at most three entries: connect and, for readable JSON, the status code and
        // message.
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
                    // No branch on the code follows, so status 0 and error codes produce maps of
                    // the same shape.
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
        // Uses the same framing as parseBoutiques, producing ActivityInfo entries from
        // data.packetGames.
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
                            // The local names poster_array and boutiques are reused from
                            // parseBoutiques, but this reads packetGames into ActivityInfo
                            // objects.
                            JSONArray poster_array = data.optJSONArray("packetGames");
                            if (poster_array != null && poster_array.length() >= 1) {
                                List<ActivityInfo> boutiques = new ArrayList<ActivityInfo>();
                                for (int i = 0, len = poster_array.length(); i < len; i++) {
                                    JSONObject poster_object = poster_array.getJSONObject(i);
                                    ActivityInfo info = new ActivityInfo();
                                    // Keys map to differently named setters: id to index, uid to
                                    // level, copies to count, status to state, gameId to type;
                                    // absent ints read as 0.
                                    info.setIndex(poster_object.optInt("id"));
                                    info.setLevel(poster_object.optInt("uid"));
                                    info.setAmount(poster_object.optInt("coinAmount"));
                                    info.setCount(poster_object.optInt("copies"));
                                    info.setState(poster_object.optInt("status"));
                                    info.setUrl(poster_object.optString("avatar"));
                                    info.setName(poster_object.optString("nickName"));
                                    info.setTotal(poster_object.optInt("dateline"));
                                    info.setType(poster_object.optInt("gameId"));
                                    // datelineStr is stored unparsed in the description field,
                                    // next to the numeric dateline held in total.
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
        // Uses the same framing again, producing OrderDetail entries from data.packets.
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
                                    // Key-to-setter pairs here also go by position: gameId to
                                    // rank, roomId to quantity, sendUid to status, uid to level,
                                    // roomNickName to remark.
                                    info.setType(poster_object.optInt("type"));
                                    info.setLevel(poster_object.optInt("uid"));
                                    info.setRank(poster_object.optInt("gameId"));
                                    info.setQuantity(poster_object.optInt("roomId"));
                                    info.setRemark(poster_object.optString("roomNickName"));
                                    info.setAmount(poster_object.optInt("amount"));
                                    info.setStatus(poster_object.optInt("sendUid"));
                                    info.setImageUrl(poster_object.optString("avatar"));
                                    info.setName(poster_object.optString("nickName"));
                                    // dateline is passed to setTimeMillis exactly as read, with no
                                    // seconds-to-milliseconds scaling like the Date built in
                                    // parseUserInfo.
                                    info.setTimeMillis(poster_object.optLong("dateline"));
                                    // The send-prefixed avatar and nickname go to iconUrl and
                                    // extra, kept apart from avatar and nickName above.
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
}

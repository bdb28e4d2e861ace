/*
 * Converts raw server reply text into HashMaps that callers read by string key. Every method takes
 * the same path: most first compare the text with "fail" and record a connect flag, then parse it
 * as a JSONObject, read the status object under statusKey, and store its code and message. Only a
 * status of 0 moves on to the payload under dataKey. The payload is either handed to model
 * factories such as RoomItem.parseList, ActivityItem2.fromJson and UserInfo2.parseList, or copied
 * field by field. The methods share no state, and each builds and returns its own map, so they can
 * be called in any order.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import com.alsania.show.model.RoomItem;
import com.alsania.model.ActivityItem2;
import com.alsania.model.PersonInfo;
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
import com.alsania.model.GiftItem;
import com.alsania.model.PersonInfo;

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Turns server JSON replies into HashMaps. Each map holds the numeric status code under
 * ApiEndpoints.statusCodeKey and the message under ApiEndpoints.messageKey. Payload entries are
 * added only when the status code is 0. Parsing stops at the first JSONException, and the map
 * keeps whatever was added before it.
 */
@SuppressWarnings("unchecked")
public class HomeResponseParser {
    /**
     * There is no "fail" check and no "connect" entry here, so text that is not JSON leaves the
     * map empty. On success the server's "nowMoney" is stored under "newMoney", and it is 0 when
     * absent.
     */
    public static HashMap<Object, Object> parseMoneyResponse(String result, Context context) {
        HashMap<Object, Object> data = new HashMap<>();
        try {
            JSONObject jDate = new JSONObject(result);

            // A reply without the status object throws here, so the map stays empty, and callers
            // cannot tell it apart from text that is not JSON.
            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            // statuscode must be numeric text. optString gives "" when the field is missing, so
            // Integer.parseInt then throws NumberFormatException. That is not a JSONException, so
            // it is not caught here and reaches the caller. The same holds for every parser below.
            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            // Only a code of 0 reads the payload. A code such as 3 returns just the two status
            // entries, carrying the server's message.
            if (statusCode == 0) {
                // getJSONObject throws when data is missing. A 0 status without a data object
                // therefore yields status and message but no newMoney entry.
                JSONObject jPrepay = jDate.getJSONObject(dataKey);
                // optInt also converts a numeric string, so "25" is stored as 25. Non-numeric text
                // gives 0, the same as a missing field.
                data.put("newMoney", jPrepay.optInt("nowMoney"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses a room list reply. The caller names the array to read, but that name is kept only
     * when the reply's own "rooms" array parses to at least one room; otherwise the recommended
     * list replaces it. Whichever array it came from, the result is stored under "rooms".
     */
    public static HashMap<Object, Object> parseRoomsResponse(String result, String key) {
        HashMap<Object, Object> data = new HashMap<>();
        // result must not be null. The literal "fail" marks a failed request, and the map then
        // holds only connect = 1. Any other text sets connect = 0 and is parsed as JSON.
        if (result.equals("fail")) {
            data.put("connect", 1);
            return data;
        }

        // connect = 0 is set before parsing, so every result other than "fail" carries it, even
        // replies that fail to parse later. Callers must also check the status entries.
        data.put("connect", 0);

        try {
            // Text other than "fail" that is not a JSON object throws here. The map then returns
            // with connect = 0 and no status entries, so a missing status code has to be read as a
            // failure.
            JSONObject jDate = new JSONObject(result);

            JSONObject jStatus = jDate.getJSONObject(statusKey);
            if (jStatus == null) return null;

            int statusCode = Integer.parseInt(jStatus.optString("statuscode"));
            String message = jStatus.optString("message");

            data.put(ApiEndpoints.statusCodeKey, statusCode);
            data.put(ApiEndpoints.messageKey, message);

            if (statusCode == 0) {
                // Unlike most parsers here, a missing data object does not throw. optJSONObject
                // gives null, and the map returns with only the connect and status entries.
                JSONObject jData = jDate.optJSONObject(dataKey);
                if (jData == null) return data;

                // Without any "rooms" entries, the recommended rooms are listed instead of the given key
                if (RoomItem.parseList(jData, "rooms", false).isEmpty()) {
                    // Reassigning the parameter changes only the final parseList call. With key
                    // "hot" and an empty "rooms" array, the list stored under "rooms" comes from
                    // "recommend_rooms", not from "hot".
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
                // optString gives "" for a missing "msg", so a successful reply with a data object
                // always carries a "msg" entry.
                data.put("msg", jData.optString("msg"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the status plus the unparsed data object, with no model parsing, for callers that
     * read the payload themselves.
     */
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
                    // The map holds this same JSONObject instance, so callers read the parsed
                    // reply directly, not a copy of it.
                    data.put(dataKey, jData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses two kinds of gift reply. requestType picks how the data object is read, so the caller
     * must pass the type that matches the request it sent.
     */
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
                // A missing data object returns only the connect and status entries, as in the
                // room parser.
                if (jData == null) return data;

                // Type 1 yields "giftpack" and type 2 yields "giftnotice". Any other value returns
                // only the status entries.
                switch (requestType) {
                    case 2:
                        data.put("giftnotice", ContributionUser.parseUsers(jData));
                        break;
                    case 1:
                        // The class is named in full because the simple name GiftItem refers to
                        // the imported com.alsania.model.GiftItem, which is a different class.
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
                // A 0 status without a data object throws here, so the map is left with only the
                // two status entries.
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

                // Without a data object, getJSONObject throws, so the map carries only connect and
                // the status entries, and none of the home sections.
                JSONObject jData = jDate.getJSONObject(dataKey);
                // Kept as text exactly as sent.
                data.put("is_new_android", jData.optString("is_new_android"));

                // A missing or empty "posters" array skips this block without touching later
                // sections. Only malformed content inside a present array throws.
                JSONArray postList = jData.optJSONArray("posters");
                if (postList != null && postList.length() > 0) {
                    // Only the first "posters" entry is used, and its "content" array holds the
                    // actual posters. A missing "content" throws, which skips area_board_poster,
                    // boards and areas.
                    JSONObject obj = postList.getJSONObject(0);
                    JSONArray poster = obj.getJSONArray("content");

                    List<ActivityItem2> posters = new ArrayList<>();
                    for (int i = 0; i < poster.length(); i++) {
                        // Each entry is serialized back to text for fromJson, and entries that
                        // come back null are dropped. Three entries with one rejected give a list
                        // of two; if all are rejected, an empty list is still stored.
                        ActivityItem2 p = ActivityItem2.fromJson(poster.getJSONObject(i).toString());
                        if (p != null) posters.add(p);
                    }
                    data.put("posters", posters);
                }

                // The postList variable is reused for a separate top-level array. Unlike
                // "posters", its entries are read directly, with no nested "content" wrapper.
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
                        // A rejected board leaves a gap. If entry 1 is dropped, entry 2 sits at
                        // list position 1 although it was parsed with index 2.
                        if (c != null) cats.add(c);
                    }
                    data.put("boards", cats);
                }

                // "areas" wraps a single settings object rather than a list of areas. The list
                // itself is that object's "area_lists".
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
                        // Null results from fromJson are dropped, so "areas" may be shorter than
                        // area_lists, or empty.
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

    /**
     * Reuses the Medal model for room tags and fills its fields one by one instead of through a
     * model parser. A tag with missing fields still becomes a Medal, holding 0 or empty-string
     * values.
     */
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
                        // optInt gives 0 for a missing or non-numeric tag_id, so several tags can
                        // end up sharing id 0.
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

    /**
     * Parses the board page reply in four sections read in order: the first board's persons, the
     * category lists split by gender, the optional xc_board ranking, and the area settings. They
     * share one try block, so a JSONException in an earlier section drops all later sections and
     * keeps what was already stored.
     */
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
                    // persons is read only from the first board entry, and any further board
                    // entries are ignored. A missing persons key throws, which drops the category,
                    // ranking and area sections.
                    JSONArray li = obj.getJSONArray("persons");

                    List<PersonInfo> people = new ArrayList<>();
                    for (int i = 0; i < li.length(); i++) {
                        // Entries that PersonInfo.parse returns null for are dropped, so the list
                        // may be shorter than the array.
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

                    // default_category is stored even when category_lists is missing or empty. In
                    // that case neither gender list is added.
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
                        // Once category_lists is non-empty, both lists are stored together, so one
                        // may be empty. For example, two categories with gender 1 give two men's
                        // boards and an empty women's list.
                        data.put("boards_men", menBoards);
                        data.put("boards_women", womenBoards);
                    }
                }

                // has guards the lookup, so a reply without xc_board skips the ranking. An
                // xc_board that is not an object still throws.
                if (jData.has("xc_board")) {
                    JSONObject board = jData.getJSONObject("xc_board");
                    JSONArray subTab = board.optJSONArray("subTab");
                    List<Integer> subTabList = new ArrayList<>();
                    List<String> subTitleList = new ArrayList<>();
                    int categroy = 0;
                    if (subTab != null && subTab.length() > 0) {
                        for (int i = 0; i < subTab.length(); i++) {
                            // subcategory and category must be numeric text. Otherwise
                            // NumberFormatException leaves the method, because only JSONException
                            // is caught.
                            subTabList.add(Integer.parseInt(subTab.getJSONObject(i).optString("subcategory")));
                            // Each pass overwrites categroy, so the last subTab entry's category
                            // decides the ranking shape. With no subTab it stays 0 and the flat
                            // ranking is used.
                            categroy = Integer.parseInt(subTab.getJSONObject(i).optString("category"));
                            // subTabList and subTitleList are filled in step, so index i in
                            // "subTab" and in "title" describes the same tab.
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
                        // The grouping call takes stairRank as an argument, so the first-level
                        // list must be parsed before it.
                        ArrayList<ArrayList<UserInfo2>> secondRank = UserInfo2.groupByGiftId(rankArray, stairRank);
                        data.put("stairRank", stairRank);
                        data.put("secondRank", secondRank);
                    } else {
                        if (rankArray != null && rankArray.length() > 0) {
                            List<UserInfo2> rank = new ArrayList<>();
                            for (int i = 0; i < rankArray.length(); i++) {
                                UserInfo2 user = UserInfo2.fromJson(rankArray.getJSONObject(i).toString());
                                // Every entry is added as fromJson returns it, with no null
                                // filter, so "rankArray" has one element per array entry and list
                                // positions match array indices.
                                rank.add(user);
                            }
                            data.put("rankArray", rank);
                        }
                    }
                }

                // This section is read after the ranking, so a JSONException in xc_board leaves no
                // area keys in the map.
                JSONArray channel = jData.optJSONArray("areas");
                if (channel != null && channel.length() > 0) {
                    JSONObject obj = channel.getJSONObject(0);

                    String home_area = obj.optString("home_area");
                    // Same layout as the home reply. Only the first "areas" entry is read, and
                    // default_area must be numeric text.
                    int default_area = Integer.parseInt(obj.optString("default_area"));

                    data.put("home_area", home_area);
                    data.put("default_area", default_area);

                    // A missing area_lists throws after home_area and default_area are stored, the
                    // same as in the home parser.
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
     * Builds a UserPageInfo from the whole data object and also copies several account fields as
     * separate entries. Those fields are read by key, not from the model.
     */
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
                // This field and the three text fields below use optString, which stores "" for a
                // missing field. These keys are therefore always present on a successful reply.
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

    /**
     * Parses a single album photo. A 0 status without a data object throws, leaving only connect
     * and the status entries.
     */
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

    /**
     * Same steps as parsePhotoResponse. A caller that reads "photo" instead of "smsMedia" from
     * this map gets null.
     */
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

    /**
     * The result key "MediaInfo" is capitalized, unlike the other payload keys, and lookups must
     * match its case.
     */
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

    /**
     * Reads only the avatar field of the data object. The rest of the payload is ignored.
     */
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

    /**
     * Parses a friends list from the data object's "members" array into UserProfile objects.
     */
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
                        // Rejected members are dropped. "friends" can therefore be an empty list
                        // when the array had entries but none of them parsed.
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
}

/*
 * Turns the server's JSON replies for the shop, albums and media, songs, profiles, gifts, notices,
 * app version, nearby users and activities into loosely typed HashMap results. Most parsers follow
 * the same path: test for the "fail" marker, parse the text with org.json, read the block under
 * statusKey, record code and message, and only then read the object under dataKey. Both of those
 * key names come from JsonResponseParser, while the map keys for code and message come from
 * ApiEndpoints. The methods are static and independent, share no state and need no call order. The
 * last two hand status handling to HomeResponseParser.parseDataResponse and only flatten its data
 * object.
 */
package com.alsania.net;

import com.alsania.model.ActivityDetail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alsania.model.ShopItem;
import com.alsania.model.PersonInfo;
import com.alsania.model.PersonInfo;
import com.alsania.model.MediaInfo;
import com.alsania.model.AlbumPhoto;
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

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Each parser turns one server reply into a loosely typed map. "connect" is 1 only when the reply
 * text is exactly "fail", and 0 otherwise. After a parsed status block, the status code and
 * message are always stored. Payload keys are added only when the status code is 0. Parsers that
 * keep the map return it even on a non-zero status, so callers check the status code before
 * reading the payload.
 */
@SuppressWarnings("unchecked")
public class ShopResponseParser {
    /**
     * Parses the shop reply. Card products are collected first and spliced into both the
     * "products" and "frees" lists, then the balances and text fields are copied. The map is
     * filled step by step, so a JSONException partway through leaves every key stored so far. For
     * example, a reply whose data object is missing yields only connect, code and message.
     */
    public static HashMap<Object, Object> parseShopProducts(String json) {
        // A new map is built on every call. json must not be null, because equals is called on it
        // directly and a null argument throws NullPointerException before any map is returned.
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        // The literal "fail" is the transport's marker for a failed request. It is checked before
        // any JSON parsing so that it is not fed to JSONObject.
        if (json.equals("fail")) {// 连接失败
            // The failure map holds only "connect", with no status code or message, so callers
            // must test "connect" before they read the code.
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                // Any text other than "fail" that is not a JSON object makes this constructor
                // throw JSONException. The catch then returns a map that holds only connect 0.
                JSONObject object = new JSONObject(json);
                // getJSONObject requires the status block. When it is missing, org.json throws
                // JSONException, and the method returns the same map with only connect 0.
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    // The status code arrives as a string and must hold an integer. A parse
                    // failure throws NumberFormatException, which the JSONException handler does
                    // not catch.
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    // Code and message are stored under ApiEndpoints' keys, the same strings that
                    // ServiceInterface copies, so callers can read them back through either class.
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        // Once the code is 0 the data object is required. If it is missing, the
                        // JSONException leaves the map with connect, code and message and nothing
                        // else.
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
                                // getJSONObject throws when an element is not an object, and that
                                // abandons the rest of the parse. No products, frees, balances or
                                // text fields are stored after that point, even though code and
                                // message remain.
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
                            // The list is created before any element is filtered, so "products"
                            // can be stored as an empty list. For example, an array holding only
                            // type 100 entries gives an empty list under "products", not a missing
                            // key.
                            List<ShopProduct> mItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A non-object element here throws after the cards were read. The
                                // catch then returns the map without "products", "frees", "money"
                                // or any later field.
                                JSONObject item = jsonArray.getJSONObject(i);
                                ShopProduct product =  ShopProduct.fromJson(item.toString());
                                if(product != null) {
                                    // A product of type 101 stands for the whole card pack. It is
                                    // replaced in place by every card product, in card order, and
                                    // is not added itself. For example, products [A(1), P(101),
                                    // B(100)] with cards [C1, C2] give [A, C1, C2].
                                    if(product.getType() == 101){
                                        // When there are no cards, the placeholder contributes
                                        // nothing. Two type 101 entries add the whole card list
                                        // twice: products [P(101), P(101)] with cards [C1, C2]
                                        // give [C1, C2, C1, C2].
                                        mItems.addAll(mCardItems);
                                    }else if(product.getType() != 100){
                                        // Every type other than 100 and 101 is kept, in the order
                                        // the reply lists it.
                                        mItems.add(product);
                                    }
                                }
                            }
                            // The list is put only after the whole array has been walked, so an
                            // exception midway stores no partial products list.
                            resultMap.put("products", mItems);
                        }

                        //免费赠送
                        JSONArray freeArray = all_responses.optJSONArray("frees");
                        // Frees follow the same present-and-non-empty rule as products, so an
                        // empty "frees" array leaves the key absent rather than storing an empty
                        // list.
                        if ( freeArray != null && freeArray.length() > 0) {

                            List<ShopProduct> mFrees = new ArrayList<>();
                            for (int i = 0; i < freeArray.length(); i++) {
                                JSONObject item = freeArray.getJSONObject(i);
                                ShopProduct product =  ShopProduct.fromJson(item.toString());
                                if(product != null) {
                                    // This uses the same type 101 splice as products, but there is
                                    // no type 100 filter, so every other parsed free item is kept.
                                    if(product.getType() == 101){
                                        // For example, frees [F(5), P(101)] with cards [C1] become
                                        // [F, C1]. The placeholder position decides where the
                                        // cards land.
                                        mFrees.addAll(mCardItems);
                                    }else {
                                        mFrees.add(product);
                                    }
                                }
                            }
                            // Like products, frees is stored only after every element has been
                            // read without an exception.
                            resultMap.put("frees", mFrees);
                        }

                        // A missing "money" or "diamond" reads as 0 through optInt. A missing
                        // "convert" is stored as null, so the key exists either way.
                        int money = all_responses.optInt("money");
                        String jskDesc = all_responses.optString("jsk_desc");
                        // optInt turns a numeric string such as "12" into 12, and anything
                        // non-numeric gives 0. Callers therefore cannot tell a zero balance from a
                        // missing or malformed one.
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
                // The exception is printed and swallowed. The method then returns whatever keys
                // were stored before the failure, which is still a non-null map.
                e.printStackTrace();
            }
        }

        return resultMap;
    }

    /**
     * Parses a reply that carries album photos and media. The "album" list with its "number" count
     * is read first, and "media" is read after it. Each part is guarded by isNull and stored in
     * that order, so a failure in the media part keeps the album keys already stored.
     */
    public static HashMap<Object, Object> parseAlbumAndMedia(String json) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(json);
                // A missing status block makes getJSONObject throw JSONException here. The catch
                // then returns the map with connect 0 only.
                JSONObject status = object.getJSONObject(statusKey);
                if (status != null) {
                    // A statuscode that is not an integer throws NumberFormatException. It passes
                    // out of this method to the caller, and no map is returned.
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    resultMap.put(ApiEndpoints.statusCodeKey, statusCode);
                    resultMap.put(ApiEndpoints.messageKey, message);
                    if (statusCode == 0) {
                        // The data object is required once the code is 0. If it is absent, nothing
                        // beyond code and message is stored.
                        JSONObject all_responses = object.getJSONObject(dataKey);
                        // The "album" list and "number" are stored only when "album" is present
                        // and not JSON null. In that case the list is stored even if it is empty.
                        if (!all_responses.isNull("album")) {
                            // isNull lets through a present value that is not an array, such as a
                            // string, and getJSONArray then throws. In that case "album", "number"
                            // and "media" are all left out.
                            JSONArray jsonArray = all_responses.getJSONArray("album");
                            List<AlbumPhoto> mAlbums = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    // An element that is not an object throws and stops the parse,
                                    // so neither "album" nor "media" is stored.
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    // A null result from AlbumPhoto.fromJson drops that photo. The
                                    // remaining photos keep their order.
                                    AlbumPhoto photo = AlbumPhoto.fromJson(item.toString());
                                    if(photo != null)
                                        mAlbums.add(photo);
                                }
                            }
                            // The list is stored before "number" is parsed. A
                            // NumberFormatException there still escapes the method, so the caller
                            // gets no map at all.
                            resultMap.put("album", mAlbums);
                            // "number" defaults to 0 when absent or JSON null. When present it
                            // must be an integer string, because Integer.parseInt throws on
                            // anything else.
                            int number = 0;
                            if (!all_responses.isNull("number")) {
                                // optString gives the text of a JSON number too, so both 7 and "7"
                                // become 7 after parseInt.
                                String total = all_responses.optString("number");
                                number = Integer.parseInt(total);
                            }
                            // "number" is read only inside the album branch. A reply that has a
                            // count but a null or absent album stores neither key.
                            resultMap.put("number", number);
                        }

                        if (!all_responses.isNull("media")) {
                            // As with the album, a present value that is not an array throws here.
                            // The album keys stored earlier remain in the returned map.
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

    /**
     * Parses the album-category reply. It reads the album list and count as parseAlbumAndMedia
     * does, then the default category, the category list and the media. They are stored in that
     * order, so an exception keeps only the keys stored before it.
     */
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
                        // This block repeats the album handling of parseAlbumAndMedia, including
                        // the rule that "number" is read only together with the album.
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
                            // A JSON number and a numeric string both work here. For example, 3
                            // and "3" both become 3.
                            String value = all_responses.optString("default_category");
                            // A present "default_category" must be an integer string, because
                            // Integer.parseInt throws otherwise.
                            defaultCategory = Integer.parseInt(value);
                        }
                        // This put comes after the album block. A broken album array therefore
                        // skips it, even though default_category could have been parsed on its
                        // own.
                        resultMap.put("default_category",defaultCategory);

                        if (!all_responses.isNull("category_lists")) {
                            // A present value that is not an array throws here. That leaves
                            // "album", "number" and "default_category" stored, but no
                            // "category_lists" and no "media".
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
                            // Media handling matches parseAlbumAndMedia. An empty array yields an
                            // empty list, and a non-array value throws after the category keys are
                            // stored.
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

    /**
     * Parses the song list reply into a coin count and the list that Song.parseList builds from
     * the data object.
     */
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
                        // "pointCoin" is 0 when it is absent or non-numeric, because optInt falls
                        // back to 0. It is stored before the list is built.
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

    /**
     * Parses the reply that carries the song status flag and the PointSong list.
     */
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

    /**
     * Parses the profile reply by handing the entire data object to ScoreSummary. Only the one
     * result key is added beyond code and message.
     */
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

    /**
     * Parses the list of gift senders into UserProfile2 entries stored under "giftpersons".
     */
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
                        // An empty "senders" array stores no key. A missing "giftpersons" can
                        // therefore mean either no senders or an absent array.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int size = jsonArray.length();
                            List<UserProfile2> giftPersons = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                // A non-object element throws, and no partial list is stored.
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

    /**
     * Parses system notices into Notice objects, stored under "systems".
     */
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
                        // An empty array leaves "systems" unset rather than storing an empty list.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<Notice> mGifts = new ArrayList<Notice>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                // A non-object entry throws JSONException and drops the whole
                                // list.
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

    /**
     * Parses the same "systems" array as parseSystemInfos, but into MessageItem objects. A caller
     * must use the parser that matches the element type it casts to.
     */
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
                        // An empty array stores nothing under "systems", just as parseSystemInfos
                        // does.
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

    /**
     * Parses the gift shop reply into "gifts", "vip", "money" and "props". The arrays are looked
     * up with optJSONArray, so a missing or non-array field skips only its own key, and the later
     * fields are still read.
     */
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
                        // optJSONArray returns null for an absent or non-array value. An absent
                        // "gifts" skips this block without throwing.
                        JSONArray jsonArray = all_responses.optJSONArray("gifts");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<GiftItem> mGifts = new ArrayList<GiftItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A non-object element still throws, which skips "gifts" and every
                                // field read after it.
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
                            // "vip" follows the same rule as "gifts": it is stored only when the
                            // array is present and non-empty, possibly as an empty list.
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
                                // A non-object element aborts the parse here as well. "gifts",
                                // "vip" and "money", stored before it, remain in the map.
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

    /**
     * Parses a gift list and builds each GiftItem from a fixed set of fields, not through
     * parseGift.
     */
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
                        // An empty array stores no "gifts" key, and a missing array ends in the
                        // JSONException handler.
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
                                // The reply's gift_price feeds setMoney and gift_num feeds
                                // setConsumerNum. Both use optInt, so a non-numeric value becomes
                                // 0, the same as an absent one.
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

    /**
     * Parses the app version reply into string fields plus a "desc" list of lines.
     */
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
                            // Every string field is stored before "desc" is read. A failing desc
                            // entry therefore still leaves them in the map, and only "desc" is
                            // lost.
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

    /**
     * Parses the nearby users reply. It reads only the persons of the first "nearby" group and
     * stores them as PersonInfo entries under "users".
     */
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
                        // An empty "persons" array stores no "users" key.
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

    /**
     * Parses the activity list into ActivityDetail entries.
     */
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
                        // An empty "activity" array stores no key.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ActivityDetail> mActivitys = new ArrayList<ActivityDetail>();
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                // A non-object element throws, so no partial "activitys" list is
                                // stored.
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
        // Status handling is left to parseDataResponse. This method only reshapes the data entry
        // of the map that call returns.
        HashMap<Object, Object> data = HomeResponseParser.parseDataResponse(result);
        // The data object is removed from the map, not just read, so the returned map carries only
        // the flattened fields. The cast expects a JSONObject or null under dataKey. When the
        // entry is absent, remove returns null and the map is returned as parseDataResponse built
        // it.
        JSONObject jData = (JSONObject) data.remove(dataKey);
        if (jData != null) {
            // optInt also turns a numeric string such as "120" into 120, and a non-numeric value
            // into 0.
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
        HashMap<Object, Object> data = HomeResponseParser.parseDataResponse(result);
        // The removal works as in parseSendGiftResponse, so the raw data object never stays in the
        // returned map.
        JSONObject jData = (JSONObject) data.remove(dataKey);
        if (jData != null) {
            data.put("money", jData.optInt("money"));
            // The key here is "diamonds", while parseShopProducts stores "diamond", so each caller
            // must read the spelling its own parser uses.
            data.put("diamonds", jData.optInt("diamonds"));
        }
        return data;
    }
}

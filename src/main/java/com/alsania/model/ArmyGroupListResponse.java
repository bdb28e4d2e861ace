/*
 * Turns an army group list reply into a HashMap of loosely typed entries. parseMap hands the
 * inherited json text to the static parseResponse. That method records whether a connection was
 * made, then the status code and message. Only when the code is 0 does it build ArmyGroupItem
 * objects under "armyGroupList", so results are read by key and some keys may never be set.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ArmyGroupItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyGroupListResponse extends ResponseParser {
    public ArmyGroupListResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        // A null body gives null rather than an empty map, so the result must be checked for null
        // before any key is read.
        return json != null ? parseResponse(json) : null;
    }

    public static HashMap<Object, Object> parseResponse(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // The exact text "fail" is treated as a connection failure; the map then holds only
        // "connect" set to 1 and no JSON parsing is tried.
        if (json.equals("fail")) {
            map.put("connect", 1);// 连接失败
        } else {
            map.put("connect", 0);// 连接成功
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
                if (status == null)
                    return null;
                // statuscode arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch.
                int statusCode = Integer.parseInt(status.getString("statuscode"));
                String sMessage = status.getString("message");
                map.put(ApiEndpoints.statusCodeKey, statusCode);
                map.put(ApiEndpoints.messageKey, sMessage);
                if (statusCode == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject(DATA_KEY);
                    if (dataObject != null) {
                        JSONArray array = dataObject.optJSONArray("armyGroupList");
                        // An absent or empty list leaves "armyGroupList" out of the map entirely,
                        // so a lookup returns null rather than an empty list.
                        if(array != null && array.length() > 0 ) {
                            ArrayList<ArmyGroupItem> items = new ArrayList<>();
                            for(int index = 0;index < array.length(); index++) {
                                JSONObject item = array.optJSONObject(index);
                                ArmyGroupItem armyItem = new ArmyGroupItem();
                                // optInt and optString fill missing fields with 0 and an empty
                                // string, so a sparse entry still yields an ArmyGroupItem; note
                                // the lowercase "applystatus" key among camel-case neighbours.
                                armyItem.setId(item.optInt("id"));
                                armyItem.setArmyLevel(item.optInt("armyLevel"));
                                armyItem.setTotalMember(item.optInt("totalMember"));
                                armyItem.setApplyStatus(item.optInt("applystatus"));
                                armyItem.setContainPerson(item.optInt("containPerson"));
                                armyItem.setNickName(item.optString("nickName"));
                                armyItem.setBadgeUrl(item.optString("badgeUrl"));
                                armyItem.setArmyName(item.optString("armyName"));
                                armyItem.setArmyIconUrl(item.optString("armyIconUrl"));
                                armyItem.setShowId(item.optInt("showId"));
                                items.add(armyItem);
                            }
                            map.put("armyGroupList", items);
                        }
                    }
                }
            } catch (JSONException e) {
                // Only the outer text and the status object can raise JSONException, and the
                // status entries are put after both strings are read, so the returned map then
                // holds just "connect" 0.
                e.printStackTrace();
            }
        }
        return map;
    }
}

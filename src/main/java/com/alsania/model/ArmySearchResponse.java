/*
 * Converts an army search reply into a HashMap, packing each hit into a ShowStatus object under
 * "searchArmy". The connection flag comes first, then the status code and message, then the result
 * array only when the code is 0.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ShowStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmySearchResponse extends ResponseParser {

    public ArmySearchResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        return json != null ? parseResponse(json) : null;
    }

    public static HashMap<Object, Object> parseResponse(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            map.put("connect", 1);// 连接失败
        } else {
            map.put("connect", 0);// 连接成功
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
                if (status == null)
                    return null;
                int statusCode = Integer.parseInt(status.getString("statuscode"));
                String sMessage = status.getString("message");
                map.put(ApiEndpoints.statusCodeKey, statusCode);
                map.put(ApiEndpoints.messageKey, sMessage);
                if (statusCode == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject(DATA_KEY);
                    if (dataObject != null) {
                        JSONArray array = dataObject.optJSONArray("result");
                        // A missing or empty "result" leaves "searchArmy" unset, so a search with
                        // no hits gives no key rather than an empty list.
                        if (array != null && array.length() > 0) {
                            ArrayList<ShowStatus> items = new ArrayList<>();
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject item = array.optJSONObject(index);
                                ShowStatus search = new ShowStatus();
                                // Fields land in ShowStatus properties with unrelated names:
                                // showArmyGroupId in total, armyName in url, armyIcon in name,
                                // badgeUrl in text, level in count and armyId in status, so
                                // readers of "searchArmy" must use this same mapping.
                                search.setTotal(item.optInt("showArmyGroupId"));
                                search.setUrl(item.optString("armyName"));
                                search.setName(item.optString("armyIcon"));
                                search.setText(item.optString("badgeUrl"));
                                search.setCount(item.optInt("level"));
                                search.setStatus(item.optInt("armyId"));

                                items.add(search);
                            }
                            map.put("searchArmy", items);
                        }
                    }
                }
            } catch (JSONException e) {
                // Only the outer text and the status object can raise JSONException here, leaving
                // a map that holds just "connect" 0.
                e.printStackTrace();
            }
        }
        return map;
    }
}

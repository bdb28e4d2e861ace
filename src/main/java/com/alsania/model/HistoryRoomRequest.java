/*
 * Turns a history-rooms response into a HashMap carrying a connect flag, the status code and
 * message, and, when the status code is 0 and a data object exists, the list that
 * RoomItem.parseList builds from the historyRooms array, stored under the key rooms. parseMap
 * feeds it the inherited json text; parseHistoryRooms can also be called directly.
 */
package com.alsania.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.RoomItem;

public class HistoryRoomRequest extends ResponseParser {
    public HistoryRoomRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        // Guards the json.equals call inside parseHistoryRooms, which would throw on null.
        if (json != null) {
            return parseHistoryRooms(json);
        }
        return null;
    }

    public static HashMap<Object, Object> parseHistoryRooms(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // "fail" marks a request that got no response; "connect" is 1 then, else 0
        if (json.equals("fail")) {
            map.put("connect", 1);
        } else {
            // Set before parsing, so a body without the status object still yields a map with
            // connect at 0 after getJSONObject throws.
            map.put("connect", 0);
            try {
                JSONObject result = new JSONObject(json);
                JSONObject status = result.getJSONObject(STATUS_KEY);
                if(status == null) {
                    map = null;
                } else {
                    int statuscode = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");

                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        JSONObject data = result.optJSONObject(DATA_KEY);
                        if (data != null) {
                            map.put("rooms", RoomItem.parseList(data, "historyRooms", true));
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

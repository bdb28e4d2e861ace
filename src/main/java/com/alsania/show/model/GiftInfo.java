/*
 * Holds one reward gift and builds the gift list straight from a JSON array, not from a data
 * object as the other parseList methods here do. The opt reads turn missing keys into 0 or an
 * empty string.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A gift an army can hand out as a reward: count is how many are picked, remain how many are left.
 */
public class GiftInfo {

    private int giftId;
    private int giftType;
    private String name;
    private String iconUrl;
    private int count;
    private int remain;

    /**
     * Non-object entries are skipped; never returns null.
     */
    public static ArrayList<GiftInfo> parseList(JSONArray array) {
        ArrayList<GiftInfo> list = new ArrayList<GiftInfo>();
        // A null array yields an empty list, so callers can iterate the result without a null
        // check.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                GiftInfo gift = new GiftInfo();
                gift.giftId = obj.optInt("giftId");
                gift.giftType = obj.optInt("giftType");
                gift.name = obj.optString("giftName");
                gift.iconUrl = obj.optString("giftIcon");
                // count and remain come straight from the reply; nothing here checks that count
                // stays within remain.
                gift.count = obj.optInt("count");
                gift.remain = obj.optInt("remain");
                list.add(gift);
            }
        }
        return list;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getCount() {
        return count;
    }

    public int getRemain() {
        return remain;
    }
}

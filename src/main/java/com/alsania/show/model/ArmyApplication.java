/*
 * Holds one join request to an army group, built only by parseList from a reply's data object and
 * read through getters afterwards. Every field of each array entry is read with opt calls, so a
 * missing key becomes 0 or an empty string rather than an error.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request to join the army group. result 0 pending, 1 approved, 2 refused; state 2 and 3 are
 * the withdrawn and handled-elsewhere cases. Times are in seconds.
 */
public class ArmyApplication {

    private int uid;
    private String name;
    private String avatarUrl;
    private String logoUrl;
    private String managerName;
    private long applyTime;
    private long handleTime;
    private int result;
    private int state;

    /**
     * Reads the "applyList" array of the data object; null when it is absent.
     */
    public static ArrayList<ArmyApplication> parseList(JSONObject data) {
        // A missing or non-array "applyList" yields null rather than an empty list, so callers
        // must tell the two apart.
        JSONArray array = data.optJSONArray("applyList");
        if (array == null) {
            return null;
        }
        ArrayList<ArmyApplication> list = new ArrayList<ArmyApplication>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list may be shorter than the
            // array.
            if (obj == null) {
                continue;
            }
            ArmyApplication item = new ArmyApplication();
            item.uid = obj.optInt("uid");
            item.name = obj.optString("nickName");
            item.avatarUrl = obj.optString("avatar");
            item.logoUrl = obj.optString("levelImage");
            item.managerName = obj.optString("managerNickName");
            // Both dates are copied as given, in seconds; nothing here converts them to
            // milliseconds.
            item.applyTime = obj.optLong("applyDate");
            item.handleTime = obj.optLong("handleDate");
            item.result = obj.optInt("result");
            item.state = obj.optInt("state");
            list.add(item);
        }
        return list;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getManagerName() {
        return managerName;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public int getResult() {
        return result;
    }

    public int getState() {
        return state;
    }
}

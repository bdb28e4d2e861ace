/*
 * Turns the users array of a JSON object into a list of contribution records with public fields,
 * mapping each element's keys onto fields and reading fuid into userId.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributionUser {
    public int userId;
    public int addValue;
    public String name;
    public long dateline;
    public int price;
    public int gender;
    public String nickname;
    public String avatar;
    public String picUrl;
    public int num;

    /**
     * Returns an empty list when users is absent, not an array, or empty; absent keys inside an
     * element give 0 or an empty string.
     */
    public static ArrayList<ContributionUser> parseUsers(JSONObject jsonObject) {
        ArrayList<ContributionUser> models = new ArrayList<ContributionUser>();
        JSONArray array = jsonObject.optJSONArray("users");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                ContributionUser model = new ContributionUser();
                JSONObject obj = array.optJSONObject(i);
                model.addValue = obj.optInt("add_value");
                model.avatar = obj.optString("avatar");
                // The stored value is the JSON value times 1000, computed in long arithmetic so it
                // cannot overflow an int; e.g. 3000000 becomes 3000000000.
                model.dateline = obj.optLong("dateline") * 1000;
                model.userId = obj.optInt("fuid");
                model.gender = obj.optInt("gender");
                model.name = obj.optString("name");
                model.nickname = obj.optString("nickname");
                model.num = obj.optInt("num");
                model.picUrl = obj.optString("pic_url");
                model.price = obj.optInt("price");
                models.add(model);
            }
        }
        return models;
    }
}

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
     * A missing or non-array "users" value gives an empty list. Absent keys in an entry read as 0
     * or an empty string.
     */
    public static ArrayList<ContributionUser> parseUsers(JSONObject jsonObject) {
        ArrayList<ContributionUser> models = new ArrayList<ContributionUser>();
        JSONArray _jsonArray = jsonObject.optJSONArray("users");
        if (_jsonArray != null && _jsonArray.length() > 0) {
            for (int i = 0; i < _jsonArray.length(); i++) {
                ContributionUser model = new ContributionUser();
                JSONObject jsonObject1 = _jsonArray.optJSONObject(i);
                model.addValue = jsonObject1.optInt("add_value");
                model.avatar = jsonObject1.optString("avatar");
                // Stored as the feed value times 1000, so 1234567890 becomes 1234567890000. Using
                // optLong keeps the product in long range.
                model.dateline = jsonObject1.optLong("dateline") * 1000;
                // The feed names this id "fuid".
                model.userId = jsonObject1.optInt("fuid");
                model.gender = jsonObject1.optInt("gender");
                model.name = jsonObject1.optString("name");
                model.nickname = jsonObject1.optString("nickname");
                model.num = jsonObject1.optInt("num");
                model.picUrl = jsonObject1.optString("pic_url");
                model.price = jsonObject1.optInt("price");
                models.add(model);
            }
        }
        return models;
    }
}

/*
 * Models one member's contribution to an army and parses a JSON array of them into a list. Each
 * element's money, order, extraPoints, uid and nickname keys are read with org.json opt accessors,
 * so absent keys give 0 or an empty string.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyContribution implements Serializable {

    private int money;
    //排名先后
    private int order;
    private int extraPoints;
    //用户昵称
    private String nickname;
    //用户ID
    private int uid;

    /**
     * Yields an empty list for a null or empty array. An element that is not a JSON object ends
     * the loop through the exception, so only the contributions read before it are returned.
     */
    public static ArrayList<ArmyContribution> parseContributions(JSONArray jsonArray) {
        ArrayList<ArmyContribution> items = new ArrayList<>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ArmyContribution item = new ArmyContribution();
                        item.setExtraPoints(jsonObject.optInt("extraPoints"));
                        item.setMoney(jsonObject.optInt("money"));
                        item.setUid(jsonObject.optInt("uid"));
                        item.setOrder(jsonObject.optInt("order"));
                        item.setNickname(jsonObject.optString("nickname"));
                        items.add(item);
                    }
                }
            } catch (JSONException e) {
                // Errors are printed, not rethrown, so a partial list looks the same to callers as
                // a full one.
                e.printStackTrace();
            }
        }

        return items;

    }

    public int getMoney() {
        return money;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getExtraPoints() {
        return extraPoints;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setExtraPoints(int extraPoints) {
        this.extraPoints = extraPoints;
    }
}

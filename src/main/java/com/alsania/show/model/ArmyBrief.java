/*
 * Models one army entry and turns a JSON array of such entries into a list of them. parseArmies
 * builds a fresh ArmyBrief for each array element and reads each field by key with org.json's opt
 * accessors, so a missing or mismatched key yields 0 or an empty string instead of an error. The
 * resulting objects are Serializable and are otherwise only read back through getters.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyBrief implements Serializable {

    private int armyShowId;
    private int money;
    //用户昵称
    private String nickname;
    //军团名称
    private String armyName;
    //军团头像
    private String armyIconUrl;
    //军团ID
    private int armyId;
    //军团等级
    private int armyLevel;
    //头衔
    private String badge;
    //主播头像
    private String avatar;
    /**
     * rank, roomId and avatar have no setters; only parseArmies fills them, by writing the fields
     * directly.
     */
    private int rank;
    private int roomId;

    /**
     * Returns an empty list, never null, when jsonArray is null or empty. If an element is not a
     * JSON object, getJSONObject throws. The catch sits outside the loop, so the returned list
     * holds only the entries before that element; e.g. with three elements where the second is a
     * number, one item comes back.
     */
    public static ArrayList<ArmyBrief> parseArmies(JSONArray jsonArray){
        ArrayList<ArmyBrief> items = new ArrayList<>();
        if(jsonArray != null){
            try {
                if(jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ArmyBrief item = new ArmyBrief();
                        item.setArmyId(jsonObject.optInt("armyId"));
                        item.setMoney(jsonObject.optInt("money"));
                        item.setNickname(jsonObject.optString("nickname"));
                        item.setArmyName(jsonObject.optString("armyName"));
                        item.setArmyShowId(jsonObject.optInt("armyShowId"));
                        item.setArmyIconUrl(jsonObject.optString("armyIconUrl"));
                        item.setArmyLevel(jsonObject.optInt("armyLevel"));
                        item.setBadge(jsonObject.optString("badge"));
                        item.avatar = jsonObject.optString("avatar");
                        item.rank = jsonObject.optInt("rank");
                        item.roomId = jsonObject.optInt("roomId");
                        items.add(item);
                    }
                }
            } catch (JSONException e) {
                // The failure is only printed, so callers cannot tell a cut-short list from a
                // complete one.
                e.printStackTrace();
            }
        }
        return items;
    }


    public void setArmyLevel(int armyLevel) {
        this.armyLevel = armyLevel;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public void setArmyId(int armyId) {
        this.armyId = armyId;
    }

    public void setArmyIconUrl(String armyIconUrl) {
        this.armyIconUrl = armyIconUrl;
    }

    public void setArmyShowId(int armyShowId) {
        this.armyShowId = armyShowId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getArmyLevel() {
        return armyLevel;
    }

    public String getBadge() {
        return badge;
    }

    public int getMoney() {
        return money;
    }

    public String getArmyName() {
        return armyName;
    }

    public int getArmyId() {
        return armyId;
    }

    public String getArmyIconUrl() {
        return armyIconUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }
}

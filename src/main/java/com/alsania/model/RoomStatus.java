/*
 * Reads a room's id, avatar, nickname, level_url and live_status from JSON into a Serializable
 * holder. Live status has a public getter but a private setter, so only fromJson assigns it.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomStatus implements Serializable {

    private int roomId;
    private String avatar;
    private String nickname;
    private String levelUrl;
    private int liveStatus;

    /**
     * Here the instance is created only after the text parses, so null or non-object text returns
     * null. After that every read uses optInt or optString, so a missing key gives 0 or an empty
     * string instead of an error.
     */
    public static RoomStatus fromJson(String json) {
        RoomStatus roomStatus = null;
        if (json != null) {
            roomStatus = null;
            try {
                JSONObject j = new JSONObject(json);
                roomStatus = new RoomStatus();
                roomStatus.setRoomId(j.optInt("roomid"));
                roomStatus.setNickname(j.optString("nickname"));
                roomStatus.setAvatar(j.optString("avatar"));
                roomStatus.setLevelUrl(j.optString("level_url"));
                roomStatus.setLiveStatus(j.optInt("live_status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomStatus;
    }

    /**
     * Private, so code outside this class cannot change liveStatus after parsing.
     */
    private void setLiveStatus(int live_status) {
        this.liveStatus = live_status;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public int getLiveStatus() {
        return liveStatus;
    }
}

/*
 * Carries one chat message: sender ids and name, text, media URL and thumbnail, duration, location
 * and two timestamps. It is built either field by field through the long constructor or parsed
 * from a JSON string by fromJson. fromJson never returns null, so callers always get an object to
 * read through the getters.
 */
package com.alsania.model;

import org.json.JSONObject;

public class ChatMessage3 {
    private int loginUserId;
    private int familyId;
    private String username;
    private String message;
    private long dateline;
    private String thumbUrl;
    private int type;
    private String url;
    private int uid;
    private int state;
    private String avatar;
    private String seq;
    private long sysDateline;
    private int duration;
    private double latitude;
    private double longitude;
    /**
     * Public, and set by neither the constructor nor fromJson, so it starts false and is left to
     * callers.
     */
    public boolean enabled;

    public ChatMessage3() {
    }

    /**
     * Sets every field except seq, state and enabled, which keep their defaults (null, 0, false)
     * until a setter or direct assignment changes them.
     */
    public ChatMessage3(
            int loginUserId,
            int familyId,
            String message,
            int type,
            long dateline,
            int uid,
            String url,
            double latitude,
            double longitude,
            String avatar,
            int duration,
            String thumbUrl,
            String username,
            long sysDateline) {
        this.loginUserId = loginUserId;
        this.familyId = familyId;
        this.message = message;
        this.type = type;
        this.dateline = dateline;
        this.uid = uid;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
        this.avatar = avatar;
        this.duration = duration;
        this.thumbUrl = thumbUrl;
        this.username = username;
        this.sysDateline = sysDateline;
    }

    /**
     * Any exception, including malformed JSON, is caught and logged, and the message keeps
     * whatever fields were set before the failure. Keys missing from the object read as 0 or an
     * empty string.
     */
    public static ChatMessage3 fromJson(String data) {
        ChatMessage3 chatMessage = new ChatMessage3();
        // The empty-string check returns a blank message for an empty body instead of letting
        // JSONObject throw on it.
        if (data != null && !data.equals("")) {
            try {
                JSONObject object = new JSONObject(data);
                chatMessage.setUsername(object.optString("username"));
                chatMessage.setUrl(object.optString("url"));
                chatMessage.setUid(object.optInt("uid"));
                chatMessage.setType(object.optInt("type"));
                chatMessage.setState(object.optInt("state"));
                chatMessage.setDateline(object.optLong("dateline"));
                chatMessage.setLoginUserId(object.optInt("loginuserid"));
                chatMessage.setThumbUrl(object.optString("thumburl"));
                chatMessage.setFamilyId(object.optInt("familyid"));
                chatMessage.setAvatar(object.optString("avatar"));
                chatMessage.setMessage(object.optString("message"));
                chatMessage.setDuration(object.optInt("duration"));
                // The sequence comes from the underscore-prefixed key, unlike the plain keys
                // around it.
                chatMessage.setSeq(object.optString("_seq"));
                // The explicit 0 default also covers a value that is present but not numeric, so
                // coordinates come out as 0 rather than NaN.
                chatMessage.setLongitude(object.optDouble("longitude", 0));
                chatMessage.setLatitude(object.optDouble("latitude", 0));
                // sysdateline is stored separately from dateline; both are read as longs and are 0
                // when missing.
                chatMessage.setSysDateline(object.optLong("sysdateline"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatMessage;
    }

    public String getSeq() {
        return seq;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // 时长
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSysDateline(long sysDateline) {
        this.sysDateline = sysDateline;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public void setFamilyId(int value) {
        familyId = value;
    }

    public void setUsername(String value) {
        username = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setType(int value) {
        type = value;
    }

    public void setThumbUrl(String value) {
        thumbUrl = value;
    }

    public int getDuration() {
        return duration;
    }

    public void setState(int value) {
        state = value;
    }

    public void setAvatar(String value) {
        this.avatar = value;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUid(int value) {
        uid = value;
    }

    public void setMessage(String value) {
        message = value;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setUrl(String value) {
        url = value;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public long getDateline() {
        return dateline;
    }

    public int getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getSysDateline() {
        return sysDateline;
    }
}

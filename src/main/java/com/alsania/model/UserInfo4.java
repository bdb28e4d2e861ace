/*
 * A serializable user profile that can be filled only through parse, because every setter is
 * private; after parsing, the fields are read through getters. parse maps snake_case JSON keys
 * such as "credit_url" to the matching fields.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo4 implements Serializable
{
	private int uid; // 用户uid

	private String nickname; // 用户昵称

	/**
	 * Filled from the "role" key by parse; no getter is defined for it.
	 */
	private int role;

	private String creditUrl;

	private String rankUrl;

	/**
	 * Kept as text exactly as the JSON gives it, not as a number.
	 */
	private String contribute;

	private String wandUrl;

	private String avatar;//用户头像

	private String roleUrl;

	private String nobleUrl;//贵族等级iconurl

	private String vipUrl;//vip等级图标iconurl

    /**
     * Returns null for null input, and also for malformed JSON, because the object is created only
     * after the JSONObject constructor succeeds and a half-filled instance is never returned.
     */
    public static UserInfo4 parse(String data) {
        UserInfo4 usernfo = null;
        if (data != null) {
            try {
                JSONObject jsono = new JSONObject(data);
                usernfo = new UserInfo4();
                // The opt getters do not throw, so missing keys fall back to 0 for the int fields
                // and an empty string for the text fields.
                usernfo.setUid(jsono.optInt("uid"));
                usernfo.setNickname(jsono.optString("nickname"));
                usernfo.setCreditUrl(jsono.optString("credit_url"));
                usernfo.setRankUrl(jsono.optString("rank_url"));
                usernfo.setContribute(jsono.optString("contribute"));
                usernfo.setWandUrl(jsono.optString("wand_url"));
                usernfo.setAvatar(jsono.optString("avatar"));
                usernfo.setRoleUrl(jsono.optString("role_url"));
                usernfo.setNobleUrl(jsono.optString("noble_url"));
                usernfo.setVipUrl(jsono.optString("vip_url"));
                // Role is set last, but the order of these setters makes no difference because
                // each writes a separate field.
                usernfo.setRole(jsono.optInt("role"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return usernfo;
    }

    private void setRole(int role) {
        this.role = role;
    }

    private void setUid(int id) {
        this.uid = id;
    }

    private void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private void setCreditUrl(String creditUrl) {
        this.creditUrl = creditUrl;
    }

    private void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    private void setContribute(String contribute) {
        this.contribute = contribute;
    }

    private void setWandUrl(String wandUrl) {
        this.wandUrl = wandUrl;
    }

    private void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private void setRoleUrl(String roleUrl) {
        this.roleUrl = roleUrl;
    }

    private void setNobleUrl(String nobleUrl) {
        this.nobleUrl = nobleUrl;
    }

    private void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    /**
     * Getters only read the values that parse stored; none of them change state.
     */
    public int getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getCreditUrl() {
		return creditUrl;
	}
	public String getContribute() {
		return contribute;
	}
	public String getWandUrl() {
		return wandUrl;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getRoleUrl() {
		return roleUrl;
	}

	public String getNobleUrl() {
		return nobleUrl;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public String getRankUrl() {
		return rankUrl;
	}
}

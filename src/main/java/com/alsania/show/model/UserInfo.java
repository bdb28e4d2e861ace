/*
 * Extends BaseUser with a user's levels, badge image links and fan-group data read from one JSON
 * object. parse sets the base fields through inherited setters and the rest directly, leaving ""
 * or 0 where a key is missing. It also collects medal image links into a list.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo extends BaseUser {

	public int level;
	public int rank; // 财富等级
	public boolean enabled;
	public int family;
	public String rankUrl;
	public int noble;
	public String nobleUrl;
	public int vehicle;// 坐骑
	public String vehicleUrl;
	public int wand;// 魔杖
	public String wandUrl;
	public int goldVip;
	public String familyUrl;
	public String roleUrl;
	public ArrayList<String> medalUrls; // 勋章
	public String creditUrl;
	public String vipUrl;
	public int hasMedal;
	public String levelUrl;
	public String luckNumber;
	public int online;
	public String stampUrl;
	public String contributeUrl;
	public int armyLevel;
	public String badgeUrl;
	public String armyName;
	public String armyTitleUrl;
	public int roomId;

	/**
	 * Returns null for null input; otherwise it always returns a filled instance.
	 */
	public static UserInfo parse(JSONObject jsonObject) {
		UserInfo userInfo = null;
		if (jsonObject != null) {
			userInfo = new UserInfo();

			// roomid is read into this class's own field, separately from the inherited fields set
			// next.
			userInfo.roomId = jsonObject.optInt("roomid");
			userInfo.setAvatar(jsonObject.optString("avatar"));
			userInfo.setUid(jsonObject.optInt("uid"));
			userInfo.setNickname(jsonObject.optString("nickname"));
			userInfo.family = jsonObject.optInt("family"); // 家族
			userInfo.setRole(jsonObject.optInt("role"));
			userInfo.level = jsonObject.optInt("level"); // 用户等级
			userInfo.rank = jsonObject.optInt("rank"); // 财富等级
			userInfo.noble = jsonObject.optInt("noble"); // 贵族
			userInfo.wand = jsonObject.optInt("wand"); // 魔杖
			userInfo.goldVip = jsonObject.optInt("gold_vip");
			userInfo.levelUrl = jsonObject.optString("level_url");
			userInfo.rankUrl = jsonObject.optString("rank_url"); // 财富等级
																	// url
			userInfo.nobleUrl = jsonObject.optString("noble_url"); // 贵族
			userInfo.vehicle = jsonObject.optInt("vehicle"); // 坐骑
			userInfo.vehicleUrl = jsonObject.optString("vehicle_url");
			userInfo.wandUrl = jsonObject.optString("wand_url"); // 魔杖
			userInfo.familyUrl = jsonObject.optString("family_url"); // 家族
			userInfo.vipUrl = jsonObject.optString("vip_url"); // vip
			userInfo.roleUrl = jsonObject.optString("role_url");
			userInfo.creditUrl = jsonObject.optString("credit_url");
			// hasMedal is read as its own int and is not checked against the medals array below.
			userInfo.hasMedal = jsonObject.optInt("has_medal");
			userInfo.luckNumber = jsonObject.optString("luck_number"); // 靓号
			userInfo.online = jsonObject.optInt("online"); // 用户是否在线
			userInfo.stampUrl = jsonObject.optString("stamp_url"); // 印章
			userInfo.contributeUrl = jsonObject.optString("contribute_url"); // 贡献值
			userInfo.armyLevel = jsonObject.optInt("army_level"); // 粉丝等级
			userInfo.badgeUrl = jsonObject.optString("badge_url"); // 粉丝等级icon
			userInfo.armyName = jsonObject.optString("army_name"); // 粉丝团名
			userInfo.armyTitleUrl = jsonObject.optString("army_title_url"); // 粉丝icon

			// medalUrls stays null when "medals" is absent or empty, so callers must check for
			// null rather than for an empty list.
			JSONArray medals = jsonObject.optJSONArray("medals");
			if (medals != null) {
				if (medals.length() > 0) {
					ArrayList<String> medalUrls = new ArrayList<String>();
					for (int index = 0; index < medals.length(); index++) {
						JSONObject item = medals.optJSONObject(index);
						// URLs keep the array's order, and an element without medal_url adds "".
						String medalUrl = item.optString("medal_url");
						medalUrls.add(medalUrl);
					}
					userInfo.medalUrls = medalUrls;
				}
			}
		}
		return userInfo;
	}
}

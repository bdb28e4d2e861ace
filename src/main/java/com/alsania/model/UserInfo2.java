/*
 * Parses gift-ranking user records from JSON and splits them into rank-1 users and the rest.
 * fromJson builds one user, and parseList keeps the users whose cal_rank is 1. groupByGiftId takes
 * that result and, for each of its entries in order, collects the other users with the same
 * giftid, sorted by cal_rank through CalRankComparator. The same twelve-key parsing is repeated in
 * all three methods, so a change to a key must be made in each of them.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
	private int uid;
	private String username;
	private String avatar;
	private int roomId;
	private String creditUrl;
	private int giftId;
	private String giftName;
	private String giftImage;
	private String rankValue;
	private int roleType;
	private String mediaUrlAndroid;
	private int calRank;

	public UserInfo2() {
	}

	/**
	 * Null input returns null; otherwise a user is returned even after a JSONException, keeping
	 * the fields set so far. Keys that are missing or JSON null are skipped, leaving 0 or null.
	 */
	public static UserInfo2 fromJson(String json) {
		UserInfo2 user = null;
		if (json != null) {
			user = new UserInfo2();
			try {
				JSONObject obj = new JSONObject(json);
				// Numeric keys are read as strings and parsed with Integer.parseInt, which throws
				// a NumberFormatException on text such as "abc". That exception is not a
				// JSONException, so it leaves this method.
				if (!obj.isNull("uid"))
					user.setUid(Integer.parseInt(obj.getString("uid")));
				if (!obj.isNull("username"))
					user.setUsername(obj.getString("username"));
				if (!obj.isNull("avatar"))
					user.setAvatar(obj.getString("avatar"));
				if (!obj.isNull("credit_url"))
					user.setCreditUrl(obj.getString("credit_url"));
				if (!obj.isNull("role_type"))
					user.setRoleType(Integer.parseInt(obj.getString("role_type")));
				if (!obj.isNull("roomid"))
					user.setRoomId(Integer.parseInt(obj.getString("roomid")));
				if (!obj.isNull("media_url_android"))
					user.setMediaUrlAndroid(obj.getString("media_url_android"));
				if (!obj.isNull("giftid"))
					user.setGiftId(Integer.parseInt(obj.getString("giftid")));
				if (!obj.isNull("gift_name"))
					user.setGiftName(obj.getString("gift_name"));
				if (!obj.isNull("gift_image"))
					user.setGiftImage(obj.getString("gift_image"));
				if (!obj.isNull("rank_value"))
					user.setRankValue(obj.getString("rank_value"));
				if (!obj.isNull("cal_rank"))
					user.setCalRank(Integer.parseInt(obj.getString("cal_rank")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Returns a new list, empty for a null or empty array. An element that is not an object makes
	 * getJSONObject throw a JSONException; it is printed, that element is skipped, and the loop
	 * continues.
	 */
	public static ArrayList<UserInfo2> parseList(JSONArray users) {
		ArrayList<UserInfo2> lists = new ArrayList<UserInfo2>();
		if (users != null && users.length() > 0) {
			for (int i = 0; i < users.length(); i++) {
				try {
					String json = users.getJSONObject(i).toString();
					if (json != null) {
						UserInfo2 user = new UserInfo2();
						JSONObject obj = new JSONObject(json);
						if (!obj.isNull("uid"))
							user.setUid(Integer.parseInt(obj.getString("uid")));
						if (!obj.isNull("username"))
							user.setUsername(obj.getString("username"));
						if (!obj.isNull("avatar"))
							user.setAvatar(obj.getString("avatar"));
						if (!obj.isNull("credit_url"))
							user.setCreditUrl(obj.getString("credit_url"));
						if (!obj.isNull("role_type"))
							user.setRoleType(Integer.parseInt(obj.getString("role_type")));
						if (!obj.isNull("roomid"))
							user.setRoomId(Integer.parseInt(obj.getString("roomid")));
						if (!obj.isNull("media_url_android"))
							user.setMediaUrlAndroid(obj.getString("media_url_android"));
						if (!obj.isNull("giftid"))
							user.setGiftId(Integer.parseInt(obj.getString("giftid")));
						if (!obj.isNull("gift_name"))
							user.setGiftName(obj.getString("gift_name"));
						if (!obj.isNull("gift_image"))
							user.setGiftImage(obj.getString("gift_image"));
						if (!obj.isNull("rank_value"))
							user.setRankValue(obj.getString("rank_value"));
						if (!obj.isNull("cal_rank"))
							user.setCalRank(Integer.parseInt(obj.getString("cal_rank")));

						// Only users whose cal_rank is exactly 1 are kept, in array order; a user
						// without cal_rank has calRank 0 and is dropped.
						if (user.getCalRank() == 1)
							lists.add(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return lists;
	}

	/**
	 * Expects lists to be parseList's result for the same array, and lists must be non-null when
	 * users is non-empty. Returns one group per entry of lists, at the same index, so each group
	 * lines up with its rank-1 user. For a null or empty array the result is empty and lists is
	 * not read.
	 */
	public static ArrayList<ArrayList<UserInfo2>> groupByGiftId(JSONArray users, ArrayList<UserInfo2> lists) {
		ArrayList<ArrayList<UserInfo2>> listGroup = new ArrayList<ArrayList<UserInfo2>>();
		if (users != null && users.length() > 0) {
			// The whole array is parsed again for each entry of lists, so the work grows with the
			// size of lists times the array length.
			for (int j = 0; j < lists.size(); ++j) {
				ArrayList<UserInfo2> list = new ArrayList<UserInfo2>();
				for (int i = 0; i < users.length(); i++) {
					try {
						String json = users.getJSONObject(i).toString();
						if (json != null) {
							UserInfo2 user = new UserInfo2();
							JSONObject obj = new JSONObject(json);
							if (!obj.isNull("uid"))
								user.setUid(Integer.parseInt(obj.getString("uid")));
							if (!obj.isNull("username"))
								user.setUsername(obj.getString("username"));
							if (!obj.isNull("avatar"))
								user.setAvatar(obj.getString("avatar"));
							if (!obj.isNull("credit_url"))
								user.setCreditUrl(obj.getString("credit_url"));
							if (!obj.isNull("role_type"))
								user.setRoleType(Integer.parseInt(obj.getString("role_type")));
							if (!obj.isNull("roomid"))
								user.setRoomId(Integer.parseInt(obj.getString("roomid")));
							if (!obj.isNull("media_url_android"))
								user.setMediaUrlAndroid(obj.getString("media_url_android"));
							if (!obj.isNull("giftid"))
								user.setGiftId(Integer.parseInt(obj.getString("giftid")));
							if (!obj.isNull("gift_name"))
								user.setGiftName(obj.getString("gift_name"));
							if (!obj.isNull("gift_image"))
								user.setGiftImage(obj.getString("gift_image"));
							if (!obj.isNull("rank_value"))
								user.setRankValue(obj.getString("rank_value"));
							if (!obj.isNull("cal_rank"))
								user.setCalRank(Integer.parseInt(obj.getString("cal_rank")));

							// Example: the array holds giftid 5 rank 1, giftid 5 rank 3, giftid 5
							// rank 2 and giftid 9 rank 1. lists then holds the two rank-1 users,
							// and the groups are [rank 2, rank 3] and an empty list for giftid 9.
							// Two rank-1 users with the same giftid get equal but separate groups.
							if (user.getGiftId() == lists.get(j).getGiftId() && user.getCalRank() != 1)
								list.add(user);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Collections.sort is stable, so users with equal calRank keep their array order.
				// Empty groups are still added so that the indexes stay aligned with lists.
				Collections.sort(list, new CalRankComparator());
				listGroup.add(list);
			}
		}
		return listGroup;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getCreditUrl() {
		return creditUrl;
	}

	public void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setMediaUrlAndroid(String mediaUrlAndroid) {
		this.mediaUrlAndroid = mediaUrlAndroid;
	}

	public void setCalRank(int calRank) {
		this.calRank = calRank;
	}

	public String getMediaUrlAndroid() {
		return mediaUrlAndroid;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setRankValue(String rankValue) {
		this.rankValue = rankValue;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public String getRankValue() {
		return rankValue;
	}

	public int getCalRank() {
		return calRank;
	}

	/**
	 * Orders users by ascending calRank; this raw Comparator casts both arguments, so passing
	 * anything other than a UserInfo2 throws a ClassCastException.
	 */
	public static class CalRankComparator implements Comparator {
		public int compareCalRank(UserInfo2 a, UserInfo2 b) {
			// Integer.compare avoids the overflow that subtracting extreme values could cause.
			return Integer.compare(a.getCalRank(), b.getCalRank());
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCalRank((UserInfo2) lhs, (UserInfo2) rhs);
		}
	}
}

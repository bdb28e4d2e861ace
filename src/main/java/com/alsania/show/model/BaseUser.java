/*
 * Plain user record whose identity is its uid alone. equals and hashCode both use only uid, so two
 * objects with different nicknames or avatars still match in sets and list lookups.
 */
package com.alsania.show.model;

/**
 * A user as the show room lists it (viewers, chat targets, VIP seats). Two users are equal
 * when their uids are.
 */
public class BaseUser {

	private int uid;
	private String nickname;
	private String avatar;
	private int role;
	private int type;
	private int level;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also admits subclasses and makes null unequal without a separate check.
		return o instanceof BaseUser && ((BaseUser) o).uid == uid;
	}

	@Override
	public int hashCode() {
		return uid;
	}
}

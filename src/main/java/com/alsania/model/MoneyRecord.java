/*
 * The two constructors fill separate fields. The chat-partner form leaves nickname, unit and
 * avatar null and valid 0, and the prop-user form leaves wealthValue 0. Only uid has a getter.
 */
package com.alsania.model;

/**
 * A user from a server list: the chat partners list (uid and wealth value, kept by ChatDao as the
 * temporary list) or the users of a prop (uid, nickname, valid, unit, avatar).
 */
public class MoneyRecord {
	private int uid;
	private int wealthValue;
	private String nickname;
	private int valid;
	private String unit;
	private String avatar;

	public MoneyRecord(int uid, int wealthValue) {
		this.uid = uid;
		this.wealthValue = wealthValue;
	}

	public MoneyRecord(int uid, String nickname, int valid, String unit, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.valid = valid;
		this.unit = unit;
		this.avatar = avatar;
	}

	public int getUid() {
		return uid;
	}
}
